// Stands in for Play Games v2's AchievementsClient (not served): the game's achievements, kept in
// memory by id, as the service would keep them for the signed-in player. It starts with those of
// achievement.AchievementItem that have a gameId, locked at 0 steps, as the service lists them for a
// new player: incremental where the goal is above 1, with the goal as its steps.
package com.google.android.gms.games;

import android.content.Intent;

import achievement.AchievementItem;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AchievementsClient {

	public final Map<String, Achievement> achievements = new LinkedHashMap<>();

	public AchievementsClient() {
		for (AchievementItem a : AchievementItem.values())
			if (a.gameId != null)
				achievements.put(a.gameId, new Achievement(a.gameId, a.goal > 1 ? Achievement.TYPE_INCREMENTAL : 0, a.goal));
	}

	/** Loads copies, so later changes do not reach a buffer already handed out. */
	public synchronized Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
		List<Achievement> loaded = new ArrayList<>();
		for (Achievement achievement : achievements.values())
			loaded.add(new Achievement(achievement));
		return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(loaded), false));
	}

	/** Adds steps up to the total, unlocking at the total; answers whether it is unlocked. */
	public synchronized Task<Boolean> incrementImmediate(String id, int steps) {
		Achievement achievement = achievements.get(id);
		if (achievement == null)
			return Tasks.forException(new IllegalArgumentException("Unknown achievement " + id));
		achievement.setSteps(achievement.getCurrentSteps() + steps);
		return Tasks.forResult(achievement.getState() == Achievement.STATE_UNLOCKED);
	}

	public synchronized Task<Void> unlockImmediate(String id) {
		Achievement achievement = achievements.get(id);
		if (achievement == null)
			return Tasks.forException(new IllegalArgumentException("Unknown achievement " + id));
		achievement.setSteps(achievement.getTotalSteps());
		return Tasks.forResult(null);
	}

	/** The service's own screen does not exist here: the intent opens nothing. */
	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent());
	}
}
