package achievement;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.calnozo.dodo.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Progress of every achievement, kept in a file of the app. An achievement with no progress yet
 * has no entry. Each successful save broadcasts ACHV_MODIFIED, so the start screen refreshes its
 * icons.
 */
public final class AchievementStore
{
	private static final String	FILE_NAME = "Achievements.dat";

	/**
	 * Number of listed achievements (those with a key)
	 */
	public static int	count;
	static
		{
		for (AchievementItem a : AchievementItem.values())
			if (a.key != null)
				++count;
		}

	private final Context	context;
	// Keyed by the achievement's name
	private final HashMap	progress;

	/**
	 * A missing or unreadable file starts with no progress
	 */
	public AchievementStore(Context ctx)
		{
		super();
		context = ctx;
		HashMap read = (HashMap) readFile(ctx, FILE_NAME);
		progress = (read == null) ? new HashMap() : read;
		}

	/**
	 * Returns null while the achievement has no progress
	 */
	public final synchronized Progress getProgress(AchievementItem a)
		{	return (Progress) progress.get(a.name());	}

	public final synchronized Progress getOrCreate(AchievementItem a)
		{
		Progress p = getProgress(a);
		if (p == null)
			{
			p = new Progress();
			p.fresh = true;
			progress.put(a.name(), p);
			}
		return p;
		}

	/**
	 * Adds amount steps, up to the goal. Returns 0 when nothing changed (amount not positive or
	 * goal already reached), 3 when the goal is reached now, 2 when the progress passes half the
	 * goal now, else 1. The caller saves.
	 */
	public final synchronized int addProgress(AchievementItem a, int amount)
		{
		Progress p = getOrCreate(a);
		int goal = a.goal, before = p.count;
		if (amount <= 0 || before >= goal)
			return 0;
		int now = (int) Math.min((long) before + amount, goal);
		p.count = now;
		p.active = true;
		if (now >= goal)
			{
			p.unlockTime = System.currentTimeMillis();
			return 3;
			}
		return (before * 2L < goal && now * 2L >= goal) ? 2 : 1;
		}

	/**
	 * Reaches the goal at once and saves
	 */
	public final synchronized void unlock(AchievementItem a)
		{
		if (addProgress(a, a.goal) > 0)
			save();
		}

	/**
	 * As unlock, and a new unlock is told in a toast, for achievements without a banner
	 */
	public final synchronized void notifyUnlocked(AchievementItem a)
		{
		if (addProgress(a, a.goal) >= 3 && save())
			Toast.makeText(context, newAchievementMessage(a), Toast.LENGTH_LONG).show();
		}

	public final StringBuilder newAchievementMessage(AchievementItem a)
		{
		Resources res = context.getResources();
		StringBuilder s = new StringBuilder(res.getString(a.contra ? R.string.ttlAchContra : R.string.ttlAchieve));
		s.append(": ").append(res.getString(a.titleRes));
		return s;
		}

	public final synchronized boolean save()
		{
		boolean saved = writeFile(context, FILE_NAME, progress);
		if (saved)
			context.sendBroadcast(new Intent("com.calnozo.dodo.action.ACHV_MODIFIED"));
		return saved;
		}

	/**
	 * The object kept gzipped in a file of the app; null when the file is missing or unreadable
	 */
	static Object readFile(Context ctx, String name)
		{
		ObjectInputStream ois = null;
		try
			{
			ois = new ObjectInputStream(new GZIPInputStream(ctx.openFileInput(name)));
			return ois.readObject();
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
		return null;
		}

	static boolean writeFile(Context ctx, String name, Object data)
		{
		boolean saved = false;
		ObjectOutputStream oos = null;
		try
			{
			oos = new ObjectOutputStream(new GZIPOutputStream(ctx.openFileOutput(name, Context.MODE_PRIVATE)));
			oos.writeObject(data);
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
}
