/*
 * Connects a setting to a spinner row: subclasses report the current index and build the adapter,
 * and bindView joins them and listens for selections.
 */
package app.settings.ui;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnozo.dodo.R;

/** Base for preferences displayed using a spinner */
public abstract class SpinnerPref extends SettingsPanelBase implements AdapterView.OnItemSelectedListener
{

	public SpinnerBaseAdapter adapter;
	public Drawable icon = null;

	@Override
	public final int
	getLayoutRes()
	{
		return R.layout.cfg_lst_choice;
	}

	@Override
	public final void
	bindView(ViewGroup view)
	{
		((TextView) view.findViewById(R.id.label)).setText(applySetting.id);
		Spinner spinner = view.findViewById(R.id.value);
		// currentIndex runs before createAdapter and also updates the subclass's own selected
		// field, so the first onItemSelected after setSelection matches it and is ignored.
		int selection = currentIndex();
		adapter = createAdapter();
		adapter.selected = selection;
		spinner.setAdapter(adapter);
		spinner.setSelection(selection);
		spinner.setOnItemSelectedListener(this);
		// A tap on the row is forwarded to the spinner, which opens it.
		view.setOnClickListener(new ClickDelegate(/*kind*/0, spinner));
	}

	public abstract OptionAdapter createAdapter();

	public abstract int currentIndex();

	@Override
	public final void onNothingSelected(AdapterView<?> list)
	{
	}
}
