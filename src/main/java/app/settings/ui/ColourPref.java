/*
 * Shows a colour preference as a label beside a rounded swatch; tapping the swatch or its row
 * reaches the shared action-0 listener, which opens the colour picker for a result.
 */
package app.settings.ui;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.option.RangeOption;
import com.calnozo.dodo.R;

/**
 * A {@link SettingsPanelBase} implementation for colour preferences displayed using a colour
 * swatch that opens the colour picker
 */
public final class ColourPref extends SettingsPanelBase
{
	public final ActionClickListener clickListener = new ActionClickListener(0, this);
	public GradientDrawable swatchDrawable;
	public ImageView preview;

	@Override
	public final int
	getLayoutRes()
	{
		return R.layout.cfg_lst_img;
	}

	@Override
	public final void
	bindView(ViewGroup view)
	{
		((TextView)view.findViewById(R.id.label)).setText(applySetting.id);

		preview = view.findViewById(R.id.value);
		swatchDrawable = new GradientDrawable();
		Resources resources = activity.getResources();
		swatchDrawable.setCornerRadius(resources.getDimensionPixelSize(R.dimen.colCornerRadius));
		// The top byte is forced to 0xFF so the swatch is always opaque and only the low 24 bits
		// of the value count; for example, 0x123456 draws as 0xFF123456.
		swatchDrawable.setColor(0xFF000000 | ((RangeOption)applySetting).getValue());
		preview.setImageDrawable(swatchDrawable);
		preview.setOnClickListener(clickListener);
		// A tap anywhere on the row is forwarded to the swatch and so reaches the same picker
		// listener.
		view.setOnClickListener(new ClickDelegate(/*kind*/0, preview));
	}
}
