// Stands in for the review service's queued work inside com.google.android.play:review, which
// GameFlow's review stage inlines. Kind 0 (owner a ServiceConnector): connect, then run next.
// Kind 2 (owner a ReviewClient): the review-info request, answered as the library's own
// FakeReviewManager answers it, since no store service is behind this stand-in.
package playservice;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.testing.FakeReviewManager;

import reviewapi.ReviewClient;

public final class ServiceTask implements Runnable {

	public final Object owner, next;
	public final TaskCompletionSource source;
	public final int kind;

	public ServiceTask(Object owner, TaskCompletionSource source, Object next, int kind) {
		this.owner = owner;
		this.source = source;
		this.next = next;
		this.kind = kind;
	}

	@Override
	public void run() {
		if (kind == 0) {
			((Runnable) next).run();
		} else {
			ReviewClient client = (ReviewClient) owner;
			source.trySetResult(new FakeReviewManager(client.context).requestReviewFlow().getResult());
		}
	}
}
