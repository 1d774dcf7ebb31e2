// Stands in for Play Games v2's GamesSignInClient (not served): the player is always signed in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient {

	public Task<AuthenticationResult> isAuthenticated() {
		return Tasks.forResult(new AuthenticationResult(true));
	}

	public Task<AuthenticationResult> signIn() {
		return Tasks.forResult(new AuthenticationResult(true));
	}
}
