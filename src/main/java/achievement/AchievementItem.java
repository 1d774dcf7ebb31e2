package achievement;

import com.calnozo.dodo.R;

/**
 * The achievements of the game. Progress counts up to goal; AchievementStore keeps it.
 */
public enum AchievementItem
{
	/**
	 * key is null for an entry that is never listed (ReadPages only keeps the read pages for
	 * Reader). gameId is the Play Games achievement id. textRes 0 means no banner. mask is the set
	 * of flag bits that completes the entry.
	 */
	Enthus     ("EN", "achievement_enthusiast", 25,     R.drawable.ach_enthus,      R.string.achTtlEnthus,      0,                         R.string.achDscEnthus,      false, 0),
	Expoler    ("EX", "achievement_explorer",   1,      R.drawable.ach_explorer,    R.string.achTtlExplorer,    0,                         R.string.achDscExplorer,    false, 0),
	Genius     ("GN", "achievement_genius",     100000, R.drawable.ach_genius,      R.string.achTtlGenius,      0,                         R.string.achDscGenius,      false, 0),
	Dazzler    ("DZ", "achievement_dazzler",    1,      R.drawable.ach_dazzler,     R.string.achTtlDazzler,     0,                         R.string.achDscDazzler,     false, 0),
	Expert     ("XP", "achievement_expert",     1,      R.drawable.ach_expert,      R.string.achTtlExpert,      0,                         R.string.achDscExpert,      false, 0),
	Chall      ("CH", "achievement_challenger", 1,      R.drawable.ach_chall,       R.string.achTtlChall,       0,                         R.string.achDscChall,       false, 0),
	Complicator("CM", "achievement_complicator",1,      R.drawable.ach_complicator, R.string.achTtlComplicator, R.string.achTxtComplicator, R.string.achDscComplicator, false, 0),
	Sparkler   ("SP", "achievement_sparkler",   1,      R.drawable.ach_sparkler,    R.string.achTtlSparkler,    R.string.achTxtSparkler,   R.string.achDscSparkler,    false, 0),
	Optimist   ("OP", "achievement_optimist",   1,      R.drawable.ach_optimist,    R.string.achTtlOptimist,    R.string.achTxtOptimist,   R.string.achDscOptimist,    true,  0),
	Innovator  ("IN", "achievement_innovator",  1,      R.drawable.ach_innovator,   R.string.achTtlInnovator,   0,                         R.string.achDscInnovator,   false, 0),
	MusFan     ("MF", "achievement_music_fan",  1,      R.drawable.ach_musfan,      R.string.achTtlMusFan,      0,                         R.string.achDscMusFan,      false, 0),
	Reader     ("RD", "achievement_reader",     1,      R.drawable.ach_reader,      R.string.achTtlReader,      0,                         R.string.achDscReader,      false, 0),
	// One bit per info page, four pages
	ReadPages  (null, null,                     1,      R.drawable.ach_reader,      R.string.achTtlReader,      0,                         R.string.achDscReader,      false, 0xF),
	Publisher  ("PB", "achievement_publisher",  1,      R.drawable.ach_publisher,   R.string.achTtlPublisher,   0,                         R.string.achDscPublisher,   false, 0),
	Medallist  ("MD", "achievement_medallist",  1,      R.drawable.ach_medallist,   R.string.achTtlMedallist,   0,                         R.string.achDscMedallist,   false, 0);

	public final String		key,
							gameId;
	public final int		goal,
							iconRes,
							titleRes,
							textRes,
							descRes,
							mask;
	/**
	 * An anti-achievement: its banner has its own title and colour
	 */
	public final boolean	contra;

	private AchievementItem(String code, String playId, int steps, int icon, int title, int text, int descr, boolean contra, int bits)
		{
		key = code;
		gameId = playId;
		goal = steps;
		iconRes = icon;
		titleRes = title;
		textRes = text;
		descRes = descr;
		this.contra = contra;
		mask = bits;
		}
}
