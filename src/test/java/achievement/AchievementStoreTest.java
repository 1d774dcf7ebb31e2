/*
 * Checks that AchievementStore keeps progress and unlocks across a save and a reload, and that
 * save sends a broadcast with the ACHV_MODIFIED action. A second store built from the same
 * application must read back what the first one saved.
 */
package achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AchievementStoreTest {

	@Test
	public void progressAndUnlockSurviveReload() {
		Application app = RuntimeEnvironment.getApplication();
		AchievementStore store = new AchievementStore(app);
		assertEquals(1, store.addProgress(AchievementItem.Enthus, 3));
		assertEquals(3, store.addProgress(AchievementItem.Expert, 1));
		assertTrue(store.save());
		assertEquals("com.calnozo.dodo.action.ACHV_MODIFIED",
				shadowOf(app).getBroadcastIntents().get(0).getAction());

		// A fresh store is used here, so these checks see saved state rather than the first
		// store's memory.
		AchievementStore reloaded = new AchievementStore(app);
		assertEquals(3, reloaded.getProgress(AchievementItem.Enthus).count);
		Progress unlocked = reloaded.getProgress(AchievementItem.Expert);
		// A single step of 1 was enough for Expert's count to reach its goal and get an unlock
		// time.
		assertEquals(AchievementItem.Expert.goal, unlocked.count);
		assertTrue(unlocked.unlockTime > 0);
		// Genius was never given progress, so it has no record at all: null, not a zero count.
		assertNull(reloaded.getProgress(AchievementItem.Genius));
		// An unlocked achievement takes no more progress
		assertEquals(0, reloaded.addProgress(AchievementItem.Expert, 1));
	}
}
