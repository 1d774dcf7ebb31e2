/*
 * Receives sign-in and score submission results for the result details screen. Once the player is
 * signed in, the shown record's score is sent to its set's leaderboard. On success the record is
 * stamped as submitted, saved, and achievements are unlocked. Errors open a dialog whose title
 * depends on the id: 0 for sign-in, anything else for submission.
 */
package achievement;

import android.widget.Toast;

import com.calnozo.dodo.R;
import com.calnozo.dodo.score.ResDetailsActivity;

import app.gameutil.PlayGamesHelper;
import app.gameutil.ScoreCallback;
import app.gameutil.ScoreSubmitThread;
import app.gameutil.SignInCallback;
import dialog.StyledToast;

public final class ResultCallback implements SignInCallback, ScoreCallback
{
	public final ResDetailsActivity	activity;
	public final int actionId;

	public ResultCallback(ResDetailsActivity owner, int id)
		{
		actionId = id;
		activity = owner;
		}
	@Override
	public final void onError(Exception x)
	{
		ResDetailsActivity a = activity;
	switch(actionId)
		{
		case 0		:
			a.helper.showErrorDialog(R.string.ttlLogInFail, x, null, null);
			break;
		default		:
			a.helper.showErrorDialog(R.string.ttlNotSubmitted, x, null, null);
			break;
		}
	}
	@Override
	public final void onPlayerName(String name)
	{
		ResDetailsActivity a = activity;
		PlayGamesHelper ph = a.helper;
		// After sign-in, this record's score is submitted to the mode's leaderboard, on a
		// separate thread.
		new ScoreSubmitThread(ph, a.scoreSet.leaderboardId, a.record.getInt(StatKey.Score), a.optionClick).start();
	}
	@Override
	public final void onScore(long rank)
	{
		ResDetailsActivity a = activity;
			// The long duration is used only when a rank came back.
			int	duration = Toast.LENGTH_SHORT;
			String 	status = a.resources.getString(R.string.msgSubmitted);
			if (rank > 0)
				{
				status += "\n" + a.resources.getString(R.string.msgSubmitRank, rank);
				duration = Toast.LENGTH_LONG;
				}
			StyledToast.createWithText(a, status, duration).show(); 
			ScoreStore store = new ScoreStore(a, a.scoreSet);
			a.record.values.put(StatKey.Submitted.code, System.currentTimeMillis());
			int trainIdx = a.trainingIndex;
			// trainingIndex is checked against the reloaded store, so only a valid position is
			// overwritten; the store is saved either way.
			if ((trainIdx >= 0) && (trainIdx < store.scores.size()))
				store.scores.set(trainIdx, a.record);
			store.save();
			AchievementStore ach = a.dodo.achievements;
			ach.notifyUnlocked(AchievementItem.Publisher);
			a.exitOnBack = true;

			// Display submission results on screen
			a.fillList();
			// Only ranks 1 to 3 unlock Medallist; for example, rank 2 does, while rank 0 and rank
			// 4 do not.
			if ((rank > 0) && (rank <= 3))
				ach.notifyUnlocked(AchievementItem.Medallist);
	} 
}
