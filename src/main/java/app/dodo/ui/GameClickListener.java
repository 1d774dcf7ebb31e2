/*
 * Dispatches clicks on the game screen's buttons: kind 0 hides the achievement display, and any
 * other kind routes by view id to game commands, stage changes, give-up handling, the menu or the
 * help screen. Player-specific buttons carry the player index as an Integer tag, and give-up state
 * lives in the shared session's giveUpTimes array, where negative means still playing.
 */
package app.dodo.ui;

import android.content.Intent;
import android.view.View;

import com.calnozo.dodo.R;
import com.calnozo.dodo.game.GameActivity;
import com.calnozo.dodo.info.ItemHelpActivity;

import app.cards.CardBoardRenderer;

/**
 * Implements an on-click listener for on-screen buttons.
 */
public final class GameClickListener implements View.OnClickListener {
	public final int kind;
	public final GameHud owner;
	public GameClickListener(GameHud parent, int kind) {
		this.kind = kind;
		owner = parent;
	}
	@Override
	public final void onClick(View view) {
		switch (kind) {
		case 0:
			owner.hideAchievementTask.run();
			break;
		default:
			// Clicks on disabled views are ignored.
			if (view.isEnabled()) {
				CardBoardRenderer renderer = owner.renderer;
				// A running board animation is asked to stop before the click acts.
				if (renderer.animating) {
					renderer.setStopRequested(true);
				}
				GameActivity activity = owner.activity;
				GameFlow controller = owner.controller;
				GameSession game = owner.game;
				int id = view.getId();
				switch (id) {
				case R.id.chart:
					activity.sendCommand(1);
					break;
				case R.id.next:
					switch (game.getStage()) {
					case ProcessOutcome:
						controller.setState(GameAction.NextPuzzle);
						break;
					// No break: a TwoPlayerResult stage sets RequestRating, then Achievements,
					// then finishes; RequestRating skips the first step.
					case TwoPlayerResult:
						controller.setState(GameAction.RequestRating);
					case RequestRating:
						controller.setState(GameAction.Achievements);
					case Achievements:
						owner.finishAndShowResults();
						break;
					default:
						break;
					}
					break;
				case R.id.iKnow:
					// The tag must be an Integer player index, otherwise the cast throws
					// ClassCastException.
					game.suggestor = ((Integer)(view.getTag())).intValue();
					controller.setState(GameAction.SuggestSolution);
					break;
				case R.id.giveUp:
					int player = ((Integer)(view.getTag())).intValue();
					game.giveUpTimes[player] = game.solverTimeCurrent;
					// The first player to give up becomes suggestor only when nobody has suggested
					// yet.
					if (game.suggestor < 0) {
						game.suggestor = player;
					}
					// Looks for any player still playing; with giveUpTimes {1200, -1}, n stops at
					// 1 and the HUD refresh runs, while all non-negative leaves n equal to
					// playerCount.
					int n = 0;
					while (n < game.playerCount) {
						if (game.giveUpTimes[n] < 0) {
							activity.runOnUiThread(owner.deferredUpdate);
							break;
						}
						++n;
					}
					if (n == game.playerCount) {
						if (game.solution != null) {
							controller.setState(GameAction.RevealSolution);
						} else {
							owner.updateOutcomes(1);
						}
					}
					break;
				case R.id.slvprog:
					activity.sendCommand(-1);
					break;
				case R.id.menu:
					owner.openMenu();
					break;
				case R.id.info:
					// The root view is disabled before the help screen opens.
					activity.rootView.setEnabled(false);
					Intent intent = new Intent(activity, ItemHelpActivity.class);
					intent.putExtra("com.calnozo.dodo.Orientation", activity.getRequestedOrientation())
					.putExtra(ItemHelpActivity.ASSET_EXTRA, "play")
					.putExtra(ItemHelpActivity.DIV_ID_EXTRA, (game.soloMode)? GameHud.trainingModeNames: GameHud.playModeNames)
					.putExtra("com.calnozo.dodo.InsideGame", true);
					activity.startActivity(intent);
				default:
					break;
				}
			}
			break;
		}
	}
}
