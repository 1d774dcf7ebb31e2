// Stands in for Play Games v2's LeaderboardVariant (not served): which scores a load ranks among.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {

	public static final int TIME_SPAN_ALL_TIME = 2;
	public static final int COLLECTION_PUBLIC = 0;
}
