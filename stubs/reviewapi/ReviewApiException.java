// Stands in for the review service's error inside com.google.android.play:review, which GameFlow's
// review stage inlines: a failed review request with its status.
package reviewapi;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class ReviewApiException extends ApiException {

	public ReviewApiException(Status status) {
		super(status);
	}
}
