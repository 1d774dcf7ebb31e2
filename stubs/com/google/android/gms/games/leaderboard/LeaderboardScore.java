// Stands in for Play Games v2's LeaderboardScore (not served): the player's entry on a leaderboard.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {

	private final long rank;

	public LeaderboardScore(long rank) {
		this.rank = rank;
	}

	public long getRank() {
		return rank;
	}
}
