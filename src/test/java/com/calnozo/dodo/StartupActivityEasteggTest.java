/*
 * Checks that the hidden mini-game opens only when the dodo view on the startup screen is held for
 * three seconds. Touches are dispatched straight to the view, and time passes by advancing the
 * main looper. nextEastegg drops every other started activity until it finds an EasteggActivity
 * intent or the queue is empty.
 */
package com.calnozo.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.calnozo.dodo.eastegg.EasteggActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityEasteggTest {

	/**
	 * Down time and event time are both now, with the pointer at (1, 1).
	 */
	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	private static Intent nextEastegg(StartupActivity start) {
		Intent next;
		// Each started activity that is not the mini-game is taken off the queue and dropped; null
		// means none was started.
		while ((next = shadowOf(start).getNextStartedActivity()) != null
				&& !next.getComponent().getClassName().equals(EasteggActivity.class.getName()))
			;
		return next;
	}

	@Test
	public void holdingTheDodoThreeSecondsOpensTheMiniGame() {
		// A preparation delay of 0 lets the startup screen's players prepare without help from the
		// test.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// One second lets the startup screen finish before the view is touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View dodo = start.findViewById(R.id.iKnow);

		// let go too early: nothing opens
		touch(dodo, MotionEvent.ACTION_DOWN);
		// Releasing after 2900 ms, just under three seconds, must cancel the hold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		touch(dodo, MotionEvent.ACTION_UP);
		// Another second passes after the release, so a timer that had not been cancelled would
		// have fired by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(nextEastegg(start));

		touch(dodo, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// OwnerTask kind 1 starts the mini-game with a plain intent (EasteggActivityTest opens it so)
		Intent game = nextEastegg(start);
		assertNotNull(game);
		// The mini-game intent carries no extras at all.
		assertNull(game.getExtras());
	}
}
