package app.settings.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnozo.dodo.R;
import com.calnozo.dodo.config.SetOperSignsActivity;

/**
 * A {@link SettingsPanelBase} implementation for the operator signs preference, which opens
 * {@link SetOperSignsActivity} when clicked
 */
public final class OperSignsPref extends SettingsPanelBase implements View.OnClickListener
{
	public TextView valueView;

	@Override
	public final int
	getLayoutRes()
	{
		return R.layout.cfg_lst_other;
	}

	@Override
	public final void
	bindView(ViewGroup view)
	{
		((TextView)view.findViewById(R.id.label)).setText(applySetting.id);
		this.valueView = view.findViewById(R.id.value);
		valueView.setOnClickListener(this);
		// Value text is read once per bind
		valueView.setText(applySetting.toDisplayString(activity.getResources()));
		// Row clicks go to the value text, which opens the editor
		view.setOnClickListener(new ClickDelegate(/*kind*/0, valueView));
	}

	@Override public void onClick(View triggerView)
	{
		// Block further input until the result comes back
		activity.findViewById(R.id.root).setEnabled(false);
		Intent intent = new Intent(activity, SetOperSignsActivity.class);
		intent.putExtra("com.calnozo.dodo.InsideGame", insideGame);
		// Request code 1 002 identifies the result
		activity.startActivityForResult(intent, 1_002);
	}
}
