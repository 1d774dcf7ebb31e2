/*
 * Extends the array adapter so each music entry shows an icon and a label, both in the closed
 * spinner and in its dropdown. Two fixed marker strings get their own icon and text. Every other
 * entry carries a one-character prefix, D for a directory and anything else for a file, and the
 * prefix is stripped for display.
 */
package app.settings.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.compat.ResourceCompat;
import com.calnozo.dodo.R;

/** Spinner adapter for the music choice, showing an icon beside each entry */
public final class MusicOptionAdapter extends OptionAdapter
{
	public final void bindView(ViewGroup item, int index, boolean ddown)
	{
		ImageView icon = item.findViewById(R.id.label);
		TextView text = item.findViewById(R.id.value);

		String path = (String)getItem(index);
		if (ddown)
		{
			// Only dropdown rows highlight the selected index; the closed view keeps the text
			// colour from its layout.
			if (index == selected) text.setTextColor(ResourceCompat.getColorCompat(resources, R.color.listItemSel));
			else text.setTextColor(ResourceCompat.getColorStateListCompat(resources));
		}
		switch (path)
		{
			case "\"'***All***'\"":
				icon.setImageResource(R.drawable.ic_sound_mod);
				text.setText(R.string.allMusic);
				break;
			case "\"'***Built***'\"":
				icon.setImageResource(R.drawable.ic_logo);
				text.setText(R.string.builtMusic);
				break;
			default:
				// First character marks a directory ('D') or a file
				icon.setImageResource(path.startsWith("D") ? R.drawable.ic_dir : R.drawable.ic_file);
				// substring(1) drops the prefix, so DRock shows as Rock with the directory icon.
				text.setText(path.substring(1));
		}
	}

	public MusicOptionAdapter(Activity activity, Object source, Drawable icon, int mode)
	{
		super(activity, source, icon, mode);
	}

	@Override
	public final View getDropDownView(int index, View recycle, ViewGroup root)
	{
		// A recycled row is reused and fully rebound, so it must come from the same dropdown
		// layout.
		ViewGroup item = (ViewGroup)((recycle != null)?recycle:inflater
				.inflate(R.layout.mus_spnr_ddown, root, false));
		bindView(item, index, true);
		// Unlike the closed view, each dropdown row gets the adapter's icon drawable as its
		// background.
		ResourceCompat.setBackgroundCompat(item, icon);
		return item;
	}

	@Override
	public final View getView(int index, View view, ViewGroup root)
	{
		ViewGroup item = (ViewGroup)((view != null)?view:inflater
				.inflate(R.layout.mus_spnr_view, root, false));
		bindView(item, index, false);
		return item;
	}
}
