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
		case 1: {
			// The dodo on the start screen was held for 3 s: open the easter egg.
			final android.app.Activity st = ((app.ui.ButtonTouchListener) b).activity;
			st.startActivity(new android.content.Intent(st, com.calnozo.dodo.eastegg.EasteggActivity.class));
			break;
		}
		case 3: {
			// A game has ended: keep a new best score, and go back to the demo unless the game
			// was cut short (the activity is closing or another game replaced it).
			final app.timer.GameTimer gt = (app.timer.GameTimer) b;
			final com.calnozo.dodo.eastegg.EasteggActivity ea = gt.activity;
			ea.saveScore(gt.mode, gt.caughtCount, false);
			if (gt.won && !ea.isFinishing()) {
				ea.startGame(app.timer.EasteggGameType.Demo);
			}
			break;
		}
		}
	}
}
