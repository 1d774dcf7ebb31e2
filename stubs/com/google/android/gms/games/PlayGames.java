// Stands in for Play Games v2's PlayGames (play-services-games-v2, not served): hands out the four
// clients; achievements and leaderboards live in memory for the whole process.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

	static final AchievementsClient achievements = new AchievementsClient();
	static final LeaderboardsClient leaderboards = new LeaderboardsClient();

	public static GamesSignInClient getGamesSignInClient(Activity activity) {
		return new GamesSignInClient();
	}

	public static PlayersClient getPlayersClient(Activity activity) {
		return new PlayersClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity) {
		return achievements;
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
		return leaderboards;
	}
}
