/*
 * Checks the app's settings across a restart done by calling onCreate again. Values saved with
 * saveSettings must come back. A settings file carrying a newer version number must be ignored:
 * the defaults are kept and a toast is shown.
 */
package com.calnozo.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.compat.ResourceCompat;
import app.settings.ui.GameSettings;

@RunWith(RobolectricTestRunner.class)
public class DodoTest {

	@Test
	public void settingsSavedAreReadBackAtTheNextStart() {
		Dodo app = (Dodo) RuntimeEnvironment.getApplication();
		app.settings.boardColor.setIntValue(0x336699);
		app.settings.revealAll.setValue(Boolean.TRUE);
		app.settings.signMult.setIntValue(2);
		// saveSettings must report success before onCreate rereads the file.
		assertTrue(app.settings.saveSettings(app, false));
		app.onCreate();
		assertEquals(0x336699, app.settings.boardColor.getValue());
		assertTrue(app.settings.revealAll.getBooleanValue());
		assertEquals(2, app.settings.signMult.getValue());
		// The licence-bound gate stays shut here.
		assertFalse(ResourceCompat.matchesExpectedValue(app));
	}

	@Test
	public void settingsOfANewerVersionKeepTheDefaults() throws Exception {
		Dodo app = (Dodo) RuntimeEnvironment.getApplication();
		HashMap<String, Object> values = new HashMap<>();
		values.put(app.settings.boardColor.name, 0x336699);
		// Settings.dat is a gzip object stream holding a short version number and then a map from
		// setting name to value; 4 stands for a version newer than the app reads.
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(app.openFileOutput("Settings.dat", 0)))) {
			out.writeShort(4);
			out.writeObject(values);
		}
		app.onCreate();
		// A freshly built GameSettings gives the default to compare with, showing the colour from
		// the file was not applied.
		assertEquals(new GameSettings(app).boardColor.getValue(), app.settings.boardColor.getValue());
		assertTrue(ShadowToast.shownToastCount() > 0);
	}
}
