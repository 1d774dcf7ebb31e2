/*
 * Shows a toast of the stored message, chosen by mode. Mode 0 passes color as the third argument
 * of createWithText, which applies it as the duration. Any other mode shows a long, centered toast
 * whose text is drawn in color.
 */
package dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastTask implements Runnable
{
	public final CharSequence message;
	public final Context context;
	public final int color;
	public final int mode;
	
	public ToastTask( Context context, CharSequence message, int color, int mode )
	{
		this.mode = mode;
		this.context = context;
		this.message = message;
		this.color = color;
	}

	@Override
	public final void run() {
		switch ( mode )
		{
		case 0:
			StyledToast.createWithText(context,message,color).show();
			break;
		
		default:
			StyledToast toast = StyledToast.createStyled(context);
			toast.setText(message);
			toast.setDuration(Toast.LENGTH_LONG);
			// The color goes straight onto textView, which createStyled has set.
			toast.textView.setTextColor(color);
			toast.setGravity(Gravity.CENTER,0,0);
			toast.show();
		}
	}
}
