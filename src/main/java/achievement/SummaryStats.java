package achievement;

import android.content.Context;

import com.calnozo.dodo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import app.gameutil.CipherHelper;
import app.option.LongOption;
import app.option.Option;
import app.option.RangeOption;

/**
 * Totals of the games of one score set. PerformActivity writes the set's summary file as
 * GZIP(cipher(short 0, int 0, int 0, map of option name to value)); load reads it back.
 */
public final class SummaryStats
{
	private static final byte[]	cipherKey = "SMRY_SALT_PLACEHOLDER".getBytes();

	public final Context		context;
	public final CipherHelper	codec;
	public File					storeFile;
	public final RangeOption	games,
								solved,
								notSolved,
								skipped,
								lastScore;
	public final LongOption		totalTime;
	// Derived by recompute
	private final RangeOption	bestScore;
	private final LongOption	avgTime;
	public final Option[]		options;

	public SummaryStats(Context ctx)
		{
		super();
		context = ctx;
		codec = new CipherHelper(cipherKey, null);
		games     = new RangeOption("GM", R.string.smGames,     -1, 0, 0, Integer.MAX_VALUE);
		solved    = new RangeOption("SV", R.string.rdtSolved,   -1, 0, 0, Integer.MAX_VALUE);
		notSolved = new RangeOption("NS", R.string.rdtNotSlv,   -1, 0, 0, Integer.MAX_VALUE);
		skipped   = new RangeOption("SK", R.string.rdtSkipped,  -1, 0, 0, Integer.MAX_VALUE);
		lastScore = new RangeOption("LS", R.string.smLastScore, -1, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		bestScore = new RangeOption("BS", R.string.smBestScore, -1, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		totalTime = new LongOption("TT", R.string.rdtSolvTime);
		avgTime   = new LongOption("AT", R.string.smAvgTime);
		options = new Option[] {games, solved, notSolved, skipped, lastScore, bestScore, totalTime, avgTime};
		}

	/**
	 * Resets every value, then reads the set's file if there is one
	 */
	public final synchronized void load(ScoreSet set)
		{
		storeFile = new File(context.getFilesDir(), set.summaryFileName());
		for (Option option : options)
			option.value = option.defaultValue;
		ObjectInputStream ois = null;
		try
			{
			ois = new ObjectInputStream(new GZIPInputStream(codec.decryptStream(context.openFileInput(storeFile.getName()))));
			ois.readShort();
			ois.readInt();
			ois.readInt();
			Map map = (Map) ois.readObject();
			for (Option option : options)
				{
				Object value = map.get(option.name);
				if (value != null)
					option.setValue((Serializable) value);
				}
			}
		catch (FileNotFoundException x)	{}
		catch (Exception x)
			{
			x.printStackTrace();
			}
		finally
			{
			if (ois != null)
				try
					{
					ois.close();
					}
				catch (IOException x)	{}
			}
		}

	/**
	 * Updates the best score with the last one and the average time per solved deal
	 */
	public final void recompute()
		{
		int score = lastScore.getValue();
		if (games.getValue() <= 1 || score > bestScore.getValue())
			bestScore.setIntValue(score);
		int count = solved.getValue();
		avgTime.setValue(count > 0 ? totalTime.getLongValue() / count : 0L);
		}

	/**
	 * The score sets that have a summary file
	 */
	public static ArrayList findSavedSets(Context ctx)
		{
		ArrayList sets = new ArrayList();
		File dir = ctx.getFilesDir();
		for (ScoreSet set : ScoreSet.values())
			if (new File(dir, set.summaryFileName()).exists())
				sets.add(set);
		return sets;
		}
}
