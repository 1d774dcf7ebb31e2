/*
 * Tests of the info screen, whose tabs each load an asset page into one WebView by
 * loadDataWithBaseURL. The first test checks that checking all four tabs unlocks the Reader
 * achievement just once with a toast, and that after the application's onCreate runs again a new
 * screen reopens the last tab. The second test checks that a rotation rebuilds the tab group but
 * keeps the same WebView and the checked tab.
 */
package com.calnozo.dodo.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import achievement.AchievementItem;
import achievement.AchievementStore;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	private Dodo app;

	@Before
	public void setUp() {
		app = (Dodo) RuntimeEnvironment.getApplication();
		// the menu music the screen resumes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	private ActivityController<InfoActivity> start() {
		// setup() runs the lifecycle up to resume, so the first tab's page is loaded on return.
		return Robolectric.buildActivity(InfoActivity.class, new Intent(app, InfoActivity.class)).setup();
	}

	private static String lastBaseUrl(InfoActivity activity) {
		// Reads the base URL of the last loadDataWithBaseURL call made on the screen's WebView.
		return shadowOf(activity.webView).getLastLoadDataWithBaseURL().baseUrl;
	}

	@Test
	public void readingEveryTabUnlocksReaderAndRestartKeepsTab() {
		ActivityController<InfoActivity> controller = start();
		InfoActivity activity = controller.get();
		RadioGroup tabs = activity.findViewById(R.id.tabs);
		// The first tab is checked by default and shows rules.html.
		assertEquals(R.id.inftb1, tabs.getCheckedRadioButtonId());
		assertEquals("file:///android_asset/rules.html", lastBaseUrl(activity));
		tabs.check(R.id.inftb2);
		tabs.check(R.id.inftb3);
		shadowOf(Looper.getMainLooper()).idle();
		// With three of the four tabs seen, no Reader progress exists yet.
		assertNull(app.achievements.getProgress(AchievementItem.Reader));
		// The toast count is recorded here, so the checks below count only toasts from now on.
		int toasts = ShadowToast.shownToastCount();

		tabs.check(R.id.inftb4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/about.html", lastBaseUrl(activity));
		assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("<title>About</title>"));
		// A fresh AchievementStore reads the stored progress, which shows the unlock was saved and
		// not only kept in memory.
		assertEquals(1, new AchievementStore(app).getProgress(AchievementItem.Reader).count);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()
				.endsWith(app.getString(R.string.achTtlReader)));
		// a page read before counts no more
		tabs.check(R.id.inftb3);
		shadowOf(Looper.getMainLooper()).idle();
		// Checking a tab already read raises no second toast.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// The screen is destroyed before the restart, so the tab choice is stored first.
		controller.pause().stop().destroy();

		// a restart: the application reads Settings.dat again
		app.onCreate();
		activity = start().get();
		// The last tab checked, the third, is restored together with its page, scoring.html.
		assertEquals(R.id.inftb3, ((RadioGroup) activity.findViewById(R.id.tabs)).getCheckedRadioButtonId());
		assertEquals("file:///android_asset/scoring.html", lastBaseUrl(activity));
	}

	@Test
	public void turningTheScreenKeepsPageAndTab() {
		ActivityController<InfoActivity> controller = start();
		InfoActivity activity = controller.get();
		RadioGroup tabs = activity.findViewById(R.id.tabs);
		tabs.check(R.id.inftb2);
		WebView page = activity.webView;
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		// The rotation recreates the tab group, so a new instance is found.
		assertNotSame(tabs, activity.findViewById(R.id.tabs));
		// The WebView instance is carried over to the new layout, so its page is not reloaded from
		// scratch.
		assertSame(page, activity.findViewById(R.id.page));
		assertEquals(R.id.inftb2, ((RadioGroup) activity.findViewById(R.id.tabs)).getCheckedRadioButtonId());
	}
}
