package app.settings.ui;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.gameutil.ThemeDrawables;
import app.option.BooleanOption;
import com.calnozo.dodo.R;

/**
 * A {@link SettingsPanelBase} implementation for boolean preferences displayed using a check box
 */
public final class BooleanPref extends SettingsPanelBase implements CompoundButton.OnCheckedChangeListener
{
	public CompoundButton checkBox;
	/** Optional styler applied to the check box when it is bound */
	public ThemeDrawables toggleHelper;

	@Override
	public final int
	getLayoutRes()
	{
		return R.layout.cfg_lst_box;
	}

	@Override
	public final void
	bindView(ViewGroup view)
	{
		checkBox = view.findViewById(R.id.value);
		// Styling is skipped when no helper is set
		if (toggleHelper != null) toggleHelper.styleSwitch(checkBox);
		checkBox.setText(applySetting.id);
		checkBox.setChecked(((BooleanOption)applySetting).getBooleanValue());
		// Attached after setChecked, so binding the stored value neither writes it back nor
		// notifies
		checkBox.setOnCheckedChangeListener(this);
		// Clicking anywhere on the row toggles the box
		view.setOnClickListener(new ClickDelegate(/*kind*/0, checkBox));
	}

	/**
	 * Every toggle is written to the option at once
	 */
	@Override
	public final void
	onCheckedChanged(CompoundButton button, boolean checked)
	{
		((BooleanOption)applySetting).setValue(Boolean.valueOf(checked));
		apply();
	}
}
