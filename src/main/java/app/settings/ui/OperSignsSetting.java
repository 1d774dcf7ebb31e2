/*
 * A virtual option that renders the chosen operator signs as one space-separated line, rebuilt
 * from the owning settings' operators on each call; its default is null.
 */
package app.settings.ui;

import android.content.res.Resources;

import app.option.Option;
import app.option.ObjectArrayOption;
import com.calnozo.dodo.R;

// Display-only option showing the current operator signs; it is not saved.
public final class OperSignsSetting extends Option {

    public final GameSettings settings;

    public OperSignsSetting(GameSettings settings) {
        super("OS", R.string.setOperSigns, null);
        this.settings = settings;
    }


    @Override
    public final String toDisplayString(Resources res) {
        StringBuilder text = new StringBuilder();
        for (Option option : settings.operators) {
            if (text.length() > 0) {
                text.append(' ');
            }
            // getValue indexes the option's values, so with the first sign chosen for all five
            // options the text is "+ - * / #".
            text.append(String.valueOf(((ObjectArrayOption) option).values[((ObjectArrayOption) option).getValue()]));
        }
        return text.toString();
    }
}
