/*
 * Runs one of three game-screen updates picked by mode: mode 0 removes the pending overlay view,
 * mode 1 syncs each player's give-up controls with their give-up time, and any other mode charges
 * the reshuffle penalty and reports it.
 */
package app.dodo.ui;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import app.util.AssetLoader;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.GameActivity;

/**
 * Runs one of several updates of the game screen, chosen by mode.
 */
public final class BoardRefreshTask implements Runnable {
	public final int mode;
	public final GameHud owner;
	public BoardRefreshTask(GameHud parent, int modeId) {
		mode = modeId;
		owner = parent;
	}
	@Override
	public final void run() {
		int i = mode;
		GameHud hud = owner;
		switch (i) {
		case 0: {
			GameActivity activity = hud.activity;
			View view = activity.pendingView;
			if (view != null) {
				activity.rootView.removeView(view);
				// Clearing the field after removal means a second run finds null and does nothing.
				activity.pendingView = null;
				if (!activity.settings.preserveOrientation.getBooleanValue()) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}
			break;
		}
		case 1:
			for (i = 0; i < hud.game.playerCount; ++i) {
				int time = hud.game.giveUpTimes[i];
				// A negative give-up time means the player has not given up yet, so their button
				// group shows and their timer hides; otherwise the timer shows the recorded time.
				boolean enabled = time < 0;
				int visibility = (enabled)? View.INVISIBLE: View.VISIBLE;
				hud.slvButtonGroups[i].setVisibility((enabled)? View.VISIBLE: View.INVISIBLE);
				TextView timer = hud.slvTextViews[i];
				timer.setVisibility(visibility);
				if (!enabled) {
					timer.setText(AssetLoader.formatTime(time));
				}
			}
			break;
		default:
			// reshuffling adds a time penalty to the first player
			hud.game.playerTimes[0] += 5000;
			// Refreshes only player 0's time display, the only time changed here.
			hud.updateTime(0);
			hud.showTimedToast(R.string.msgReshufflePenalty, 5000);
			break;
		}
	}
}
