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

	public CountdownRunnable(final SolutionActivity activity, final int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 1:
			SolutionActivity.resetBoard(activity);
			activity.taskThread.clearBusy();
			break;
		case 0: {
			TextView clock = activity.contentView.findViewById(R.id.title);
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
							activity.runOnUiThread(new UiTask(this, clock, remaining, 4));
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
			if (!activity.solved && activity.elapsedMs >= limit && !activity.isFinishing()) {
				activity.app.soundPlayer.playWithRate(SoundEffect.TimeUp, SoundEffect.randomPitch(0.5d));
				StyledToast.runOnMainThread(activity, new ResourceToastTask(activity, R.string.msgTimeExpired));
				activity.finishWithResult();
				break;
			} else {
				activity.runOnUiThread(new UiActionRunnable(this, clock, 4));
				break;
			}
		}
		// Case 0 breaks in both branches, so only other kinds reach this.
		default:
			if (!activity.isFinishing()) {
				activity.finishWithResult();
			}
			break;
		}
	}
}
