package app.settings.ui;

import android.view.View;
import android.widget.AdapterView;

import app.option.ResIdOption;

/**
 * Range valued preferences that are displayed using a spinner. Backend part is
 * {@link app.option.ResIdOption}
 */
public final class RangeSpinnerPref extends SpinnerPref
{
	public int selected;

	/**
	 * Factory method for adapter
	 *
	 * @return The adapter
	 */
	@Override
	public final OptionAdapter
	createAdapter()
	{
		return new OptionAdapter(activity, (ResIdOption)applySetting, icon, 0);
	}

	@Override
	public final int currentIndex()
	{
		// Caches the value as the row index, so a callback for the row already shown is ignored
		return selected = ((ResIdOption)applySetting).getValue();
	}

	@Override
	public final void
	onItemSelected(AdapterView<?> list, View view, int index, long id)
	{
		if (index != selected)
		{
			// Highlight and cached index follow the new row before the option is written
			adapter.selected = selected = index;
			((ResIdOption)applySetting).setIntValue(index);
			apply();
		}
	}
}
