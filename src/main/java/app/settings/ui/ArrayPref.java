/*
 * Binds a string-array preference to a spinner: the index of the option's current text selects the
 * spinner entry, and picking a different entry stores that string and applies it.
 */
package app.settings.ui;

import android.view.View;
import android.widget.AdapterView;

import app.compat.ResourceCompat;
import app.option.TextOption;

/**
 * Preferences chosen from a string array that are displayed using a spinner. Backend part is
 * {@link app.option.TextOption}
 */
public final class ArrayPref extends SpinnerPref
{
	public String[] options;
	public int selected;

	@Override
	public final OptionAdapter createAdapter()
	{
		// The setting named MP gets the music adapter with icons; every other setting uses the
		// plain array adapter in mode 1.
		return (applySetting.name.equals("MP")) ?
				new MusicOptionAdapter(activity, options, icon, 1) :
				new OptionAdapter(activity, options, icon, 1);
	}

	@Override
	public final int
	currentIndex()
	{
		final String value = (String)((TextOption)applySetting).value;
		// Math.max turns a negative index into 0, so the first option is shown.
		return selected = Math.max(ResourceCompat.indexOfObject(options, value), 0);
	}

	@Override
	public final void
	onItemSelected(AdapterView<?> list, View view, int index, long id)
	{
		// Reselecting the current entry is ignored, and that includes the callback from the
		// spinner's initial setSelection.
		if (index != selected)
		{
			adapter.selected = selected = index;
			applySetting.setValue(options[index]);
			apply();
		}
	}
}
