/*
 * Routes clicks by kind. A slot click queues a BoardUpdateTask that clears the slot, and a card
 * click queues a PuzzleActionRunnable. The back and next buttons switch the replayed puzzle, and
 * the remaining kinds clear the floating view or queue a UiTask. Work that changes the board is
 * posted to the activity's task thread rather than done inside the click.
 */
package app.solution.ui;

import android.view.View;
import android.widget.ImageView;

import com.calnozo.dodo.R;
import com.calnozo.dodo.game.SolutionActivity;

import expr.CardNode;
import expr.Node;
import app.gameutil.UiTaskThread;
import app.timer.UiTask;

/**
 * A {@link View.OnClickListener} for the cards, slots and navigation buttons of a {@link SolutionActivity}.
 */
public final class SolutionClickListener implements View.OnClickListener {
	public final int kind;
	public final SolutionActivity activity;

	public SolutionClickListener(final SolutionActivity activity, final int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		switch (kind) {
		case 4: {
			final int tag = (Integer) view.getTag();
			final ImageView card = (ImageView) view;
			// The tag packs row times 4 plus column, e.g. tag 9 gives row 2 and column 1.
			int row = tag >> 2;
			int column = tag & 3;
			activity.taskThread.post(new BoardUpdateTask(this, row, column, card));
			break;
		}
		case 0: {
			final int tag = (Integer) view.getTag();
			final ImageView card = (ImageView) view;
			activity.taskThread.post(new UiTask(this, tag, card, 2));
			break;
		}
		case 3: {
			final Node node = (Node) view.getTag();
			// Turns the ELEVEN set by a long press back into ONE, but only while longPressEnabled
			// is on.
			if (activity.longPressEnabled && node instanceof CardNode && ((CardNode) node).value.equals(CardNode.ELEVEN)) {
				node.value = CardNode.ONE;
			}
			final ImageView card = (ImageView) view;
			activity.taskThread.post(new PuzzleActionRunnable(this, node, card, 1));
			break;
		}
		case 1: {
			int next = 0;
			switch (view.getId()) {
			case R.id.back:
				if (activity.puzzleIndex > 0) {
					next = -1;
				}
				break;
			case R.id.next:
				if (activity.puzzleIndex < activity.puzzleCount-1) {
					next = 1;
				}
				break;
			}
			// On a move, the delayed worker is interrupted and the queue is cleared under its own
			// lock before the new layout and replay are posted, so queued steps of the old puzzle
			// are dropped.
			if (next != 0) {
				activity.puzzleIndex += next;
				if (activity.worker != null) {
					activity.worker.interrupt();
					activity.worker = null;
				}
				UiTaskThread tasks = activity.taskThread;
				synchronized (tasks.queue) {
					tasks.queue.clear();
				}
				activity.clearFloatingView();
				activity.taskThread.post(activity.layoutListener);
				SolutionActivity.playSolution(activity);
			}
			break;
		}
		case 2: {
			activity.clearFloatingView();
			break;
		}
		default: {
			activity.clearFloatingView();
			int tag = (Integer) view.getTag();
			final ImageView card = (ImageView) view;
			activity.taskThread.post(new UiTask(this, tag, card, 5));
			break;
		}
		}
	}
}
