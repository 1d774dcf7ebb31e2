/*
 * Drives SettingsActivity; fromMenu and start are shared with the other settings screen tests. The
 * tests check that changes left with Back are read by a new application instance. They check that
 * the info button opens the help section of the shown tab. They cover the music permission row:
 * after permission is granted the row is removed, with a toast when there is no music, and the MP
 * spinner lists the device's items when Media is registered.
 */
package com.calnozo.dodo.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.calnozo.dodo.info.ItemHelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.settings.ui.GameSettings;
import dialog.StyledToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** The device's media store: one music track, one playlist and one album, all named Rock. */
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * The uri, columns and filter are ignored, so every query gets the same single row with id
		 * 1 and name Rock.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[]{"_id", "name"});
			rows.addRow(new Object[]{1L, "Rock"});
			return rows;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** The extras the main menu gives. */
	static Intent fromMenu() {
		return new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
				.putExtra("com.calnozo.dodo..Training", false);
	}

	static ActivityController<SettingsActivity> start(Intent intent) {
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		// Idling after setup runs posted work before the test touches any view.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void changesLeftWithBackAreReadByTheNextStart() {
		ActivityController<SettingsActivity> c = start(fromMenu());
		SettingsActivity a = c.get();
		// Clicking the ST row marks a restart as pending.
		a.content.findViewWithTag("ST").performClick();
		assertTrue(a.restartPending);
		View toggle = a.content.findViewWithTag("RA");
		toggle.performClick();
		assertTrue(((CompoundButton) toggle.findViewById(R.id.value)).isChecked());
		((Spinner) a.content.findViewWithTag("PA").findViewById(R.id.value)).setSelection(0);
		// Idling lets the spinner's selection listener store the new value.
		shadowOf(Looper.getMainLooper()).idle();

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The activity goes through pause, stop and destroy before a new instance reads the
		// settings, so values written at any of these steps are on disk.
		c.pause().stop().destroy();

		Dodo next = new Dodo();
		// Application.attach is hidden, so reflection binds the new instance to the same base
		// context and it reads the same settings files.
		ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		next.onCreate();
		assertTrue(next.settings.revealAll.getBooleanValue());
		// These values are what the new instance reads after the clicks and spinner change above.
		assertEquals(1, next.settings.solStyle.getValue());
		assertEquals(0, next.settings.afterSolve.getValue());
		assertFalse(next.settings.autoSave.getBooleanValue());
	}

	@Test
	public void infoOpensTheHelpOfTheShownTab() {
		SettingsActivity a = start(fromMenu()).get();
		a.findViewById(R.id.stntbSound).performClick();
		a.findViewById(R.id.info).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(ItemHelpActivity.class.getName(), help.getComponent().getClassName());
		// The sound tab maps to the help section id snd.
		assertEquals("snd", help.getStringExtra(ItemHelpActivity.DIV_ID_EXTRA));
	}

	/** Taps the music permission row and answers that it was granted. */
	static void grantMusic(SettingsActivity a) {
		a.content.findViewWithTag("EM").findViewById(R.id.label).performClick();
		// Exactly one permission must have been requested by the label click.
		String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[]{GameSettings.STORAGE_PERMISSION}, asked);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// The callback is invoked by hand, using the request code the activity itself passed.
		a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked,
				new int[]{PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void musicPermissionGrantedWithoutMusicDropsTheRow() {
		SettingsActivity a = start(fromMenu()).get();
		grantMusic(a);
		// No media provider is registered in this test, so the device has no music and the row
		// goes away with that toast.
		assertNull(a.content.findViewWithTag("EM"));
		assertEquals(a.getString(R.string.msgNoMusicFiles),
				((StyledToast) ShadowToast.getLatestToast()).textView.getText().toString());
	}

	@Test
	public void musicPermissionGrantedOffersTheDevicesMusic() {
		SettingsActivity a = start(fromMenu()).get();
		// media is the authority MediaStore uses, so the app's media queries reach the Media
		// provider.
		Robolectric.setupContentProvider(Media.class, "media");
		grantMusic(a);
		assertNull(a.content.findViewWithTag("EM"));
		Spinner folders = a.content.findViewWithTag("MP").findViewById(R.id.value);
		assertEquals(4, folders.getCount());
		// Positions 2 and 3 hold the Rock row with two different prefixes; the first two entries
		// are not checked.
		assertEquals("DRock", folders.getItemAtPosition(2));
		assertEquals("ORock", folders.getItemAtPosition(3));
	}
}
