/*
 * Makes a TextView revert edits that insert non-digit characters, by registering a
 * DigitsOnlyWatcher on it when apply runs.
 */
package app.gameutil;

import android.widget.TextView;

import app.util.AssetLoader;

public final class DigitWatcherAction extends AssetLoader {

	public final DigitsOnlyWatcher watcher;
	public final TextView view;

	public DigitWatcherAction(TextView view) {
		this.watcher = new DigitsOnlyWatcher();
		this.view = view;
	}

	@Override
	public final void apply() {
		view.addTextChangedListener(watcher);
	}

}
