// Stands in for Play Games v2's Achievement (not served): one achievement of the player. A type
// other than TYPE_INCREMENTAL is a one-step achievement.
package com.google.android.gms.games.achievement;

public final class Achievement {

	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	/** Shown to the player but not unlocked yet. */
	static final int STATE_REVEALED = 1;

	private final String id;
	private final int type, totalSteps;
	private int currentSteps, state = STATE_REVEALED;
	private long lastUpdated;

	public Achievement(String id, int type, int totalSteps) {
		this.id = id;
		this.type = type;
		this.totalSteps = type == TYPE_INCREMENTAL ? totalSteps : 1;
	}

	public Achievement(Achievement other) {
		this(other.id, other.type, other.totalSteps);
		currentSteps = other.currentSteps;
		state = other.state;
		lastUpdated = other.lastUpdated;
	}

	/** Moves the steps on, never past the total nor back; reaching the total unlocks. */
	public void setSteps(int steps) {
		steps = Math.min(steps, totalSteps);
		if (steps <= currentSteps)
			return;
		currentSteps = steps;
		if (steps == totalSteps)
			state = STATE_UNLOCKED;
		lastUpdated = System.currentTimeMillis();
	}

	public String getAchievementId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getTotalSteps() {
		return totalSteps;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}

	public int getState() {
		return state;
	}

	public long getLastUpdatedTimestamp() {
		return lastUpdated;
	}
}
