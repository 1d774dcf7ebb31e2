package achievement;

import android.content.res.Resources;

import com.calnozo.dodo.R;

/**
 * Score series, one per game time limit, first with one pack, then with two packs: the ordinal is
 * the time-limit value, plus secondSeriesStart with two packs.
 */
public enum ScoreSet
{
	ShortOne (R.string.tlmShort, R.string.pkcntOne, "leaderboard_short_one_pack"),
	MediumOne(R.string.tlmAvg,   R.string.pkcntOne, "leaderboard_medium_one_pack"),
	LongOne  (R.string.tlmLong,  R.string.pkcntOne, "leaderboard_long_one_pack"),
	ShortTwo (R.string.tlmShort, R.string.pkcntTwo, "leaderboard_short_two_packs"),
	MediumTwo(R.string.tlmAvg,   R.string.pkcntTwo, "leaderboard_medium_two_packs"),
	LongTwo  (R.string.tlmLong,  R.string.pkcntTwo, "leaderboard_long_two_packs");

	public static final int	secondSeriesStart = 3;

	/**
	 * Play Games leaderboard; null would mean none
	 */
	public final String	leaderboardId;
	private final int	timeRes,
						packRes;

	private ScoreSet(int time, int packs, String board)
		{
		timeRes = time;
		packRes = packs;
		leaderboardId = board;
		}

	public final String title(Resources res)
		{	return res.getString(R.string.scoreSetTitle, res.getString(timeRes), res.getString(packRes));	}

	public final String summaryFileName()
		{	return "Summary" + name() + ".dat";	}

	public final String scoreFileName()
		{	return "Scores" + name() + ".dat";	}
}
