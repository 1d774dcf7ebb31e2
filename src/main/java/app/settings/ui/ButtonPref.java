package app.settings.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.option.Option;
import com.calnozo.dodo.R;

/**
 * A {@link SettingsPanelBase} implementation shown as a button that requests the permission
 * held as the preference's value
 */
public final class ButtonPref extends SettingsPanelBase implements View.OnClickListener
{
	@Override
	public final int
	getLayoutRes()
	{
		return R.layout.cfg_lst_button;
	}

	@Override
	public final void
	bindView(ViewGroup view)
	{
		TextView label = view.findViewById(R.id.label);
		label.setText(applySetting.id);
		label.setOnClickListener(this);
	}

	@Override public void onClick(View btn)
	{
		String[] permissions = new String[1];
		Option setting = this.applySetting;
		// The option's value must be a permission name
		permissions[0] = (String)setting.value;
		// The same id serves as the label's string resource and the request code
		int requestCode = setting.id;
		// Where Activity has no requestPermissions the lookup throws and the click does nothing
		try
		{
			// Invoked reflectively; any failure is ignored
			Activity.class.getMethod("requestPermissions", String[].class, int.class)
					.invoke(activity, permissions, requestCode);
		}
		catch (Exception e)
		{
		}
	}
}
