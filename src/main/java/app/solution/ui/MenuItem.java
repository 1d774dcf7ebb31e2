/*
 * Lists the menu choices, each tied to the view id of its button.
 */
package app.solution.ui;

import com.calnozo.dodo.R;

public enum MenuItem {

    Enter(R.id.enter),
    Settings(R.id.settings),
    PrevMusic(R.id.prev),
    NextMusic(R.id.next),
    Info(R.id.info),
    Save(R.id.save);

    public final int resId; // menu button id

    MenuItem(int resId) {
        this.resId = resId;
    }
}
