/*
 * Shows a range setting as a label, a seek bar and a value text that can be tapped. The bar works
 * in offsets from the option's minimum. A drag or a tap on the value writes the option, refreshes
 * the text and applies it. The setting must be an OffSliderSetting, since every path casts to it.
 */
package app.settings.ui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.option.RangeOption;
import com.calnozo.dodo.R;

/**
 * A {@link SettingsPanelBase} implementation for fixed range preferences displayed using a slider
 */
public final class SliderPref extends SettingsPanelBase implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener
{
	public TextView valueView;
	public Resources resources;
	public SeekBar bar;

	@Override
	public final int
	getLayoutRes()
	{
		return R.layout.cfg_lst_volm;
	}

	@Override
	public final void
	bindView(ViewGroup view)
	{
		this.resources = activity.getResources();
		RangeOption setting = (OffSliderSetting)(this.applySetting);
		TextView labelView = view.findViewById(R.id.label);
		labelView.setText(applySetting.id);
		this.bar = view.findViewById(R.id.bar);
		// For example, min 20 and max 80 give a bar from 0 to 60, and a value of 50 sits at
		// position 30.
		bar.setMax(setting.max - setting.min); // Slider position is relative to the minimum
		bar.setProgress(setting.getValue() - setting.min);
		bar.setOnSeekBarChangeListener(this);

		this.valueView = view.findViewById(R.id.value);
		valueView.setText(this.applySetting.toDisplayString(resources));
		valueView.setOnClickListener(this);
	}

	@Override public void onClick(View view)
	{
		OffSliderSetting setting = (OffSliderSetting)applySetting;
		// A tap advances the option with next() and moves the bar to match; this setProgress comes
		// from code, so onProgressChanged skips it.
		setting.next();
		valueView.setText(applySetting.toDisplayString(resources));
		bar.setProgress(setting.getValue() - setting.min);
		apply();
	}

	@Override
	public final void
	onProgressChanged(SeekBar seekBar, int value, boolean changed)
	{
		// Progress set from code reports changed as false and returns here, so only user drags
		// write the option.
		if (!changed) return;
		RangeOption setting = (OffSliderSetting)applySetting;
		// Adding the minimum back turns the bar position into the option value.
		setting.setIntValue(value + setting.min);
		this.valueView.setText(applySetting.toDisplayString(resources));
		apply();
	}

	@Override
	public void
	onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void
	onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
