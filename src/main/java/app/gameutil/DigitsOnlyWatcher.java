/*
 * Rejects edits that insert non-digits. beforeTextChanged saves the old text, onTextChanged checks
 * the inserted characters, and afterTextChanged puts the saved text back if any check failed.
 */
package app.gameutil;

import android.text.Editable;
import android.text.TextWatcher;

public final class DigitsOnlyWatcher implements TextWatcher {

	public String previousText;
	public boolean digitsOnly;

	public DigitsOnlyWatcher() {
		this.previousText = null;
		digitsOnly = true;
	}

	public final void afterTextChanged(Editable s) {
		if (!digitsOnly) {
			s.replace(0, s.length(), previousText);
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousText = s.toString();
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		digitsOnly = true;
		// Only the count inserted characters are checked, so a pure deletion (count 0) always
		// passes.
		for (int i = 0; i < count; i++) {
			if (!Character.isDigit(s.charAt(start + i))) {
				digitsOnly = false;
				break;
			}
		}
	}

}
