package androidx.fragment.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import playservice.ServiceConnector;

/**
 * Holds an object for a listener that needs it later; with a connector, it drops the held source
 * from the connector's pending ones once its task is done.
 */
public final class d_2 implements OnCompleteListener {

	public final ServiceConnector a;
	public final Object c;

	public d_2(Object held) {
		a = null;
		c = held;
	}

	public d_2(ServiceConnector connector, TaskCompletionSource source) {
		a = connector;
		c = source;
	}

	@Override
	public void onComplete(Task task) {
		synchronized (a.lock) {
			a.pendingSources.remove(c);
		}
	}
}
