/*
 * Handles the two exit dialogs: mode 0 confirms a plain exit, and any other mode offers save, exit
 * without saving, or cancel.
 */
package app.dodo.ui;

import android.content.DialogInterface;

/**
 * Handles button clicks in the dialogs shown when a user chooses to abandon the current puzzle.
 */
public final class ExitDialogListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final GameHud owner;
	public ExitDialogListener(GameHud parent, int modeId) {
		mode = modeId;
		owner = parent;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		GameHud host = owner;
		switch (mode) {
		case 0:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				host.controller.setState(GameAction.Exit);
			}
			// The stopwatch stops whichever button was pressed.
			host.activity.stopwatch.stop();
			break;
		default:
			// Neutral cancels the exit; positive saves first, and every other button exits without
			// saving.
			if (which != DialogInterface.BUTTON_NEUTRAL) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					host.activity.saveGame();
				}
				host.controller.setState(GameAction.ExitAfterSave);
			}
			host.activity.stopwatch.stop();
			break;
		}
	}
}
