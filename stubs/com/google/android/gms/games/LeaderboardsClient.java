// Stands in for Play Games v2's LeaderboardsClient (not served): each leaderboard keeps the scores
// submitted to it in memory; the player's score is the last one submitted, ranked among them all
// (higher is better).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LeaderboardsClient {

	private final Map<String, List<Long>> scores = new HashMap<>();

	public synchronized Task<Void> submitScoreImmediate(String id, long score) {
		scores.computeIfAbsent(id, key -> new ArrayList<>()).add(score);
		return Tasks.forResult(null);
	}

	/** No score yet gives no entry; time span and collection make no difference here. */
	public synchronized Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String id, int timeSpan, int collection) {
		List<Long> board = scores.get(id);
		LeaderboardScore entry = null;
		if (board != null) {
			long own = board.get(board.size() - 1);
			long rank = 1;
			for (long score : board)
				if (score > own)
					rank++;
			entry = new LeaderboardScore(rank);
		}
		return Tasks.forResult(new AnnotatedData<>(entry, false));
	}

	/** The service's own screen does not exist here: the intent opens nothing. */
	public Task<Intent> getLeaderboardIntent(String id) {
		return Tasks.forResult(new Intent());
	}
}
