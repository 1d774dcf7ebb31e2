/*
 * Handles long presses in three modes chosen by kind. Kind 1 serves the game HUD and acts on the
 * pressed view's id, kind 0 marks a solution card and queues it on the solution's task thread, and
 * any other kind may start a Play Games sign-in. Kinds 0 and 1 return true and so consume the
 * press, while the last mode returns false.
 */
package app.solution.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calnozo.dodo.R;
import com.calnozo.dodo.config.SettingsActivity;
import com.calnozo.dodo.game.GameActivity;
import com.calnozo.dodo.game.SolutionActivity;
import com.calnozo.dodo.score.PerformActivity;

import app.cards.CardBoardRenderer;
import app.dodo.ui.GameAction;
import app.dodo.ui.GameHud;
import app.dodo.ui.GameSession;
import expr.CardNode;
import app.gameutil.PlayGamesHelper;
import dialog.StyledToast;

/**
 * Identifies an action on a {@link View} widget and performs the command.
 */
public final class LongPressListener implements View.OnLongClickListener {
	public final int kind;
	public final Object target;

	public LongPressListener(final int kind, final Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final boolean onLongClick(final View touched) {
		switch (kind) {
		case 1: {
			GameHud hud = (GameHud) target;
			CardBoardRenderer renderer = hud.renderer;
			// A running board animation is asked to stop before the command is dispatched.
			if (renderer.animating) {
				renderer.setStopRequested(true);
			}
			GameActivity activity = hud.activity;
			switch (touched.getId()) {
			case R.id.chart: {
				activity.sendCommand(-1);
				break;
			}
			case R.id.giveUp: {
				GameSession game = hud.game;
				// With onlySolveRule set, giving up does nothing. Otherwise a game with no stored
				// solution updates the outcomes, and one that has a solution only shows a centered
				// hint toast.
				boolean inhibit = game.settings.onlySolveRule.getBooleanValue();
				if (!inhibit) {
					if (game.solution == null) {
						hud.updateOutcomes(1);
						break;
					}
					Toast hinted = StyledToast.createWithResource(activity, R.string.hintSolvable, Toast.LENGTH_SHORT);
					hinted.setGravity(Gravity.CENTER, 0, 0);
					hinted.show();
				}
				break;
			}
			case R.id.info:
				activity.saveGame();
				break;
			case R.id.menu: {
				hud.launchGameActivity(SettingsActivity.class, 1012);
				break;
			}
			case R.id.slvprog: {
				activity.sendCommand(1);
				break;
			}
			default: {
				hud.controller.setState(GameAction.EnterPuzzle);
				break;
			}
			}
			return true;
		}
		case 0: {
			final CardNode card = (CardNode) touched.getTag();
			// The card's value becomes ELEVEN before the task is queued. A later click handled by
			// SolutionClickListener kind 3 can set it back to ONE.
			card.value = CardNode.ELEVEN;
			((SolutionActivity) target).taskThread.post(new PuzzleActionRunnable(this, card, (ImageView) touched, 2));
			return true;
		}
		default: {
			PlayGamesHelper playGames = ((PerformActivity) target).playGames;
			if (playGames != null && ((PerformActivity) target).pendingTab == 1) {
				androidx.lifecycle.OwnerListener action = new androidx.lifecycle.OwnerListener(5, this);
				playGames.signIn(action);
			}
			return false;
		}
		}
	}
}
