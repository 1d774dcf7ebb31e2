/*
 * Starts the app through the launch intent the package manager gives and checks the startup
 * screen. The menu must appear after one second, showing the free licence text, with Saved
 * disabled when there are no saves; a picture of the screen is then written to a file. A companion
 * package installed on the device must have its service started, and only once. The menu buttons
 * open StartGameActivity with the training extra set to match. A long click on the footer swaps
 * the details panel for the device panel, and a click on the device panel swaps back.
 */
package com.calnozo.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.calnozo.dodo.start.StartGameActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher as the manifest declares it. The start command of the README
 * runs startsOnTheMenuWithTheLicenceRefused, which leaves a picture in target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	/**
	 * The cast fails if the manifest's launcher activity is not StartupActivity.
	 */
	private static StartupActivity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Every device has an id; the licence check sends it to the validator, which is missing.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c1a2b9d8e7f60");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return (StartupActivity) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void startsOnTheMenuWithTheLicenceRefused() throws Exception {
		StartupActivity activity = start();
		// Right after setup the menu is not in the layout; it appears only once the main looper
		// has run for one second.
		assertNull(activity.findViewById(R.id.newGame));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.findViewById(R.id.newGame).isShown());
		TextView licence = activity.findViewById(R.id.lictype);
		assertEquals(activity.getString(R.string.licFree), licence.getText().toString());
		// No saves, and the licence-bound gate shut: Saved is off.
		TextView saved = activity.findViewById(R.id.saved);
		assertFalse(saved.isEnabled());
		assertEquals(activity.getString(R.string.mmSavedNone), saved.getText().toString());

		// The decor view has already been laid out, so its width and height give the bitmap size.
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory; FileOutputStream throws
		// FileNotFoundException if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			// PNG is lossless, so the quality value has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void licenceCheckAsksAnInstalledPersonificatorFirst() throws Exception {
		// A package with the companion's name is installed in the shadow package manager before
		// the app starts.
		PackageInfo pers = new PackageInfo();
		pers.packageName = "com.calnozo.personificator";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pers);
		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.calnozo.personificator.PersService", service.getComponent().getClassName());
		// A second null lookup shows that exactly one service was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void menuOpensTheGameSetUpAndTogglesTheFooter() throws Exception {
		StartupActivity activity = start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.findViewById(R.id.newGame).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartGameActivity.class.getName(), next.getComponent().getClassName());
		// The default passed to getBooleanExtra is the opposite of the value expected, so a
		// missing extra also fails the assert.
		assertFalse(next.getBooleanExtra("com.calnozo.dodo..Training", true));
		activity.setButtonsEnabled(true);
		activity.findViewById(R.id.training).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartGameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("com.calnozo.dodo..Training", false));

		// The details panel is shown at first; the device panel is expected to become shown after
		// the long click.
		View details = activity.findViewById(R.id.appDtls), device = activity.findViewById(R.id.env);
		assertTrue(details.isShown());
		activity.findViewById(R.id.footer).performLongClick();
		assertTrue(device.isShown());
		assertFalse(details.isShown());
		device.performClick();
		assertTrue(details.isShown());
	}
}
