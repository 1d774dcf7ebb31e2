/*
 * Lists the keys of a score record, each with the short code used as its map key, a label string
 * resource and a format type of 1, 2 or 3.
 */
package achievement;

import com.calnozo.dodo.R;

/**
 * Keys of the values kept in a score record
 */
public enum StatKey
{
	/**
	 * A label of 0 marks a key with no label resource.
	 */
	Version  ("VR", 0,                     3),
	Score    ("SC", R.string.rdtScore,     3),
	Started  ("ST", R.string.rdtStrt,      1),
	Saved    ("SW", R.string.rdtSaved,     1),
	Submitted("SB", R.string.rdtSubm,      1),
	Tweaks   ("TW", R.string.rdtTwks,      3),
	SetCount ("SQ", R.string.rdtSetCnt,    3),
	ShuflCount("HC",R.string.rdtShuflCount,3),
	OutcomeCounts("OC", 0,					3),
	Duration("GD", R.string.rdtDuration,   2),
	SaveCount("VC", 0,                      3),
	SolvingTime("SD", R.string.rdtSolvTime,   2);
	
	public final String		code;
    public final int    type,
    					labelRes;
	
	private StatKey(String key, int strId, int fmt)
		{
		code = key;
		labelRes = strId;
		type = fmt;
		}
}
