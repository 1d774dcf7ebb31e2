package app.dodo.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * Allows control over the visibility of several GUI elements.
 */
public final class BoardVisibilityTask implements Runnable {
	public final int cellVisibility;
	public final int footerVisibility;
	public final int headerVisibility;
	public final int panelVisibility;
	public final GameHud owner;
	/**
	 * Each argument is a View visibility constant: VISIBLE, INVISIBLE or GONE.
	 */
	public BoardVisibilityTask(GameHud parent, int cell, int footer, int header, int panel) {
		cellVisibility = cell;
		footerVisibility = footer;
		headerVisibility = header;
		panelVisibility = panel;
		owner = parent;
	}
	@Override
	public final void run() {
		GameHud host = owner;
		host.clockText.setVisibility(headerVisibility);
		host.nextButton.setVisibility(footerVisibility);
		for (int i = 0, visibility = cellVisibility; i < host.game.playerCount; ++i) {
			host.thinkGroups[i].setVisibility(visibility);
		}
		final int cellVisibility = this.cellVisibility;
		ImageView view = host.slvProgressView;
		if (view != null) {
			// This view is never GONE. A GONE cell setting makes it INVISIBLE and any other value
			// makes it VISIBLE.
			view.setVisibility((cellVisibility == View.GONE)? View.INVISIBLE: View.VISIBLE);
		}
		int visibility = panelVisibility;
		// The menu and info buttons share the panel visibility.
		host.menuButton.setVisibility(visibility);
		host.infoButton.setVisibility(visibility);
	}
}
