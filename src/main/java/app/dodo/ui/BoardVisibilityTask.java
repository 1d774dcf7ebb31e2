package app.dodo.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * Allows control over the visibility of several GUI elements.
 */
public final class BoardVisibilityTask implements Runnable {
	public final int thinkVisibility;
	public final int nextVisibility;
	public final int clockVisibility;
	public final int menuVisibility;
	public final GameHud owner;
	/**
	 * Each argument is a View visibility constant: VISIBLE, INVISIBLE or GONE.
	 */
	public BoardVisibilityTask(GameHud parent, int think, int next, int clock, int menu) {
		thinkVisibility = think;
		nextVisibility = next;
		clockVisibility = clock;
		menuVisibility = menu;
		owner = parent;
	}
	@Override
	public final void run() {
		GameHud host = owner;
		host.clockText.setVisibility(clockVisibility);
		host.nextButton.setVisibility(nextVisibility);
		for (int i = 0, visibility = thinkVisibility; i < host.game.playerCount; ++i) {
			host.thinkGroups[i].setVisibility(visibility);
		}
		final int thinkVisibility = this.thinkVisibility;
		ImageView view = host.slvProgressView;
		if (view != null) {
			// This view is never GONE. A GONE thinkVisibility makes it INVISIBLE and any other value
			// makes it VISIBLE.
			view.setVisibility((thinkVisibility == View.GONE)? View.INVISIBLE: View.VISIBLE);
		}
		int visibility = menuVisibility;
		// The menu and info buttons share the menu visibility.
		host.menuButton.setVisibility(visibility);
		host.infoButton.setVisibility(visibility);
	}
}
