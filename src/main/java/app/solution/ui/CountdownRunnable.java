package app.solution.ui;

import android.widget.TextView;

import com.calnozo.dodo.R;
import com.calnozo.dodo.game.SolutionActivity;

import app.gameutil.SoundEffect;
import app.timer.UiTask;
import dialog.ResourceToastTask;
import dialog.StyledToast;

/**
 * Runs the solution countdown, resets the board or closes the activity, depending on its kind.
 */
public final class CountdownRunnable implements Runnable {
	public final int kind;
	public final SolutionActivity activity;

	public CountdownRunnable(final SolutionActivity act, final int mode) {
		kind = mode;
		activity = act;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 1:
			SolutionActivity.resetBoard(activity);
			activity.taskThread.clearBusy();
			break;
		case 0: {
			SolutionActivity act = activity;
			TextView clock = (TextView) act.contentView.findViewById(R.id.title);
			// A time limit of zero or below means untimed. The loop then ends only on a solve or an
			// interrupt.
			int total = activity.timeLimit;
			if (total <= 0) {
				total = Integer.MAX_VALUE;
			}
			final int limit = total;
			try {
				while (!activity.solved && activity.elapsedMs < limit) {
					int delay;
					// Before countdownStartMs it waits straight up to that point. After it, it ticks at
					// most every 800 ms, e.g. limit 60000 and elapsed 59500 gives a delay of 500.
					if (activity.elapsedMs < activity.countdownStartMs) {
						delay = activity.countdownStartMs - activity.elapsedMs;
					} else {
						int remaining = limit - activity.elapsedMs;
						if (activity.timeLimit > 0) {
							UiTask task = new UiTask(this, clock, remaining, 4);
							activity.runOnUiThread(task);
						}
						delay = Math.min(remaining, 800);
					}
					activity.idleTimer.waitForElapsed(delay);
					// Elapsed time advances by the requested delay, not by measured time.
					activity.elapsedMs += delay;
				}
			}
			catch (InterruptedException e) {
				// Interrupted: stop counting
			}
			if (!act.solved && act.elapsedMs >= limit && !act.isFinishing()) {
				act.app.soundPlayer.playWithRate(SoundEffect.TimeUp, SoundEffect.randomPitch(0.5d));
				StyledToast.runOnMainThread(act, new ResourceToastTask(act, R.string.msgTimeExpired));
				act.finishWithResult();
				break;
			} else {
				Runnable task = new UiActionRunnable(this, clock, 4);
				activity.runOnUiThread(task);
				break;
			}
		}
		// Case 0 breaks in both branches, so only other kinds reach this.
		default:
			if (!activity.isFinishing()) {
				int[] ids = SolutionActivity.tableauIds;
				activity.finishWithResult();
			}
			break;
		}
	}
}
