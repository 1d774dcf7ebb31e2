/*
 * Runs on a worker thread and animates the view's background by redrawing its bitmap in place from
 * a private copy, shifted by offset and wrapped around horizontally. After an initial pause it
 * repeats scroll moves of random length, each eased with an accelerate-decelerate curve, with
 * random pauses between moves. It stops when the bitmap has been recycled or the thread is
 * interrupted, and it frees the copy in both cases. The background must be a BitmapDrawable with a
 * mutable bitmap, because a Canvas draws into it.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.calnozo.dodo.R;

/**
 * Endlessly scrolls the background bitmap of the view horizontally. Scroll distance, scroll
 * direction, step size and the pauses between scrolls are randomised
 */
public final class BackgroundScroller implements Runnable
{
	public final ScrollController state;
	/** Current horizontal translation of the bitmap; positive values shift right */
	public float offset;

	public BackgroundScroller(ScrollController state)
	{
		this.state = state;
		this.offset = 0;
	}

	@Override
	public final void run()
	{
		ScrollController state = this.state;
		Drawable background = state.view.getBackground();
		final Bitmap bitmap = ((BitmapDrawable)background).getBitmap();
		final int width = bitmap.getWidth();
		// The unchanged copy is the source for every frame, since the original is overwritten each
		// time.
		final Bitmap bg = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		final Canvas canvas = new Canvas(bitmap);

		final Resources resources = state.context.getResources();
		final float offsetStepMin = resources.getDimension(R.dimen.strtAnimStepOffsMin);
		final float offsetStepMax = resources.getDimension(R.dimen.strtAnimStepOffsMax);
		// The step size in pixels is drawn once, between the min and max dimensions, and stays
		// fixed for this run.
		float offsetStep = state.random.nextFloat()*(offsetStepMax - offsetStepMin) + offsetStepMin;
		final float offsetMin = resources.getDimension(R.dimen.strtAnimOffsMin);
		final float offsetMax = resources.getDimension(R.dimen.strtAnimOffsMax);
		int direction = (state.random.nextBoolean())?-1:1;

		final int frameDelay = state.frameDelay;
		final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

		try
		{
			// The initial pause lasts 1 to 6 seconds: nextInt(5000) gives 0 to 4999 ms, plus 1000.
			Thread.sleep(state.random.nextInt(5_000) + 1_000);

			for (;;)
			{
				float totalOffset = state.random.nextFloat()*(offsetMax - offsetMin) + offsetMin;
				// Frame count for this move; for example, a 300 px move with 12 px steps gives 25
				// frames, each advancing time by 1/25.
				int steps = (int)(totalOffset/offsetStep);
				// There is a one-in-three chance that the direction reverses before each move.
				if (state.random.nextInt(3) == 0) direction = -direction;
				float deltaTime = 1f/steps;

				for (float time=0, prevInterpolatedTime=0; time < 1;)
				{
					if (bitmap.isRecycled()) { bg.recycle(); return; }
					final long start = SystemClock.uptimeMillis() + frameDelay;
					time = Math.min(time + deltaTime, 1f);
					float interpolatedTime = interpolator.getInterpolation(time);
					// Only the eased increment since the last frame is added, so the move totals
					// exactly totalOffset once time reaches 1.
					offset += direction*totalOffset*(interpolatedTime - prevInterpolatedTime);
					prevInterpolatedTime = interpolatedTime;
					while (offset >= width) offset -= width;
					while (offset <= -width) offset += width;
					canvas.drawBitmap(bg, offset, 0, null);
					// The second draw fills the gap left by the shift; for example, with width
					// 1000 and offset 200 the copy at -800 covers x 0 to 200.
					if (offset > 0)
					{
						canvas.drawBitmap(bg, offset - width, 0, null);
					}
					else if (offset < 0)
					{
						canvas.drawBitmap(bg, offset + width, 0, null);
					}
					state.view.postInvalidate();
					// Sleeps for what is left of the frame time; a frame that runs late continues
					// at once.
					final long delay = start - SystemClock.uptimeMillis();
					if (delay > 0)
					{
						Thread.sleep(delay);
					}
				}

				// Pauses 5 to 30 seconds between moves.
				Thread.sleep(state.random.nextInt(25_000) + 5_000);
			}
		}
		catch (InterruptedException e)
		{
			// An interrupt during any sleep ends the loop, and the copy is freed before the thread
			// exits.
			bg.recycle();
		}
	}
}
