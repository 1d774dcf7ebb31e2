package androidx.lifecycle;

import android.util.Log;

import java.util.Locale;

/**
 * The app's small listeners, told apart by kind, each on its owner; with a tag as owner it is
 * also the review service's logger.
 */
public final class b_2 {

	public final int a;
	public final Object b;

	public b_2(int kind, Object owner) {
		a = kind;
		b = owner;
	}

	/** Logs an info line under PlayCore, tagged with b. */
	public void e(String format, Object... args) {
		if (Log.isLoggable("PlayCore", Log.INFO))
			Log.i("PlayCore", f((String) b, format, args));
	}

	/** The line a PlayCore log gets: the tag, then the message formatted with args. */
	public static String f(String tag, String format, Object[] args) {
		return tag + " : " + (args.length > 0 ? String.format(Locale.US, format, args) : format);
	}
}
