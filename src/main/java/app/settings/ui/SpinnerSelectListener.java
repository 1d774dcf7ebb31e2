/*
 * Writes spinner selections back into range options. Kind 0 stores the position in the option held
 * as the spinner's tag. Any other kind converts the position into a rule value and marks the start
 * game activity to restore its settings.
 */
package app.settings.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.option.RangeOption;
import app.rules.RuleSpinnerAdapter;
import com.calnozo.dodo.start.StartGameActivity;

public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final Activity activity;

    public SpinnerSelectListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                ((RangeOption) parent.getTag()).setIntValue(position);
                break;
            default:
                RangeOption rule = ((RuleSpinnerAdapter) parent.getAdapter()).rule;
                int current = rule.getValue();

                // Only update when the selection differs from the current value.
                if ((current - rule.min) / rule.step != position) {
                    // For example, min 2, step 2 and position 3 give 8; reading it back, (8 - 2) /
                    // 2 = 3, so choosing the same item again changes nothing.
                    rule.setIntValue(position * rule.step + rule.min);
                    ((StartGameActivity) activity).restoreSettings = true;
                }
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
