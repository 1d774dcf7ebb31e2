/*
 * Runs one of two deferred UI changes on a target whose type depends on mode: mode 0 shows or
 * hides the activity's progress bar, and any other mode clears the stage's lockscreen display.
 */
package app.dodo.ui;

import android.widget.ProgressBar;

import app.compat.ResourceCompat;

/**
 * Toggles the progress bar or updates a stage's activity, chosen by mode.
 */
public final class StateRunnable implements Runnable {
	public final int mode;
	public final Object target;
	public final boolean enabled;
	public StateRunnable(Object target, boolean enabled, int mode) {
		this.mode = mode;
		this.target = target;
		this.enabled = enabled;
	}
	@Override
	public final void run() {
		boolean enabled = this.enabled;
		Object site = target;
		switch (mode) {
		case 0:
			// Mode 0 needs a GameHud target, and other modes a StageTask; a wrong type throws
			// ClassCastException.
			GameHud owner = (GameHud)site;
			owner.activity.progressBar.setVisibility((enabled)? ProgressBar.VISIBLE: ProgressBar.GONE);
			break;
		default:
			StageTask host = (StageTask)site;
			ResourceCompat.hideOverLockscreen(host.host.activity);
			// The time-up task runs only when enabled is true.
			if (enabled) {
				host.host.timeUpTask.run();
			}
			break;
		}
	}
}
