package dialog;

import android.view.View;

/**
 * Told of the colour picked on a palette or gradient view.
 */
public interface OnColorChangeListener {

	void d(int colour, View source);
}
