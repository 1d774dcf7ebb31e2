package achievement;

import java.io.Serializable;

/**
 * Local progress of one achievement, as AchievementStore keeps it
 */
public final class Progress implements Serializable
{
	private static final long serialVersionUID = 4381274209874523201L;

	/**
	 * count is the steps reached, at most the goal. flags holds bits of the achievement's mask.
	 * unlockTime is 0 while the goal is not reached.
	 */
	public int		count,
					flags;
	public long		unlockTime;
	/**
	 * active: local progress not sent to Play Games yet. fresh: made here and never merged with
	 * Play Games.
	 */
	public boolean	active,
					fresh;
}
