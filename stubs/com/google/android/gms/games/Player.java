// Stands in for Play Games v2's Player (not served).
package com.google.android.gms.games;

public final class Player {

	private final String displayName;

	Player(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
