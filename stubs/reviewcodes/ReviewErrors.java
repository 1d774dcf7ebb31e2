// Stands in for the review service's table of error codes inside com.google.android.play:review,
// which GameFlow's review stage inlines: the text of each code and its anchor on the ReviewErrorCode
// reference page.
package reviewcodes;

import java.util.HashMap;

public final class ReviewErrors {

	public static final HashMap<Integer, String> messages = new HashMap<>();
	public static final HashMap<Integer, String> anchors = new HashMap<>();

	static {
		messages.put(-1, "The Play Store app is not installed or is not the official version.");
		anchors.put(-1, "PLAY_STORE_NOT_FOUND");
	}
}
