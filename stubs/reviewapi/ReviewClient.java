// Stands in for the review service's client inside com.google.android.play:review, which GameFlow's
// review stage inlines: it reaches the service through a connector, and has none when the store app
// (com.android.vending) is not installed.
package reviewapi;

import android.content.Context;
import android.content.pm.PackageManager;

import playservice.ServiceConnector;

public final class ReviewClient {

	public static final androidx.lifecycle.OwnerListener logger = new androidx.lifecycle.OwnerListener(0, "ReviewService");

	public final Context context;
	public final String packageName;
	public final ServiceConnector connector;

	public ReviewClient(Context context) {
		this.context = context;
		packageName = context.getPackageName();
		ServiceConnector found = null;
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			found = new ServiceConnector(logger);
		} catch (PackageManager.NameNotFoundException e) {
			// no store app, no connector
		}
		connector = found;
	}
}
