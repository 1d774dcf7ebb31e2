/*
 * Feeds a spinner with the choices of one ResIdOption. Each position maps to one choice: its text
 * comes from formatValue and its id from resourceIds. Drop-down rows get the shared background,
 * and the closed view stays transparent.
 */
package app.rules;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnozo.dodo.R;

import app.compat.ResourceCompat;
import app.option.ResIdOption;

public final class RuleSpinnerAdapter extends BaseAdapter {

	public final ResIdOption rule;
	public final LayoutInflater inflater;
	public final Resources resources;
	public final Drawable dropDownBackground;

	public RuleSpinnerAdapter(final Activity activity, final ResIdOption rule,
					   final GradientDrawable dropDownBackground) {
		inflater = activity.getLayoutInflater();
		resources = activity.getResources();
		this.rule = rule;
		this.dropDownBackground = dropDownBackground;
	}

	@Override
	public final int getCount() {
		// Counts the steps from min to max inclusive; for example, min 0, max 2 and step 1 give 3
		// positions.
		return (rule.max - rule.min) / rule.step + 1;
	}

	@Override
	public final View getDropDownView(final int position,
								final View convertView, final ViewGroup viewGroup) {
		View view = convertView;
		if (null == view) {
			view = inflater.inflate(R.layout.cfg_spnr_ddown, viewGroup, false);
		}
		final TextView tvVal = (TextView) view;
		// A recycled view may come from either state, so the background is set again on every
		// bind.
		ResourceCompat.setBackgroundCompat(tvVal, dropDownBackground);
		tvVal.setText((String) getItem(position));
		return view;
	}

	@Override
	public final Object getItem(final int position) {
		return rule.formatValue(resources, position);
	}

	@Override
	public final long getItemId(final int position) {
		// Each position needs an entry in resourceIds, so getCount must not exceed that array's
		// length.
		return rule.resourceIds[position];
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup viewGroup) {
		View view = convertView;
		if (null == view) {
			view = inflater.inflate(R.layout.cfg_spnr_view, viewGroup, false);
		}
		final TextView tvVal = (TextView) view;
		tvVal.setText((String) getItem(position));
		// The closed spinner shows plain text with no background, unlike drop-down rows.
		tvVal.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}
}
