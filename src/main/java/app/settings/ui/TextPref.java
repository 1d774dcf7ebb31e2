package app.settings.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import com.calnozo.dodo.R;

/**
 * A {@link SettingsPanelBase} implementation showing a label and the preference's value as text
 */
public class TextPref extends SettingsPanelBase
{
	@Override
	public final int getLayoutRes()
	{
		return R.layout.cfg_lst_other;
	}

	/**
	 * Not final so subclasses can add handling after it; the value text is read once per bind
	 */
	@Override
	public void
	bindView(ViewGroup view)
	{
		((TextView)view.findViewById(R.id.label)).setText(applySetting.id);
		((TextView)view.findViewById(R.id.value)).setText(applySetting.toDisplayString(activity.getResources()));
	}
}
