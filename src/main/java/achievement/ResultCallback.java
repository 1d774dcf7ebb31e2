package achievement;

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

	/**
	 * Errors for id 0 are titled as login failures. All other ids are titled as submission
	 * failures.
	 */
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
	public final void onScore(long loc)
	{
		ResDetailsActivity a = activity;
			// Tone 1 is used only when a rank came back.
			int	tone = 0;
			String 	status = a.resources.getString(R.string.msgSubmitted);
			if (loc > 0)
				{
				status += "\n" + a.resources.getString(R.string.msgSubmitRank, loc);
				tone = 1;
				}
			StyledToast.createWithText(a, status, tone).show(); 
			ScoreStore store = new ScoreStore(a, a.scoreSet);
			long	now = System.currentTimeMillis();
			a.record.values.put(StatKey.Submitted.code, now);
			int trainIdx = a.trainingIndex;
			ScoreRecord rec = a.record;
			// The record is written back only when trainingIndex fits the reloaded store.
			// Otherwise the store is saved unchanged, and the new timestamp stays only in the
			// in-memory record.
			if ((trainIdx >= 0) && (trainIdx < store.scores.size()))
				store.scores.set(trainIdx, rec);
			store.save();
			AchievementStore ach = a.dodo.achievements;
			ach.notifyUnlocked(Achievement2.Publisher);
			a.exitOnBack = true;

			// Display submission results on screen
			a.fillList();
			// Ranks 1 to 3 also unlock Medallist.
			if ((loc > 0) && (loc <= 3))
				ach.notifyUnlocked(Achievement2.Medallist);
	} 
}
