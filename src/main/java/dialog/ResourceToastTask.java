package dialog;

import android.app.Activity;
import android.content.Context;

public final class ResourceToastTask implements Runnable
{
	public final int messageRes;
	public final Context context;
	public final int duration;
	
	public ResourceToastTask( Activity context, int messageRes )
	{
		this.context = context;
		this.messageRes = messageRes;
		// 0 is Toast.LENGTH_SHORT.
		this.duration = 0;
	}
	
	@Override
	public final void run() {
		StyledToast.createWithResource(context,messageRes,duration).show();
	}
}
