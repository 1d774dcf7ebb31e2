/*
 * A range option that formats any value of zero or below as the "off" string and defers to
 * RangeOption's formatting otherwise; GameSettings uses it for both volume sliders.
 */
package app.settings.ui;

import android.content.res.Resources;

import app.option.RangeOption;
import com.calnozo.dodo.R;

import java.io.Serializable;

public final class OffSliderSetting extends RangeOption {

    public OffSliderSetting(String name, int labelRes, int nameResId, int defaultValue, int min, int max) {
        super(name, labelRes, nameResId, defaultValue, min, max);
    }

    @Override
    public final String format(Resources res, Serializable value) {
        String text;
        if ((Integer) value <= 0) {
            text = res.getString(R.string.off);
        } else {
            text = super.format(res, value);
        }
        return text;
    }
}
