/*
 * Runs one of two actions for the startup activity: mode 0 resumes the music player and sets
 * pendingResume, and any other mode finishes the activity unless it is already finishing.
 */
package app.ui;

import com.calnozo.dodo.StartupActivity;

public final class StartupTask implements Runnable
{
	public final StartupActivity activity;
	public final int mode;
	
	public StartupTask( StartupActivity activity, int mode )
	{
		this.mode = mode;
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		StartupActivity activity = this.activity;
		switch ( mode )
		{
		case 0:
			activity.musicPlayer.resume();
			activity.pendingResume = true;
			break;
			
		default:
			if ( !activity.isFinishing() ) activity.finish();
		}
	}
}
