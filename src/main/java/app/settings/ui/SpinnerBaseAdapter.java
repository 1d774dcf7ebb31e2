/*
 * Base spinner adapter that turns the strings from getItem into text views, with one layout for
 * the closed spinner and another for dropdown rows. Subclasses supply the count, the items and the
 * ids. selected marks the dropdown entry to highlight and starts at -1, which matches no row.
 */
package app.settings.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.compat.ResourceCompat;
import com.calnozo.dodo.R;

public abstract class
SpinnerBaseAdapter extends BaseAdapter
{
	public final LayoutInflater inflater;
	public final Resources resources;
	public Drawable icon;

	/**
	 * Set by the spinner preferences when a selection changes; it is only compared for
	 * highlighting.
	 */
	public int selected;

	public SpinnerBaseAdapter(Activity activity, Drawable icon)
	{
		this.inflater = activity.getLayoutInflater();
		this.resources = activity.getResources();
		this.icon = icon;
		this.selected = -1;
	}

	@Override
	public View getDropDownView(int index, View view, ViewGroup root)
	{
		TextView text = (TextView)((view != null)?view:inflater
				.inflate(R.layout.cfg_spnr_ddown, root, false));
		// Each dropdown row gets the icon drawable as its background.
		ResourceCompat.setBackgroundCompat(text, icon);
		// Highlight the selected entry
		if (index == selected) text.setTextColor(ResourceCompat.getColorCompat(resources, R.color.listItemSel));
		else text.setTextColor(ResourceCompat.getColorStateListCompat(resources));
		// getItem must return a String here or the cast fails.
		text.setText((String)this.getItem(index));
		return text;
	}

	@Override
	public View getView(int index, View view, ViewGroup root)
	{
		TextView text = (TextView)((view != null)?view:inflater
				.inflate(R.layout.cfg_spnr_view, root, false));
		text.setText((String)this.getItem(index));
		// Always transparent
		text.setBackgroundColor(Color.TRANSPARENT);
		return text;
	}
}
