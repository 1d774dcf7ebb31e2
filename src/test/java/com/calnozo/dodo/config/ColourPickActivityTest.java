/*
 * Tests ColourPickActivity, opened from the BC row of the settings appearance tab. Touches on the
 * colour wheel and the brightness strip must set the board colour and the hex text, and the result
 * must update the settings swatch and mark a restart as pending. The hex field turns typed digits
 * to upper case and reverts any edit that is not six hex digits.
 */
package com.calnozo.dodo.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ColourPickActivityTest {

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	static void touch(View view, float x, float y) {
		// Only an ACTION_DOWN is sent, with zero times, so each view must act on the down event
		// alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void touchesOnPaletteAndGradientBecomeTheBoardColour() {
		SettingsActivity settings = SettingsActivityTest.start(SettingsActivityTest.fromMenu()).get();
		settings.findViewById(com.calnozo.dodo.R.id.stntbAppear).performClick();
		settings.content.findViewWithTag("BC").performClick();
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		ColourPickActivity a = Robolectric.buildActivity(ColourPickActivity.class, pick).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// right of the centre, half way out: hue 180, saturation 0.5
		touch(a.palette, a.palette.centerX + a.palette.wheelRadius / 2, a.palette.centerY);
		float[] hsv = new float[3];
		Color.colorToHSV(a.palette.color, hsv);
		assertEquals(180, hsv[0], 1);
		assertEquals(0.5, hsv[1], 0.02);
		int picked = a.palette.color;
		assertEquals(picked, a.settings.getBoardColor());
		// The hex text is the low 24 bits in six upper-case digits with alpha dropped; 0xff3366cc
		// shows as 3366CC.
		assertEquals(String.format("%06X", picked & 0xffffff), a.hexValue.getText().toString());

		// a quarter along the brightness strip darkens it
		touch(a.gradient, a.gradient.getWidth() / 4f, a.gradient.getHeight() / 4f);
		int dark = a.settings.getBoardColor();
		// Only the low byte, the blue channel, is checked for darkening, as it must fall below
		// 0x7f.
		assertTrue(dark != picked && (dark & 0xff) < 0x7f);
		assertEquals(dark, a.colour);
		assertEquals(String.format("%06X", dark & 0xffffff), a.hexValue.getText().toString());

		a.finish();
		// The result comes with code 0 and no data, yet the swatch takes the new colour, so the
		// settings screen reads the stored colour rather than the returned intent.
		shadowOf(settings).receiveResult(pick, 0, null);
		assertEquals(dark, settings.colourItem.swatchDrawable.getColor().getDefaultColor());
		assertTrue(settings.restartPending);
	}

	@Test
	public void hexDigitsSetTheColourAndInvalidTextIsReverted() {
		// Only the in-game extra is given, so the picker opens without the settings screen.
		Intent pick = new Intent().putExtra("com.calnozo.dodo.InsideGame", true);
		ColourPickActivity a = Robolectric.buildActivity(ColourPickActivity.class, pick).setup().get();
		a.hexValue.setText("3366cc");
		assertEquals("3366CC", a.hexValue.getText().toString());
		// Six digits give an opaque colour: alpha is 0xff.
		assertEquals(0xff3366cc, a.settings.getBoardColor());

		// A G makes the text invalid and a seventh digit makes it too long; the text reverts each
		// time and the board colour keeps its last valid value.
		a.hexValue.getText().replace(0, 1, "G");
		assertEquals("3366CC", a.hexValue.getText().toString());
		a.hexValue.getText().append("0");
		assertEquals("3366CC", a.hexValue.getText().toString());
		assertEquals(0xff3366cc, a.settings.getBoardColor());
	}
}
