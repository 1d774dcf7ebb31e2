/*
 * Loads the startup theme background on a separate thread at background priority, so the UI thread
 * keeps precedence, and does nothing if the activity is already finishing when the thread runs.
 */
package app.ui;

import android.os.Process;

import com.calnozo.dodo.StartupActivity;

public final class StartupLoaderThread extends Thread
{
	public final StartupActivity activity;
	
	public StartupLoaderThread( StartupActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		StartupActivity activity = this.activity;
		if ( !activity.isFinishing() )
		{
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			activity.app.theme.loadBackground(false);
		}
	}
}
