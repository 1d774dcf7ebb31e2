/*
 * Handles touches in two ways, chosen by mode. Mode 0 acts only on the iKnow view of the startup
 * activity: pressing it schedules a task for three seconds later, and lifting or cancelling the
 * touch removes that task. Any other mode passes the touched button's Integer tag to the
 * easter-egg activity as the selected button and keeps the view's pressed state in step with the
 * finger.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.calnozo.dodo.R;
import com.calnozo.dodo.StartupActivity;
import com.calnozo.dodo.eastegg.EasteggActivity;

public final class ButtonTouchListener implements View.OnTouchListener
{
	public final Activity activity;
	public final int mode;
	
	public ButtonTouchListener( Activity activity, int mode )
	{
		this.mode = mode;
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch( View v, MotionEvent event )
	{
		switch ( mode )
		{
		case 0:
			if ( v.getId() == R.id.iKnow )
			{
				switch ( event.getAction() )
				{
				case MotionEvent.ACTION_DOWN:
					{
						// The new Handler is stored on the activity so that the release branch can
						// reach it; lifting before 3000 ms removes the posted task, so it runs
						// only after an unbroken three-second hold.
						StartupActivity startupActivity = (StartupActivity) activity;
						( startupActivity.handler = new Handler(Looper.getMainLooper()) )
						.postDelayed(
							new androidx.lifecycle.OwnerTask(1, this),
							3000
						);
						return true;
					}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					{
						StartupActivity startupActivity = (StartupActivity) activity;
						// The null check covers a release that had no matching down, or one that
						// comes after the handler was already cleared.
						if ( startupActivity.handler != null )
						{
							startupActivity.handler.removeCallbacksAndMessages(null);
							startupActivity.handler = null;
						}
						return true;
					}
				}
			}
			return false;

		default:
			// The view's tag must be an Integer; with no tag the unboxing throws
			// NullPointerException.
			int buttonIndex = (Integer) v.getTag();
			switch ( event.getAction() )
			{
			case MotionEvent.ACTION_DOWN:
				((EasteggActivity)activity).setSelectedButton(buttonIndex);
				v.setPressed(true);
				break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
			}
			// Returning true on ACTION_DOWN keeps the later UP and CANCEL events coming to this
			// listener.
			return true;
		}
	}
}
