/*
 * Switches a TextView to a numeric input type when apply runs.
 */
package app.gameutil;

import android.text.InputType;
import android.widget.TextView;

import app.util.AssetLoader;

public final class NumericInputAction extends AssetLoader {

	public final TextView view;

	public NumericInputAction(TextView view) {
		this.view = view;
	}

	@Override
	public final void apply() {
		view.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

}
