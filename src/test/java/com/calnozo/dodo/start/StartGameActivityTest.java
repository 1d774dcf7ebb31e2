/*
 * Tests the setup screen's check of the magic number before a game starts. A value of 40 lies
 * outside the range 12 to 36, so it gets a toast, no activity is started and no settings file is
 * written. A value of 30 is saved, the screen finishes, and a GameActivity built from the started
 * intent plays with 30.
 */
package com.calnozo.dodo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calnozo.dodo.R;
import com.calnozo.dodo.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import dialog.StyledToast;

@RunWith(RobolectricTestRunner.class)
public class StartGameActivityTest {

	@Test
	public void magicNumberOutOfRangeIsRefusedAndValidOneReachesTheGame() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 10));
		// The extras the main menu's New game item gives while the licence check has refused.
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), StartGameActivity.class)
				.putExtra("com.calnozo.dodo..PackName", (String) null)
				.putExtra("com.calnozo.dodo..ExtraBytes", (byte[]) null)
				.putExtra("com.calnozo.dodo..Training", false);
		StartGameActivity activity = Robolectric.buildActivity(StartGameActivity.class, menu).setup().get();

		// 40 is above the upper bound of 36.
		activity.editField.setText("40");
		activity.findViewById(R.id.apply).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The refusal message is formatted with the bounds 12 and 36.
		assertEquals(activity.getString(R.string.msgInvMagNum, 12, 36),
				((StyledToast) ShadowToast.getLatestToast()).textView.getText().toString());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A refused value leaves no settings file behind.
		assertFalse(activity.getFileStreamPath("Twks.dat").exists());

		activity.editField.setText("30");
		activity.findViewById(R.id.apply).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// The accepted value is read back from the saved settings.
		assertEquals(30, app.rules.GameSettings.load(activity).magicNumberRule.getValue());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.hasExtra("com.calnozo.dodo..ExtraBytes"));
		// Building the game from the started intent shows that 30 reaches the session that is
		// actually played.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();
		assertEquals(30, game.puzzleGame.settings.magicNumberRule.getValue());
	}
}
