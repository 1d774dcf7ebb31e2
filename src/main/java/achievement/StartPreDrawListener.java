/*
 * Does the screen's first-frame work once, just before the first draw. It sets the sensor
 * orientation and launches the particle animation when a board view exists. It also schedules
 * achievItemClick to run after 1000 ms.
 */
package achievement;

import android.view.ViewTreeObserver;

import com.calnozo.dodo.score.PerformActivity;

import app.compat.Compat;

public final class StartPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	public final PerformActivity	activity;
	public boolean				firstDraw;

	public StartPreDrawListener(PerformActivity owner)
		{
		super();
		activity = owner;
		firstDraw = true;
		}
	@Override
	public final boolean onPreDraw()
	{
		if (firstDraw)
			{
			firstDraw = false;
			PerformActivity a = activity;
			if (a.boardView != null)
				{
				Compat.setSensorOrientation(a, a.portrait);
				a.animThread = new ParticleAnimator(a, a.boardView);
				a.animThread.start();
				}
			a.rootView.postDelayed(a.achievItemClick, 1000);
			}
		// Returning true lets every draw go ahead.
		return true;
	}
}
