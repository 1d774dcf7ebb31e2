// Stands in for the review service's connector inside com.google.android.play:review, which
// GameFlow's review stage inlines: it tracks the pending requests and runs them on its handler
// (here the main thread's; there is no service to bind).
package playservice;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class ServiceConnector {

	public final Object lock = new Object();
	public final Set<TaskCompletionSource> pendingSources = new HashSet<>();
	public final AtomicInteger connectionCount = new AtomicInteger();
	public final androidx.lifecycle.OwnerListener logger;
	private Handler handler;

	public ServiceConnector(androidx.lifecycle.OwnerListener logger) {
		this.logger = logger;
	}

	public synchronized Handler getHandler() {
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		return handler;
	}
}
