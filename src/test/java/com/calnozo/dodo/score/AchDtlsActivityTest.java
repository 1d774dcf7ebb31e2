/*
 * Tests the achievement details screen, both when it is reached from the achievements tab of the
 * performance screen and when it is started directly with an item extra. The first test adds
 * progress to the application's achievements store, opens PerformActivity through the helpers
 * imported from PerformActivityTest, clicks the item's row and feeds the captured intent into
 * AchDtlsActivity, so the list and the details read the same state. The second test opens details
 * for one unlocked item and one locked item and compares their text and icon color filters. Both
 * tests depend on a single Dodo application object being shared by every activity within one test.
 */
package com.calnozo.dodo.score;

import static com.calnozo.dodo.score.PerformActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import achievement.AchievementItem;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AchDtlsActivityTest {

	@Before
	public void music() {
		// Robolectric's media player shadow needs media info for any source the app plays. This
		// provider gives every source a duration of 3000 ms and a preparation delay of 10 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 10));
	}

	@Test
	public void achievementDetailsShowItsProgress() {
		Dodo dodo = (Dodo) RuntimeEnvironment.getApplication();
		// The 10 points added here appear below as "10 of 25 points" in both the list and the
		// details.
		dodo.achievements.addProgress(AchievementItem.Enthus, 10);
		PerformActivity a = start(null).get();
		assertEquals(2, a.pendingTab);	// nothing saved yet: the achievements tab
		ListView achievements = list(a, R.id.pfAchiev);
		// The row position comes from the adapter's own item list, so the test does not depend on
		// the order of achievements.
		int pos = a.achievAdapter.items.indexOf(AchievementItem.Enthus);
		assertEquals("10 of 25 points", cell(achievements, pos, R.id.dtls));
		// getView with a null convertView creates a fresh row to pass as the clicked view. The
		// activity that the click starts is captured by the shadow instead of being launched.
		achievements.performItemClick(achievements.getAdapter().getView(pos, null, achievements), pos, pos);
		Intent opened = shadowOf(a).getNextStartedActivity();

		AchDtlsActivity d = Robolectric.buildActivity(AchDtlsActivity.class, opened).setup().get();
		// Work that the details screen posts to the main looper runs here, before its views are
		// read.
		idle();
		assertEquals(AchievementItem.Enthus, d.achItem);
		assertEquals("10 of 25 points", text(d));
		assertEquals("ENTHUSIAST", ((TextView) d.findViewById(R.id.label)).getText().toString());
		// the progress ring is drawn in place of the icon
		assertTrue(((ImageView) d.findViewById(R.id.mmImage)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void unlockedIconIsPlainAndLockedOneIsGreyed() {
		Dodo dodo = (Dodo) RuntimeEnvironment.getApplication();
		dodo.achievements.unlock(AchievementItem.Publisher);
		AchDtlsActivity unlocked = details(AchievementItem.Publisher);
		// Only the prefix is checked; the text that follows "Unlocked " is left untested.
		assertTrue(text(unlocked).startsWith("Unlocked "));
		// A null color filter marks the plain icon. The locked item below must carry a filter,
		// which greys it.
		assertNull(((ImageView) unlocked.findViewById(R.id.mmImage)).getColorFilter());

		AchDtlsActivity locked = details(AchievementItem.Medallist);
		assertEquals("Not unlocked yet", text(locked));
		assertNotNull(((ImageView) locked.findViewById(R.id.mmImage)).getColorFilter());
	}

	/**
	 * Starts the details screen straight from an item extra and skips the list.
	 */
	static AchDtlsActivity details(AchievementItem item) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AchDtlsActivity.class).putExtra("com.calnozo.dodo.AchItem", item);
		return Robolectric.buildActivity(AchDtlsActivity.class, intent).setup().get();
	}

	static String text(AchDtlsActivity d) {
		return ((TextView) d.findViewById(R.id.dtls)).getText().toString();
	}
}
