/*
 * Holds one game result as a map from StatKey codes to values, and orders results by score. A
 * record is either wrapped around an existing map or built from a game session. Built from a
 * session, it takes the first player's score, outcome counts and solving time and serializes the
 * game settings into bytes. Typed getters read values back, with getInt and getLong treating a
 * missing key as 0.
 */
package achievement;

import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.dodo.ui.GameSession;
import app.rules.GameSettings;

public final class ScoreRecord implements Serializable, Comparable
{
	private static final long serialVersionUID = -637985499226435820L;
	
	/**
	 * The keys are StatKey codes, not the enum values themselves.
	 */
	public final Map values;
	  
	public ScoreRecord(Map src)
		{
		super();
		values = src;
		}
	public ScoreRecord(GameSession snapshot)
		{
		super();
		values  = new HashMap(StatKey.values().length);
		// Serialize tweaks into a byte array
		GameSettings	tweaks = snapshot.settings;
		boolean twksOk = false;
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try
			{
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			tweaks.writeTo(oos);
			twksOk = true;
			}
		catch (IOException x)
			{
			x.printStackTrace();
			}
		finally
			{
			if (oos != null)
				{
				try
					{
					oos.close();
					}
				catch (IOException x)
					{
					twksOk = false;
					}
				}
			// The settings bytes are stored only when both writing and closing succeeded;
			// otherwise the record has no tweaks entry and getTweaks returns null.
			if (twksOk)
				values.put(StatKey.Tweaks.code, baos.toByteArray());
			}
		setInt(StatKey.Version,   1);
		values.put(StatKey.Started.code,   snapshot.startedTime);
		values.put(StatKey.Saved.code,     System.currentTimeMillis());
		// Adds the play time so far to the time since the session started, minus pauses; for
		// example, 60000 + (130000 - 100000 - 5000) = 85000 ms.
		int value = snapshot.duration + (int) (SystemClock.uptimeMillis() - snapshot.startUptime -
					snapshot.pausedMillis);
		
		setInt(StatKey.Duration,    value);
		setInt(StatKey.Score,       snapshot.scores[0]);
		values.put(StatKey.OutcomeCounts.code, snapshot.outcomeCounts[0]);
		setInt(StatKey.SolvingTime, snapshot.playerTimes[0]);
		setInt(StatKey.SaveCount, snapshot.saveCount);
		}
	
	public final void setInt(StatKey id, int x)
		{	values.put(id.code, Integer.valueOf(x));	}
	
	public final Serializable getRaw(StatKey id)
		{	return (Serializable) values.get(id.code); }

	public final int getInt(StatKey id)
		{	Serializable val = (Serializable) values.get(id.code); return val == null ? 0 : ((Number) val).intValue();	}

	public final long getLong(StatKey id)
		{	Serializable val = getRaw(id); return val == null ? 0 : ((Number) val).longValue();	}

	/**
	 * A missing key reads as null.
	 */
	public final Number getNumber(StatKey id)
		{	return (Number) getRaw(id);	}

	public final GameSettings getTweaks()
		{
		GameSettings twks = null;
		// Returns null when the entry is missing or cannot be read back.
		byte[] serialized = (byte[]) values.get(StatKey.Tweaks.code);
		if (serialized != null)
			{
			ObjectInputStream ois = null;
			try
				{
				ois = new ObjectInputStream(new ByteArrayInputStream(serialized));
				GameSettings read = new GameSettings();
				read.readFrom(ois);
				twks = read;
				}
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
		return twks;
		}
	
	/**
	 * Compares by score, then by saved time
	 */
	@Override
	public final int compareTo(Object rc)
		{
		return compareRecords((ScoreRecord) rc);
		}
	/**
	 * Return 1 if this score is higher, -1 if lower; on equal scores the record saved earlier is the higher one
	 */
	public final int compareRecords (ScoreRecord thatScore)
		{
		// For example, a score of 50 against 40 gives 10, which is reduced to 1.
		int	result = getInt(StatKey.Score) - thatScore.getInt(StatKey.Score);
		if (result > 0)
			result = 1;
		else if (result < 0)
			result = -1;
		if (result == 0)
			{
			// The order is reversed here so the earlier saved time wins; equal scores saved at
			// 1000 and 2000 give 1 for the record saved at 1000.
			long	t = thatScore.getLong(StatKey.Saved) - getLong(StatKey.Saved);
			result = t > 0 ? 1 : (t < 0 ? -1 : 0);
			}
		return result;
		}
}
