/*
 * Thread that blocks until delayMillis have passed, not counting time while the stopwatch runs,
 * then posts the action to the stopwatch's activity UI thread; if interrupted first, the action
 * never runs.
 */
package dialog;

public final class DelayedRunner extends Thread
{
	public final Stopwatch timer;
	public final Runnable action;
	public final int delayMillis;
	
	public DelayedRunner( Stopwatch timer, int delayMillis, Runnable action )
	{
		this.timer = timer;
		this.delayMillis = delayMillis;
		this.action = action;
	}
	
	@Override
	public final void run() {
		try {
			timer.waitForElapsed(delayMillis);
			timer.activity.runOnUiThread(action);
		}
		catch (InterruptedException e) {}
	}
}
