package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.calnozo.dodo.StartupActivity;

public final class StartupLongClickListener implements View.OnLongClickListener
{
	public final StartupActivity activity;
	public final int mode;
	
	public StartupLongClickListener( StartupActivity activity, int mode )
	{
		this.mode = mode;
		this.activity = activity;
	}
	
	@Override
	public final boolean onLongClick( View v ) {
		// Mode 0 expects a view tagged with a MenuItem. Other modes toggle the info of a
		// ViewGroup.
		switch ( mode )
		{
		default:
			StartupActivity.toggleInfo((ViewGroup)v);
			return true;
			
		case 0:
			MenuItem item = (MenuItem) v.getTag();
			// Only Settings and Perform react, stepping up for Settings and down for Perform
			switch ( item )
			{
			case Settings: case Perform:
				StartupActivity activity = this.activity;
				// Only while music plays between screens. Otherwise the long click is left unconsumed.
				if ( activity.settings.isMusicAreaBit2() )
				{
					activity.musicPlayer.advance(item == MenuItem.Settings ? 1 : -1);
					return true;
				}
				break;
			}
		}
		// Returning false lets the normal click handling proceed.
		return false;
	}
}
