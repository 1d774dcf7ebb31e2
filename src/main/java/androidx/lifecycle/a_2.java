package androidx.lifecycle;

/**
 * The app's small tasks, told apart by kind, each run on its owner.
 */
public final class a_2 implements Runnable {

	public final int a;
	public final Object b;

	public a_2(int kind, Object owner) {
		a = kind;
		b = owner;
	}

	@Override
	public void run() {
		switch (a) {
		case 4: {
			// the solutions were shown for their time: close the screen
			com.calnozo.dodo.game.SolExpActivity act = (com.calnozo.dodo.game.SolExpActivity) b;
			if (!act.isFinishing())
				act.finish();
			break;
		}
		case 6: {
			// Watchdog of a card or operator move: when onAnimationEnd has not come (and
			// interrupted this thread) in time, the move is completed on the UI thread, unless
			// the floating view has meanwhile gone or belongs to another move.
			app.solution.ui.SolutionAnimationListener listener = (app.solution.ui.SolutionAnimationListener) b;
			com.calnozo.dodo.game.SolutionActivity act = listener.activity;
			if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
				try {
					Thread.sleep(act.animDuration + 500);
				} catch (InterruptedException e) {
					break;
				}
				act.runOnUiThread(this);
			} else if (act.floatingView != null && act.floatingView.getTag() == listener) {
				listener.onAnimationEnd(null);
			}
			break;
		}
		}
	}
}
