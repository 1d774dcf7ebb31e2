/*
 * Runnable that, each time it runs, builds a styled toast from the stored string resource id and
 * shows it for Toast.LENGTH_SHORT.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public final class ResourceToastTask implements Runnable
{
	public final int messageRes;
	public final Context context;
	public final int duration;
	
	public ResourceToastTask( Activity context, int messageRes )
	{
		this.context = context;
		this.messageRes = messageRes;
		this.duration = Toast.LENGTH_SHORT;
	}
	
	@Override
	public final void run() {
		StyledToast.createWithResource(context,messageRes,duration).show();
	}
}
