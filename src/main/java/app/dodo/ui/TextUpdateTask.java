package app.dodo.ui;

import android.widget.TextView;

/**
 * GUI string updates
 */
public final class TextUpdateTask implements Runnable {
	public final TextView view;
	public final CharSequence text;
	public TextUpdateTask(TextView graphics, CharSequence value) {
		view = graphics;
		text = value;
	}
	@Override
	public final void run() {
		TextView view = this.view;
		CharSequence text = this.text;
		// A null text keeps the current text, but the view is still invalidated so it redraws.
		if (text != null) {
			view.setText(text);
		}
		view.invalidate();
	}
}
