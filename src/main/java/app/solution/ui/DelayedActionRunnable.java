package app.solution.ui;

import android.content.Context;
import android.widget.Toast;

import com.calnozo.dodo.game.SolutionActivity;

import dialog.StyledToast;

/**
 * Advances or closes the solution replay, or shows a toast, depending on its kind.
 */
public final class DelayedActionRunnable implements Runnable {
	public final int kind;
	public final Context context;
	public final int index;

	public DelayedActionRunnable(final Context context, final int index, final int kind) {
		this.kind = kind;
		this.context = context;
		this.index = index;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			SolutionActivity act = (SolutionActivity) context;
			// The puzzle index is captured when the action is scheduled. If the user navigated
			// since then, the action is dropped.
			if (act.puzzleIndex == index) {
				++act.puzzleIndex;
				SolutionActivity.resetBoard(act);
				SolutionActivity.playSolution(act);
			}
			break;
		}
		case 1: {
			SolutionActivity act = (SolutionActivity) context;
			if (act.puzzleIndex == index && !act.isFinishing()) {
				act.finishWithResult();
			}
			break;
		}
		// Context need not be a SolutionActivity for this kind.
		default: {
			// Here the index is a string resource id
			StyledToast.createWithResource(context, index, Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}
}
