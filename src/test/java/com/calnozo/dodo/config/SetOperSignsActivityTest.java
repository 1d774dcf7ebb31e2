/*
 * Opens SetOperSignsActivity from the OS row of the settings appearance tab, using the extras a
 * game passes. It checks that the in-game extra is passed on to the signs screen. It then changes
 * the SM spinner and checks the value shown in the settings row once the result comes back.
 */
package com.calnozo.dodo.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.calnozo.dodo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SetOperSignsActivityTest {

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void chosenSignShowsInTheSettingsRow() {
		// the extras the game gives (GameActivity, request 1012)
		Intent inGame = SettingsActivityTest.fromMenu().putExtra("com.calnozo.dodo.InsideGame", true)
				.putExtra("com.calnozo.dodo..Training", true);
		// start idles the main looper, so the settings content is built before rows are looked up
		// by tag.
		SettingsActivity settings = SettingsActivityTest.start(inGame).get();
		settings.findViewById(R.id.stntbAppear).performClick();
		settings.content.findViewWithTag("OS").performClick();
		Intent signs = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertTrue(signs.getBooleanExtra("com.calnozo.dodo.InsideGame", false));

		SetOperSignsActivity a = Robolectric.buildActivity(SetOperSignsActivity.class, signs).setup().get();
		View row = a.findViewById(R.id.list).findViewWithTag("SM");
		Spinner spinner = row.findViewById(R.id.value);
		spinner.setSelection(1);
		// Idling lets the spinner's selection listener run before the setting is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.settings.signMult.getValue());

		a.finish();
		// As in the colour picker test, the result has code 0 and no data, and the row is still
		// refreshed.
		shadowOf(settings).receiveResult(signs, 0, null);
		assertEquals("+ - \u00d7 / #", settings.operSignsItem.valueView.getText().toString());
	}
}
