/*
 * Acts on a dialog being cancelled, according to mode: mode 0 finishes the startup activity, mode
 * 1 resumes the easter-egg game thread, and any other mode stops the stopwatch of the HUD's
 * activity.
 */
package app.ui;

import android.content.DialogInterface;

import com.calnozo.dodo.StartupActivity;
import com.calnozo.dodo.eastegg.EasteggActivity;
import app.dodo.ui.GameHud;

public final class CancelListener implements DialogInterface.OnCancelListener
{
	public final Object target;
	public final int mode;
	
	public CancelListener( int mode, Object target )
	{
		this.mode = mode;
		this.target = target;
	}
	
	@Override
	public final void onCancel( DialogInterface dialog ) {
		// The target's runtime type must match the mode, or the cast throws ClassCastException.
		switch ( mode )
		{
		case 0:
			((StartupActivity)target).finish();
			break;
		
		case 1:
			((EasteggActivity)target).gameThread.resume(true);
			break;
		
		default:
			((GameHud)target).activity.stopwatch.stop();
		}
	}
}
