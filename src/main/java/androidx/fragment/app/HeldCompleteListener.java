package androidx.fragment.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import playservice.ServiceConnector;

/**
 * Holds an object for a listener that needs it later; with a connector, it drops the held source
 * from the connector's pending ones once its task is done.
 */
public final class HeldCompleteListener implements OnCompleteListener {

	public final ServiceConnector connector;
	public final Object held;

	public HeldCompleteListener(Object held) {
		connector = null;
		this.held = held;
	}

	public HeldCompleteListener(ServiceConnector connector, TaskCompletionSource source) {
		this.connector = connector;
		held = source;
	}

	@Override
	public void onComplete(Task task) {
		synchronized (connector.lock) {
			connector.pendingSources.remove(held);
		}
	}
}
