/*
 * Robolectric tests of the help screen, which loads an HTML asset into a WebView and can keep only
 * the div elements whose ids arrive in an extra. The show helper builds the intent, runs the
 * activity through setup and returns the last loadDataWithBaseURL call that the WebView shadow
 * recorded, so each test checks the exact HTML string and base URL the activity produced. One test
 * asks for a single id; the other passes an array of ids and then no id at all.
 */
package com.calnozo.dodo.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import app.dodo.ui.GameHud;
import com.calnozo.dodo.R;
import com.calnozo.dodo.start.StartGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ItemHelpActivityTest {

	/**
	 * The ids parameter is typed Object so that one helper covers three cases: a String goes in as
	 * a single extra, a String[] goes in as an array extra under the same key, and null adds no
	 * extra.
	 */
	private static ShadowWebView.LoadDataWithBaseURL show(String asset, Object ids) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemHelpActivity.class)
				.putExtra(ItemHelpActivity.ASSET_EXTRA, asset)
				.putExtra("com.calnozo.dodo.InsideGame", false);
		if (ids instanceof String)
			intent.putExtra(ItemHelpActivity.DIV_ID_EXTRA, (String) ids);
		else if (ids != null)
			intent.putExtra(ItemHelpActivity.DIV_ID_EXTRA, (String[]) ids);
		ItemHelpActivity activity = Robolectric.buildActivity(ItemHelpActivity.class, intent).setup().get();
		// The shadow keeps the arguments of the last loadDataWithBaseURL call, so the test reads
		// the filtered markup rather than a rendered page.
		return shadowOf((WebView) activity.findViewById(R.id.page)).getLastLoadDataWithBaseURL();
	}

	@Test
	public void helpForRulesShowsOnlyThatElement() {
		// as the set-up screen asks on its rules tab
		ShadowWebView.LoadDataWithBaseURL page = show("config", StartGameActivity.sectionKeys[1]);
		// Because the HTML is passed as a string, the base URL is what lets relative links inside
		// the page resolve against the asset folder.
		assertEquals("file:///android_asset/config.html", page.baseUrl);
		assertTrue(page.data.contains("<title>Setting up</title>"));
		assertTrue(page.data.contains("<div id=\"rules\">"));
		// The id goes in as the assertion message, so a failure names the section that was not
		// removed.
		for (String other : new String[] { "conds", "ftrs", "look", "snd" })
			assertFalse(other, page.data.contains("id=\"" + other + "\""));
		assertFalse(page.data.contains("http-equiv"));
	}

	@Test
	public void severalIdsKeepTheirOrderAndNoIdsShowTheWholePage() {
		// GameHud.playModeNames is a String[], so this call takes the array branch of show.
		String data = show("play", GameHud.playModeNames).data;
		int play = data.indexOf("id=\"play\""), common = data.indexOf("id=\"common\""),
				cheating = data.indexOf("id=\"cheating\"");
		// indexOf returns -1 when a match is missing, so requiring play >= 0 along with strictly
		// rising positions proves that all three sections are present and in the order they were
		// asked for.
		assertTrue(play >= 0 && play < common && common < cheating);
		assertFalse(data.contains("id=\"training\""));

		// With null, show sets no DIV_ID_EXTRA, and the page keeps sections that were never named.
		data = show("perform", null).data;
		assertTrue(data.contains("id=\"gtype\"") && data.contains("id=\"global\""));
	}
}
