/*
 * Asks an external validator or personificator app, through a started service, to check this
 * install's license, then shows the result in the startup activity's menu. Each start method
 * encrypts the install id with CipherHelper and registers a SignInResultReceiver for the reply
 * broadcast under a permission. It then starts the service and unregisters the receiver again if
 * the start fails. serviceStarted is set under this object's lock on success. updateLicenseView
 * turns an expiry time or an error code into the label text and the menu visibility stored on the
 * activity.
 */
package app.gameutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.util.AssetLoader;

import com.calnozo.dodo.R;
import com.calnozo.dodo.StartupActivity;

public final class LicenseChecker {

	/**
	 * Key handed to CipherHelper for the validator request; the reply receiver gets the same
	 * CipherHelper instance.
	 */
	public static final byte[] validatorKey =
			{ 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '1' };

	/**
	 * persKey and persChars together build the CipherHelper for the personificator request and its
	 * reply.
	 */
	public static final byte[] persKey =
			{ 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '2' };

	public static final char[] persChars =
			{ 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };

	public final StartupActivity activity;
	public final String installId;
	public final Context appContext;
	public boolean serviceStarted;

	public LicenseChecker(StartupActivity activity) {
		this.activity = activity;
		installId = ResourceCompat.getAndroidId(activity);
		appContext = activity.getApplicationContext();
	}

	public final boolean startValidator() {
		String installId = this.installId;
		// Without an install id, no service is contacted. The label goes straight through the
		// licensed branch, with the current time as expiry, and the method reports success.
		if (installId == null || installId.length() <= 0) {
			updateLicenseView("", -1, System.currentTimeMillis());
			return true;
		}
		String entry;
		if (Compat.IS_QNX)
			entry = "com.calnozo.dodo.validatorbb";
		else
			entry = "com.calnozo.dodo.validator";
		// A negative result skips the whole request and the method returns false.
		long valVer = ResourceCompat.lookupLong(activity, entry);
		if (valVer >= 0) {
			Intent svc = new Intent();
			svc.setClassName(entry, "com.calnozo.dodo.validator.ValService");
			CipherHelper ciph = new CipherHelper(validatorKey, null);
			SignInResultReceiver receiver = new SignInResultReceiver(this, "com.calnozo.dodo.validator", ciph);
			try {
				svc.putExtra("com.calnozo.dodo.validator.bytes", ciph.encrypt(installId));
				Compat.registerReceiverCompat(appContext, receiver, new IntentFilter("com.calnozo.dodo.validator.BROADCAST"), "com.calnozo.dodo.ACCESS");
				Context context = activity.getApplicationContext();
				// Validators of version 6 or newer on API 26+ are started as foreground services,
				// and the others through startService. A null ComponentName means the service was
				// not started.
				ComponentName started2 = (valVer >= 6 && Build.VERSION.SDK_INT >= 26)
						? context.startForegroundService(svc) : context.startService(svc);
				if (started2 != null) {
					synchronized (this) {
						this.serviceStarted = true;
					}
					return true;
				}
			} catch (SecurityException e) {
				// A SecurityException falls through to unregistering the receiver and returning
				// false.
				e.printStackTrace();
			}
			appContext.unregisterReceiver(receiver);
		}
		return false;
	}

	public final boolean startPersService(long pVersion) {
		CipherHelper ciph = new CipherHelper(persKey, persChars);
		String appPackage = activity.getPackageName();
		byte[] encPackage = ciph.encrypt(appPackage + "|" + installId);
		String entry = "com.calnozo.personificator";
		Intent svc = new Intent().setClassName(entry, "com.calnozo.personificator.PersService");
		svc.putExtra("com.calnozo.personificator.package", encPackage);
		SignInResultReceiver receiver = new SignInResultReceiver(this, entry, ciph);
		IntentFilter pseudoFilter = new IntentFilter("com.calnozo.personificator.BROADCAST");
		Compat.registerReceiverCompat(appContext, receiver, pseudoFilter, "com.calnozo.pers.REPLY");
		Context context = activity.getApplicationContext();
		// Same rule as the validator, with version 2 as the threshold for a foreground start.
		ComponentName started2 = (pVersion >= 2 && Build.VERSION.SDK_INT >= 26)
				? context.startForegroundService(svc) : context.startService(svc);
		if (started2 != null) {
			synchronized (this) {
				this.serviceStarted = true;
			}
			return true;
		}
		appContext.unregisterReceiver(receiver);
		return false;
	}

	public final void updateLicenseView(final String licType, final int acceptErrorType, final long expires) {
		final Resources res = activity.getResources();
		TextView tv = (TextView) activity.findViewById(R.id.lictype);
		String lt;
		int m;
		int lid = 0;
		// An expiry of 0 means not licensed. Listed codes map to fixed strings, and any other code
		// is formatted into licAppTypeError. For example, 546 shows licFree and 999 shows
		// licAppTypeError filled with 999.
		if (expires == 0) {
			lt = null;
			switch (acceptErrorType) {
				case 291:
					lid = R.string.licNetError;
					break;
				case 546:
					lid = R.string.licFree;
					break;
				case 561:
					lid = R.string.licNotlic;
					break;
				case 1555:
					lid = R.string.licPersError;
					break;
				case 1811:
					lid = R.string.licValidError;
					break;
				default:
					lt = res.getString(R.string.licAppTypeError, acceptErrorType);
					break;
			}
			// The extra menu entry is visible only if some activity can open the store page for
			// the validator; otherwise it is hidden.
			if (activity.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.calnozo.dodo.validator")), PackageManager.MATCH_DEFAULT_ONLY) != null) {
				m = View.VISIBLE;
			} else {
				m = View.GONE;
			}
		} else {
			// A supplied license type wins. Without one, the text is licLicensed with the expiry
			// date formatted for the resource locale.
			if (licType != null && licType.length() > 0) {
				lt = licType;
			} else {
				lt = res.getString(R.string.licLicensed, AssetLoader.formatDate(Compat.getLocale(activity.getResources()), expires));
			}
			tv.setTextColor(ResourceCompat.getColorCompat(res, R.color.menuLicnsd));
			m = View.GONE;
		}
		// A fixed string id takes precedence over lt. If neither is set, the label keeps its
		// current text.
		if (lid != 0) {
			tv.setText(res.getString(lid));
		} else if (lt != null) {
			tv.setText(lt);
		}
		// The visibility is stored on the activity before showMenu, so the menu is drawn with it.
		activity.licenseVisibility = m;
		activity.showMenu();
	}

}
