package achievement;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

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
		ArrayList read = null;
		ObjectInputStream ois = null;
		try
			{
			ois = new ObjectInputStream(new GZIPInputStream(ctx.openFileInput(fileName)));
			read = (ArrayList) ois.readObject();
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
		boolean saved = false;
		ObjectOutputStream oos = null;
		try
			{
			oos = new ObjectOutputStream(new GZIPOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
			oos.writeObject(list);
			saved = true;
			}
		catch (IOException x)
			{
			x.printStackTrace();
			}
		finally
			{
			if (oos != null)
				try
					{
					oos.close();
					}
				catch (IOException x)
					{
					saved = false;
					}
			}
		return saved;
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
