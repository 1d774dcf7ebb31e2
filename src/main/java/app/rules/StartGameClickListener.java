/*
 * Handles the start screen's button clicks; the mode given at construction picks the action.
 * startGame checks the magic number typed in the edit field and stores it in the settings. It then
 * saves the settings if anything changed and starts GameActivity with the current intent's extras.
 * Other modes hide the keyboard, step the magic number, or open the config help section for the
 * selected tab.
 */
package app.rules;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnozo.dodo.R;
import com.calnozo.dodo.game.GameActivity;
import com.calnozo.dodo.info.ItemHelpActivity;
import com.calnozo.dodo.start.StartGameActivity;

import dialog.StyledToast;
import app.gameutil.GamepadClickHelper;
import app.option.RangeOption;

public final class StartGameClickListener implements View.OnClickListener {

	public final StartGameActivity activity;
	// 0: hide keyboard, 1: next magic number, 2: start game, other: open help
	public final int mode;

	public StartGameClickListener(final StartGameActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		switch (mode) {
			case 2:
				startGame(activity);
				break;
			case 1:
				editMagicNumber(activity, view);
				break;
			case 0:
				StartGameActivity.hideKeyboard(activity);
				break;
			default:
				openHelp(activity);
				break;
		}
	}

	private static void openHelp(final StartGameActivity activity) {
		StartGameActivity.hideKeyboard(activity);
		// The root is disabled before the help activity starts.
		activity.root.setEnabled(false);
		Intent intent = new Intent(activity, ItemHelpActivity.class);
		intent.putExtra(ItemHelpActivity.ASSET_EXTRA, "config");
		intent.putExtra(ItemHelpActivity.DIV_ID_EXTRA, StartGameActivity.sectionKeys[activity.selectedTab]);
		intent.putExtra("com.calnozo.dodo.InsideGame", false);
		activity.startActivity(intent);
	}

	private static void editMagicNumber(final StartGameActivity activity, View view) {
		RangeOption mnr = (RangeOption) view.getTag();
		// next() changes the value in the rule itself. Setting restoreSettings makes startGame
		// save it.
		mnr.next();
		activity.restoreSettings = true;
		((TextView) view).setText(mnr.toDisplayString(activity.resources));
	}

	private static void startGame(final StartGameActivity activity) {
		StartGameActivity.hideKeyboard(activity);
		boolean validMN = true;
		try {
			// Text that is not an integer counts as invalid, the same as a value that setIntValue
			// rejects.
			final int magicNumber = Integer.parseInt(activity.editField.getText().toString());
			// Only a changed number marks the settings as changed.
			if (magicNumber != activity.gameSettings.magicNumberRule.getValue()) {
				if (!activity.gameSettings.magicNumberRule.setIntValue(magicNumber)) {
					validMN = false;
				} else {
					activity.restoreSettings = true;
				}
			}
		} catch (NumberFormatException nfe) {
			validMN = false;
		}
		if (!validMN) {
			// The message shows the rule's min and max, and focus returns to the field so the user
			// can correct it.
			StyledToast.createWithText(activity,
					activity.resources.getString(R.string.msgInvMagNum,
							activity.gameSettings.magicNumberRule.min, activity.gameSettings.magicNumberRule.max),
					Toast.LENGTH_LONG).show();
			activity.editField.requestFocus();
		}
		if (validMN) {
			activity.root.setEnabled(false);
			// Settings are saved only when something changed. If the save fails, the root is
			// enabled again and the game does not start.
			final boolean canStart = !activity.restoreSettings
					|| activity.gameSettings.save(activity, false);
			if (canStart) {
				Intent intent = new Intent(activity, GameActivity.class);
				// Copies the start intent's extras, and the last gamepad device id if one is
				// known, to the game intent.
				intent.putExtras(activity.getIntent());
				GamepadClickHelper gamepad = activity.gamepad;
				if (null != gamepad) {
					Integer lastDevId = gamepad.lastDeviceId;
					if (null != lastDevId) {
						intent.putExtra("com.calnozo.dodo.GamepadLastDevId", lastDevId);
					}
				}
				activity.startActivity(intent);
				activity.finish();
			} else {
				activity.root.setEnabled(true);
			}
		}
	}
}
