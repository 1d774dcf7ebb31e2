package achievement;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The best records of one score set, best first, in the set's score file
 */
public final class ScoreStore
{
	private static final int	MAX_RECORDS = 10;

	private final Context	context;
	private final String	fileName;
	public ArrayList		scores;

	/**
	 * A missing or unreadable file gives an empty list
	 */
	public ScoreStore(Context ctx, ScoreSet set)
		{
		super();
		context = ctx;
		fileName = set.scoreFileName();
		ArrayList read = (ArrayList) AchievementStore.readFile(ctx, fileName);
		scores = (read == null) ? new ArrayList() : read;
		}

	/**
	 * Sorts the records best first and keeps the best MAX_RECORDS. An empty list removes the file.
	 */
	public final boolean save()
		{
		ArrayList list = scores;
		Collections.sort(list, Collections.reverseOrder());
		while (list.size() > MAX_RECORDS)
			list.remove(list.size() - 1);
		if (list.isEmpty())
			{
			context.deleteFile(fileName);
			return true;
			}
		return AchievementStore.writeFile(context, fileName, list);
		}

	/**
	 * The score sets that have a score file
	 */
	public static ArrayList findSavedSets(Context ctx)
		{
		ArrayList sets = new ArrayList();
		File dir = ctx.getFilesDir();
		for (ScoreSet set : ScoreSet.values())
			if (new File(dir, set.scoreFileName()).exists())
				sets.add(set);
		return sets;
		}
}
