/*
 * Holds the state the background scroller reads: the context, the view whose background it
 * animates, the worker thread, a shared Random and the frame delay.
 */
package app.ui;

import android.content.Context;
import android.view.Display;
import android.view.ViewGroup;

import app.compat.Compat;

import java.util.Random;

public final class ScrollController
{
	public final Context context;
	public final BackgroundScroller scroller;
	public ViewGroup view;
	public Thread thread;

	public final int frameDelay; // ms
	public final Random random;

	public int lastWidth = -1;
	public int lastHeight = -1;

	public ScrollController(Context context)
	{
		// The scroller is built with this before the remaining fields are set, so it must not read
		// them until run.
		this.scroller = new BackgroundScroller(this);
		this.context = context;
		final Display display = Compat.getDisplay(context);
		// Frame time in ms from the display refresh rate, falling back to 25 Hz; for example, 60
		// Hz gives 16 ms and the fallback gives 40 ms.
		this.frameDelay = (int)(1000.0/((display == null)?25:display.getRefreshRate()));
		this.random = new Random();
	}
}
