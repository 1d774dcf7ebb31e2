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
	/**
	 * The kind decides which widget the listener serves and what type the view tag holds.
	 */
	public final int kind;
	public final SolutionActivity activity;

	public SolutionClickListener(final SolutionActivity act, final int mode) {
		kind = mode;
		activity = act;
	}

	@Override
	public final void onClick(final View view) {
		final SolutionActivity act = activity; //local var
		switch (kind) {
		case 4: {
			final int k = (int) ((Integer) view.getTag());
			final ImageView card = (ImageView) view;
			// The tag packs the slot as row * 4 + column. For example, tag 9 gives row 2, column
			// 1.
			int r = k >> 2;
			int c = k & 3;
			Runnable task = new BoardUpdateTask(this, r, c, card);
			act.taskThread.post(task);
			break;
		}
		case 0: {
			final int k = (int) ((Integer) view.getTag());
			final ImageView card = (ImageView) view;
			UiTask task = new UiTask(this, k, card, 2);
			act.taskThread.post(task);
			break;
		}
		case 3: {
			final Node num = (Node) view.getTag();
			// When long press is enabled, a tap turns a card that a long press set to ELEVEN back
			// to ONE.
			if (act.longPressEnabled && num instanceof CardNode && ((CardNode) num).value.equals(CardNode.ELEVEN)) {
				num.value = CardNode.ONE;
			}
			final ImageView card = (ImageView) view;
			Runnable op = new PuzzleActionRunnable(this, num, card, 1);
			act.taskThread.post(op);
			break;
		}
		case 1: {
			int next = 0;
			switch (view.getId()) {
			case R.id.back:
				// Navigation stays within 0 to puzzleCount - 1. At either end the click does
				// nothing.
				if (act.puzzleIndex > 0) {
					next = -1;
				}
				break;
			case R.id.next:
				if (act.puzzleIndex < act.puzzleCount-1) {
					next = 1;
				}
				break;
			}
			if (next != 0) {
				act.puzzleIndex += next;
				// The pending worker and all queued tasks are dropped so nothing scheduled for the
				// previous puzzle runs on the new one.
				if (act.worker != null) {
					act.worker.interrupt();
					act.worker = null;
				}
				UiTaskThread tasks = act.taskThread;
				synchronized (tasks.queue) {
					tasks.queue.clear();
				}
				act.clearFloatingView();
				act.taskThread.post(act.layoutListener);
				SolutionActivity.playSolution(act);
			}
			break;
		}
		case 2: {
			int[] ids = SolutionActivity.tableauIds;
			act.clearFloatingView();
			break;
		}
		default: {
			int[] ids = SolutionActivity.tableauIds;
			act.clearFloatingView();
			int k = (int) ((Integer) view.getTag());
			final ImageView card = (ImageView) view;
			UiTask task = new UiTask(this, k, card, 5);
			act.taskThread.post(task);
			break;
		}
		}
	}
}
