/*
 * Measures time as the total in elapsed plus the current interval, which runs from startedAt; a
 * startedAt of 0 means stopped. Every read and write of that state holds the monitor, and stop()
 * calls notify() to wake a thread waiting in waitForElapsed.
 */
package dialog;

import android.app.Activity;
import android.os.SystemClock;

public final class Stopwatch
{
	public final Activity activity;
	public long elapsed;
	public long startedAt;
	
	public Stopwatch( Activity activity )
	{
		this.elapsed = this.startedAt = 0;
		this.activity = activity;
	}
	
	public final synchronized void reset()
	{
		this.elapsed = 0;
	}
	
	public final synchronized long elapsedMillis()
	{
		long elapsed = this.elapsed;
		if ( this.startedAt != 0 ) elapsed += SystemClock.uptimeMillis()-this.startedAt;
		return elapsed;
	}
	
	public final synchronized boolean isRunning() { return this.startedAt != 0; }
	
	public final synchronized void start()
	{
		this.startedAt = SystemClock.uptimeMillis();
	}
	
	public final synchronized void stop()
	{
		if ( this.startedAt != 0 )
		{
			this.elapsed += SystemClock.uptimeMillis()-this.startedAt;
			this.startedAt = 0;
			notify();
		}
	}
	
	public final void waitForElapsed( int elapsedLimit ) throws InterruptedException
	{
		long startedAt;
		synchronized ( this ) { startedAt = this.startedAt; }
		long delta = 0;
		if ( startedAt == 0 ) startedAt = SystemClock.uptimeMillis();
		// Clears earlier totals, so only running time from here on is subtracted.
		reset();
		do {
			for (;;)
			{
				synchronized ( this )
				{
					if ( !isRunning() ) break;
					wait();
				}
			}
			// delta is real time since the start minus running time. Example with a limit of 1000:
			// a 300 ms run during the first sleep gives delta 700, so the loop sleeps 300 more and
			// ends at 1000.
			Thread.sleep(elapsedLimit-delta);
			delta = SystemClock.uptimeMillis()-startedAt;
			delta -= elapsedMillis();
		}
		while ( delta < elapsedLimit);
	}
}
