// Stands in for the review manager inside com.google.android.play:review (its internal name there
// differs), which GameFlow's review stage builds on a ReviewClient. The review flow shows nothing
// here and completes at once, as the real flow completes whether or not a review was shown.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import reviewapi.ReviewClient;

public final class InAppReviewManager {

	public final ReviewClient client;

	public InAppReviewManager(ReviewClient client) {
		this.client = client;
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
		return Tasks.forResult(null);
	}
}
