package androidx.lifecycle;

import android.app.AlertDialog;

import androidx.fragment.app.HeldCompleteListener;

import com.calnozo.dodo.R;
import com.calnozo.dodo.StartupActivity;
import com.calnozo.dodo.score.PerformActivity;

import achievement.ParticleAnimator;
import achievement.ScoreRecord;
import app.compat.ResourceCompat;
import app.gameutil.LicenseChecker;
import app.gameutil.SoundEffect;
import app.solution.ui.DialogClickListener;
import app.timer.ActivityDialogClickListener;
import app.ui.LayoutSetupListener;

/**
 * The app's small tasks, told apart by kind, each run on its owner.
 */
public final class OwnerTask implements Runnable {

	public final int kind;
	public final Object b;

	public OwnerTask(int kind, Object owner) {
		this.kind = kind;
		b = owner;
	}

	@Override
	public void run() {
		switch (kind) {
		case 7: {
			// The fireworks are over: the board layer and the thread go, the orientation is free
			// again.
			ParticleAnimator animator = (ParticleAnimator) b;
			PerformActivity activity = animator.activity;

			activity.rootView.removeView(animator.boardView);
			activity.boardView = null;
			activity.animThread = null;
			activity.setRequestedOrientation(activity.requestedOrientation);
			break;
		}
		case 8: {
			// A second after the game's result is first shown: its sound, and for a new best score
			// the offer to submit it. Yes submits, No shows the leaderboard.
			PerformActivity activity = (PerformActivity) b;
			int rank = activity.newRank;

			activity.app.soundPlayer.play((rank == 0)? SoundEffect.TopScore: (rank > 0)? SoundEffect.HighScore: SoundEffect.NoHighScore);
			if(rank == 0 && activity.playGames != null && activity.gameOverResult.leaderboardId != null && !activity.isFinishing()) {
				ScoreRecord record = (ScoreRecord) ResourceCompat.getSerializableExtraCompat(activity.getIntent(), "com.calnozo.dodo.Solutions", ScoreRecord.class);
				AlertDialog.Builder ask = new AlertDialog.Builder(activity);

				ask.setTitle(null);
				ask.setMessage(activity.resources.getString(R.string.prptSubmitScore, activity.newScore));
				ask.setPositiveButton(R.string.yes, new DialogClickListener(1, new HeldCompleteListener(activity)));
				ask.setNegativeButton(R.string.no, new ActivityDialogClickListener(activity, record, 1));
				ask.show();
			}
			break;
		}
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
		case 1: {
			// The dodo on the start screen was held for 3 s: open the easter egg.
			final android.app.Activity menu = ((app.ui.ButtonTouchListener) b).activity;
			menu.startActivity(new android.content.Intent(menu, com.calnozo.dodo.eastegg.EasteggActivity.class));
			break;
		}
		case 3: {
			// A game has ended: keep a new best score, and go back to the demo unless the game
			// was cut short (the activity is closing or another game replaced it).
			final app.timer.GameTimer timer = (app.timer.GameTimer) b;
			final com.calnozo.dodo.eastegg.EasteggActivity egg = timer.activity;
			egg.saveScore(timer.mode, timer.caughtCount, false);
			if (timer.won && !egg.isFinishing()) {
				egg.startGame(app.timer.EasteggGameType.Demo);
			}
			break;
		}
		case 2: {
			// The licence check leaves the splash for the menu: the personificator when it is
			// installed, else the validator; when neither starts, it counts as the free version.
			LicenseChecker checker = ((StartupActivity) ((LayoutSetupListener) b).activity).achvController;
			long persVer = ResourceCompat.lookupLong(checker.activity, "com.calnozo.personificator");
			if (!(persVer >= 0 && checker.startPersService(persVer)) && !checker.startValidator())
				checker.updateLicenseView(null, 546, 0L);
			break;
		}
		}
	}
}
