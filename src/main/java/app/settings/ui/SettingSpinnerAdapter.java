/*
 * Supplies spinner rows for an ObjectArrayOption. The row count comes from the option's min, max
 * and step, and each row's text comes from formatValue at that position. Both row kinds use a text
 * size given in pixels.
 */
package app.settings.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.compat.ResourceCompat;
import app.option.ObjectArrayOption;
import com.calnozo.dodo.R;

// Spinner adapter based on setting options.
// The displayed strings are formatted by the option.
public final class SettingSpinnerAdapter extends BaseAdapter {

    public final ObjectArrayOption setting;
    public final Resources resources;
    public final LayoutInflater inflater;
    public final Drawable background;
    public final int textSize;

    public SettingSpinnerAdapter(Activity activity, ObjectArrayOption setting, GradientDrawable background, int textSize) {
        this.setting = setting;
        this.background = background;
        this.textSize = textSize;
        resources = activity.getResources();
        inflater = activity.getLayoutInflater();
    }

    @Override
    public final int getCount() {
        // Counts the steps from min to max inclusive; for example, min 0, max 3 and step 1 give 4
        // rows.
        return (setting.max - setting.min) / setting.step + 1;
    }

    @Override
    public final Object getItem(int position) {
        return setting.formatValue(resources, position);
    }


    @Override
    public final long getItemId(int position) {
        // The position is not used, so every row reports the same ID; values must hold Character
        // objects, or the cast throws.
        return (Character) setting.values[setting.getValue()];   // Item ID is the currently selected sign character.
    }


    @Override
    public final View getDropDownView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // A new row is inflated only when no recycled row is passed in; the layout's root must
            // be a TextView for the cast below.
            row = inflater.inflate(R.layout.cfg_spnr_ddown, parent, false);
        }
        TextView text = (TextView) row;
        // The dropdown row gets the shared background, while getView clears its own background to
        // transparent.
        ResourceCompat.setBackgroundCompat(text, background);
        text.setText((String) getItem(position));
        // COMPLEX_UNIT_PX means textSize is taken as raw pixels, not scaled units.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return text;
    }


    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = inflater.inflate(R.layout.cfg_spnr_view, parent, false);
        }
        TextView text = (TextView) row;
        text.setText((String) getItem(position));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.setBackgroundColor(Color.TRANSPARENT);
        return text;
    }
}
