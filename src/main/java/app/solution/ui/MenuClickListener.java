/*
 * Turns a tap on a menu button into the menu activity's result: the button's MenuItem tag goes
 * into the result intent with RESULT_OK, and the activity finishes.
 */
package app.solution.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calnozo.dodo.game.MenuActivity;

public final class MenuClickListener implements View.OnClickListener {

    public final MenuActivity activity;

    public MenuClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final synchronized void onClick(View button) {
        // Once finish() has run, later taps are ignored and the first choice stands.
        if (!activity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("com.calnozo.dodo..MenuItem", (MenuItem) button.getTag());

            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
