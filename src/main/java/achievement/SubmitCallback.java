/*
 * Receives sign-in, score submission and error results for the performance screen, with the id
 * chosen at construction selecting the follow-up. After sign-in, id 0 only shows the player name,
 * while other ids also ask whether to sync achievements. A score result marks the first stored
 * record of the current filter as submitted, saves it, refreshes the screen and unlocks
 * achievements.
 */
package achievement;

import android.app.AlertDialog;
import android.widget.Toast;

import com.calnozo.dodo.R;
import com.calnozo.dodo.score.PerformActivity;

import app.gameutil.ErrorCallback;
import app.gameutil.ScoreCallback;
import app.gameutil.SignInCallback;
import dialog.StyledToast;

public final class SubmitCallback implements SignInCallback, ScoreCallback, ErrorCallback
{
	public final PerformActivity		activity;
	public final int actionId;

	public SubmitCallback(PerformActivity owner, int id)
		{
		actionId = id;
		activity = owner;
		}
	@Override
	public final void onError(Exception x)
	{
		PerformActivity a = activity;
	// Id 1 reports a failed submission and ids 2 to 5 a failed global fetch; any other id shows no
	// dialog.
	switch(actionId)
		{
		case 1		:
			a.playGames.showErrorDialog(R.string.ttlNotSubmitted, x, null, null);
			break;
		case 2		:
			a.playGames.showErrorDialog(R.string.ttlNoGlobal, x, null, null);
			break;
		case 3		:
			a.playGames.showErrorDialog(R.string.ttlNoGlobal, x, null, null);
			break;
		case 4		:
			a.playGames.showErrorDialog(R.string.ttlNoGlobal, x, null, null);
			break;
		case 5		:
			a.playGames.showErrorDialog(R.string.ttlNoGlobal,x, null, null);
			break;
		}
	}
	@Override
	public final void onPlayerName(String name)
	{
		PerformActivity a = activity;
	switch(actionId)
		{
		case 0		:
			a.showNewName(name);
			break;
		default		:
			a.showNewName(name);
			// Sign in success dialog - prompt to synchronize achievements
			AlertDialog.Builder ask = new AlertDialog.Builder(a);
			ask.setTitle(name);
			ask.setMessage(a.resources.getString(R.string.prptSynchAchiev));
			// Both buttons use the same listener with id 1: yes syncs achievements, and no opens
			// the global achievements view.
			ConfirmClickListener conf = new ConfirmClickListener(a, 1);
			ask.setPositiveButton(R.string.yes, conf);
			ask.setNegativeButton(R.string.no, conf);
			ask.show();
			break;
		}
	}
	@Override
	public final void onScore(long rank)
	{
		PerformActivity a = activity;
		int duration = Toast.LENGTH_LONG;
		String 	status = a.resources.getString(R.string.msgSubmitted);
		// A positive rank is a leaderboard place and adds a rank line, shown long. Otherwise the
		// plain message is shown short.
		if (rank > 0)
			status += "\n" + a.resources.getString(R.string.msgSubmitRank, rank);
		else
			duration = Toast.LENGTH_SHORT;
		StyledToast.createWithText(a, status, duration).show();

		ScoreStore store = new ScoreStore(a, a.scoreFilter);
		// The filtered store must hold at least one record; the first one is marked as submitted.
		ScoreRecord rec = (ScoreRecord) store.scores.get(0);
		rec.values.put(StatKey.Submitted.code, System.currentTimeMillis());
		store.save();
		a.achievements.notifyUnlocked(AchievementItem.Publisher);

		// Display submission results on screen
		a.setupFooter();
		a.updateScoreList(store);
		// Medallist needs a rank from 1 to 3.
		if ((rank > 0) && (rank <= 3))
			a.achievements.notifyUnlocked(AchievementItem.Medallist);
	}
}
