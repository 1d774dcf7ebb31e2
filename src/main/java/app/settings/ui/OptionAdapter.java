/*
 * Supplies spinner entries from one of two sources chosen by mode: in mode 0 a ResIdOption range,
 * with each entry formatted from its index, and in any other mode a String array.
 */
package app.settings.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import app.option.RangeOption;
import app.option.ResIdOption;

/**
 * Spinner adapter over either a range option (mode 0) or a string array (mode 1)
 */
public class OptionAdapter extends SpinnerBaseAdapter
{
	public final int mode;
	public final Object source;

	public OptionAdapter(Activity activity, Object source, Drawable icon, int mode)
	{
		super(activity, icon);
		this.mode = mode;
		this.source = source;
	}

	@Override
	public final int getCount()
	{
		switch (mode)
		{
			case 0:RangeOption range = (ResIdOption)source;
				// Counts the steps with both ends included; for example, min 0, max 10 and step 2
				// give 10/2 + 1 = 6 entries.
				return (range.max - range.min)/range.step + 1;
			default:// case 1:
				return ((String[])source).length;
		}
	}

	@Override
	public final Object getItem(int index)
	{
		switch (mode)
		{
			case 0:return((ResIdOption)source).formatValue(resources, index);
			default:// case 1:
				return ((String[])source)[index];
		}
	}

	@Override public final long
	getItemId(int index)
	{
		switch (mode)
		{
			// In mode 0 the item id is the resource id stored for that index; otherwise it is the
			// index itself.
			case 0:return ((ResIdOption)source).resourceIds[index];
			default://case 1:
				return index;
		}
	}
}
