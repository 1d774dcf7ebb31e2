/*
 * Sets a TextView's text and redraws it, as a deferred UI task.
 */
package app.dodo.ui;

import android.widget.TextView;

/**
 * GUI string updates
 */
public final class TextUpdateTask implements Runnable {
	public final TextView view;
	public final CharSequence text;
	public TextUpdateTask(TextView view, CharSequence text) {
		this.view = view;
		this.text = text;
	}
	@Override
	public final void run() {
		TextView view = this.view;
		CharSequence text = this.text;
		// Null text keeps the current text but still forces a redraw.
		if (text != null) {
			view.setText(text);
		}
		view.invalidate();
	}
}
