/*
 * Tests the details screen of one stored score, opened from the scores tab of the performance
 * screen. The test stores two records, clicks the second row and copies the started intent through
 * a Parcel. It then checks the fields shown and submits the score. Finally it hands the result
 * back to PerformActivity and checks that the row is marked.
 */
package com.calnozo.dodo.score;

import static com.calnozo.dodo.score.PerformActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import achievement.AchievementItem;
import achievement.ScoreRecord;
import achievement.ScoreSet;
import achievement.ScoreStore;
import achievement.StatKey;
import com.calnozo.dodo.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ResDetailsActivityTest {

	@Before
	public void music() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 10));
	}

	/**
	 * Reads the direct children of the list container, not an adapter. The LinkedHashMap keeps the
	 * rows in order, and if two rows shared a label only the later value would remain.
	 */
	static Map<String, String> lines(ResDetailsActivity d) {
		ViewGroup list = (ViewGroup) d.content.findViewById(R.id.list);
		Map<String, String> lines = new LinkedHashMap<>();
		for (int i = 0; i < list.getChildCount(); i++)
			lines.put(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString(),
				((TextView) list.getChildAt(i).findViewById(R.id.value)).getText().toString());
		return lines;
	}

	@Test
	public void scoreDetailsShowTheRecordAndSubmitMarksIt() throws Exception {
		store(gameRecord(50), gameRecord(80));
		PerformActivity a = start(null).get();
		ListView scores = list(a, R.id.pfScores);
		// The row at position 1 is the 50 record, one place below the 80 at row 0, which is why
		// "Place" reads 2.
		scores.performItemClick(scores.getAdapter().getView(1, null, scores), 1, 1);
		ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
		// Request code 1000 is the one the performance screen starts the details screen with.
		// receiveResult below matches the result against it.
		assertEquals(1000, opened.requestCode);

		Parcel parcel = Parcel.obtain();	// the record crosses as a copy, as on a device
		opened.intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The record read back from the parcel is a separate copy. Changes made by the details
		// screen therefore reach PerformActivity only through the files and the activity result.
		ResDetailsActivity d = Robolectric.buildActivity(ResDetailsActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		idle();
		Map<String, String> lines = lines(d);
		assertEquals("2", lines.get("Place"));
		assertEquals("50", lines.get("Score"));
		assertEquals("3", lines.get("Solved"));
		assertEquals("0:45", lines.get("Solving time"));
		// The record has not been submitted yet, so there is no Submitted row and the submit
		// button is still visible.
		assertFalse(lines.containsKey("Submitted"));
		View apply = d.root.findViewById(R.id.apply);
		assertEquals(View.VISIBLE, apply.getVisibility());

		apply.performClick();
		// Polls the saved file until the second stored record carries a Submitted stamp, the same
		// way PerformActivityTest checks submission.
		await(() -> ((ScoreRecord) new ScoreStore(d, ScoreSet.MediumOne).scores.get(1)).getLong(StatKey.Submitted) != 0);
		// Once submitted, the screen adds a Submitted row and hides the button.
		assertTrue(lines(d).containsKey("Submitted"));
		assertEquals(View.GONE, apply.getVisibility());
		assertEquals(1, d.dodo.achievements.getProgress(AchievementItem.Publisher).count);
		// Pressing back ends the screen with RESULT_OK, which is the code handed to the
		// performance screen below.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(opened.intent, shadowOf(d).getResultCode(), null);
		TextView score = (TextView) scores.getAdapter().getView(1, null, scores).findViewById(R.id.outcome);
		// After the result arrives, the submitted row's score is drawn in the listItemSel color.
		assertEquals(a.getColor(R.color.listItemSel), score.getCurrentTextColor());	// marked on return
	}
}
