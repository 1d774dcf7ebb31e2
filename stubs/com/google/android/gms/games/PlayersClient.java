// Stands in for Play Games v2's PlayersClient (not served): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {

	public Task<Player> getCurrentPlayer() {
		return Tasks.forResult(new Player("Player"));
	}
}
