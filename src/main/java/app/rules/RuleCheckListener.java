/*
 * Applies a checkbox change to the BooleanOption stored in the view's tag and flags the settings
 * as changed. Turning mergeRule on or off also shows or hides the activity's linked row.
 */
package app.rules;

import android.view.View;
import android.widget.CompoundButton;

import com.calnozo.dodo.start.StartGameActivity;

import app.option.BooleanOption;

public final class RuleCheckListener implements CompoundButton.OnCheckedChangeListener {

	public final StartGameActivity activity;

	public RuleCheckListener(final StartGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton view, final boolean isChecked) {
		StartGameActivity.hideKeyboard(activity);
		// This flag is what makes startGame save the settings before launching.
		activity.restoreSettings = true;
		final BooleanOption rule = (BooleanOption) view.getTag();
		rule.setValue(isChecked);
		if (rule == activity.gameSettings.mergeRule) {
			final View row = activity.linkedRow;
			if (null != row) {
				row.setVisibility(rule.getBooleanValue() ? View.VISIBLE : View.GONE);
			}
		}
	}
}
