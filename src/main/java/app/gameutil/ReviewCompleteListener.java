/*
 * Handles the answer to an in-app review request. On success it launches the review flow with the
 * returned ReviewInfo and passes the flow's completion to an OwnerListener that wraps this
 * listener. On failure it runs the fallback task.
 */
package app.gameutil;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.calnozo.dodo.game.GameActivity;

import app.dodo.ui.StageTask;
import app.settings.ui.GameSettings;

public final class ReviewCompleteListener implements OnCompleteListener {

	public final long timestamp, duration;
	public final Activity activity;
	public final Runnable fallback;
	public final com.google.android.play.core.review.InAppReviewManager reviewManager;
	public final GameSettings settings;

	public ReviewCompleteListener(GameActivity activity, StageTask fallback, com.google.android.play.core.review.InAppReviewManager reviewManager, GameSettings settings, long timestamp, long duration) {
		this.activity = activity;
		this.fallback = fallback;
		this.reviewManager = reviewManager;
		this.settings = settings;
		this.timestamp = timestamp;
		this.duration = duration;
	}

	@Override
	public final void onComplete(Task task) {
		if (task.isSuccessful()) {
			// We can get the ReviewInfo object
			final ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
			// getResult is read only after isSuccessful, and launchReviewFlow needs that
			// ReviewInfo together with the activity.
			Task flow = reviewManager.launchReviewFlow(activity, reviewInfo);
			flow.addOnCompleteListener(new androidx.lifecycle.OwnerListener(6, this));
		} else {
			// There was some problem; run the fallback.
			String.valueOf(task.getException());
			// runOnUiThread runs the fallback at once if already on the UI thread, and otherwise
			// posts it there.
			activity.runOnUiThread(fallback);
		}
	}

}
