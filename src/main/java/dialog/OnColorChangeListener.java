package dialog;

import android.view.View;

/**
 * Told of the colour picked on a palette or gradient view.
 */
public interface OnColorChangeListener {

	void onColorChanged(int colour, View source);
}
