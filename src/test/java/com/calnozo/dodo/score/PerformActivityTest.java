/*
 * Tests the performance screen, with its summary, scores and achievements tabs, and holds the
 * static helpers that the other score tests import. gameRecord builds a ScoreRecord from a real
 * GameSession, store writes records into the ScoreStore of the MediumOne set, start launches
 * PerformActivity with or without a game-over record, and idle, await and answerYes drive the main
 * looper and confirm dialogs. The tests check that a game-over record is saved, ranked and offered
 * for submission, that deleting scores and clearing the summary empty the saved files, and that
 * the Play Games footer opens a leaderboard and syncs achievements in both directions. State
 * passes between activities through the app's files and the shared Dodo application.
 */
package com.calnozo.dodo.score;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import achievement.AchievementItem;
import achievement.ScoreRecord;
import achievement.ScoreSet;
import achievement.ScoreStore;
import achievement.StatKey;
import achievement.SummaryStats;
import app.dodo.ui.GameSession;
import app.rules.GameSettings;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import dialog.StyledToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerformActivityTest {

	@Before
	public void music() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 10));
	}

	/** The record a finished one-player game hands over (GameHud.finishAndShowResults) */
	static ScoreRecord gameRecord(int score) {
		// A bare Activity serves only as the context that the session and the settings loader
		// need.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Dodo dodo = (Dodo) RuntimeEnvironment.getApplication();
		GameSession session = new GameSession(game, true, dodo.settings, GameSettings.load(game), null, null);
		session.startedTime = System.currentTimeMillis();	// as DrawStartListener stamps them
		session.startUptime = SystemClock.uptimeMillis();
		// Index 0 is the single player of a one-player game.
		session.scores[0] = score;
		// The first count, 3, is what the details screen later shows as "Solved".
		session.outcomeCounts[0] = new int[] {3, 1, 2};
		// 45000 ms of player time appears on the details screen as "0:45".
		session.playerTimes[0] = 45000;
		return new ScoreRecord(session);
	}

	/** Game over with a record, or the main menu's Perform without one */
	static ActivityController<PerformActivity> start(ScoreRecord record) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerformActivity.class);
		// Without this extra the activity opens as it does from the main menu, and no new record
		// is ranked.
		if (record != null)
			intent.putExtra("com.calnozo.dodo.Solutions", record);
		ActivityController<PerformActivity> c = Robolectric.buildActivity(PerformActivity.class, intent).setup();
		// Work posted during creation has run by this point, so callers can read the views
		// straight away.
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's Play Games threads post back, within 5 s */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 50 ms each give the 5 s limit. Each round idles the main looper so that
		// results posted from background threads are delivered, and the final assert fails the
		// test if the condition never held.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void answerYes() {
		// Clicking the positive button of the most recent dialog and then idling lets the work its
		// handler posts finish before the caller checks anything.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static ListView list(PerformActivity a, int tab) {
		// Each tab holds its own list under the same R.id.list, so the tab's view is looked up
		// first to pick the right list.
		return (ListView) a.contentView.findViewById(tab).findViewById(R.id.list);
	}

	static String cell(ListView list, int pos, int id) {
		// A row built from a null convertView reflects the adapter's data at this moment, without
		// any layout pass.
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Saves records in the set of the default rules, as earlier games would have */
	static void store(ScoreRecord... records) {
		ScoreStore store = new ScoreStore(RuntimeEnvironment.getApplication(), ScoreSet.MediumOne);
		for (ScoreRecord r : records)
			store.scores.add(r);
		// Saving writes the records to the app's files, so an activity started afterwards reads
		// them back as earlier results.
		store.save();
	}

	static void assertShows(PerformActivity a, int games, int lastScore, int topScore) {
		ListView summary = list(a, R.id.pfSummary);
		// Summary row 0 holds the games count and row 4 the last score, and row 0 of the scores
		// list holds the best score.
		assertEquals("Games", cell(summary, 0, R.id.label));
		assertEquals(String.valueOf(games), cell(summary, 0, R.id.value));
		assertEquals(String.valueOf(lastScore), cell(summary, 4, R.id.value));
		assertEquals(String.valueOf(topScore), cell(list(a, R.id.pfScores), 0, R.id.outcome));
	}

	@Test
	public void gameOverRecordIsKeptAndOfferedForSubmission() throws Exception {
		ActivityController<PerformActivity> c = start(gameRecord(120));
		PerformActivity a = c.get();
		assertEquals(ScoreSet.MediumOne, a.gameOverResult);
		assertShows(a, 1, 120, 120);
		// Index 0 highlights the new record at the top of the list. When the screen opens without
		// a record, as in b below, the index is -1.
		assertEquals(0, a.scoreAdapter.selectedIndex);
		assertNotNull(a.boardView);	// fireworks for a new best

		// Advancing the clock by one second lets the delayed submission offer appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("120"));
		answerYes();
		// Each poll builds a new ScoreStore from the files, so the check proves that the Submitted
		// stamp was saved and not only held in memory.
		await(() -> new ScoreStore(a, ScoreSet.MediumOne).scores.size() == 1
			&& ((ScoreRecord) new ScoreStore(a, ScoreSet.MediumOne).scores.get(0)).getLong(StatKey.Submitted) != 0);
		// One submission counts one step toward the Publisher achievement.
		assertEquals(1, a.app.achievements.getProgress(AchievementItem.Publisher).count);
		c.pause().stop().destroy();

		// A restart reads it back from the files
		PerformActivity b = start(null).get();
		assertShows(b, 1, 120, 120);
		assertEquals(-1, b.scoreAdapter.selectedIndex);
	}

	@Test
	public void gameBelowFullTopTenCountsOnlyInSummary() {
		ScoreRecord[] ten = new ScoreRecord[10];
		// Scores 200 to 209 fill the ten places. A score of 150 is below the lowest, 200, so
		// newRank is -1, the screen opens on the summary tab (0), and the list still ends with
		// 200.
		for (int i = 0; i < 10; i++)
			ten[i] = gameRecord(200 + i);
		store(ten);
		PerformActivity a = start(gameRecord(150)).get();
		assertEquals(-1, a.newRank);
		assertEquals(0, a.pendingTab);
		// The games count is 1 because store wrote the ten records straight into ScoreStore, which
		// leaves the summary untouched.
		assertShows(a, 1, 150, 209);
		assertEquals(10, a.scoreAdapter.getCount());
		assertEquals("200", cell(list(a, R.id.pfScores), 9, R.id.outcome));
	}

	@Test
	public void deletedScoreIsGone() {
		store(gameRecord(50), gameRecord(80));
		PerformActivity a = start(null).get();
		assertEquals(1, a.pendingTab);	// no summary yet: the scores tab
		ListView scores = list(a, R.id.pfScores);
		assertEquals("80", cell(scores, 0, R.id.outcome));

		scores.getOnItemLongClickListener().onItemLongClick(scores, null, 0, 0);
		answerYes();
		assertEquals(1, scores.getAdapter().getCount());
		assertEquals("50", cell(scores, 0, R.id.outcome));
		assertEquals(1, new ScoreStore(a, ScoreSet.MediumOne).scores.size());

		scores.getOnItemLongClickListener().onItemLongClick(scores, null, 0, 0);
		answerYes();
		// Once the last record is deleted, no saved set is found any more.
		assertTrue(ScoreStore.findSavedSets(a).isEmpty());
	}

	@Test
	public void clearedSummaryIsEmpty() {
		// A full run of one game-over screen leaves both a saved summary and a saved score before
		// the screen is reopened without a record.
		start(gameRecord(120)).pause().stop().destroy();
		PerformActivity a = start(null).get();
		a.findViewById(R.id.pftbSummary).performClick();
		assertEquals(0, a.pendingTab);
		a.rootView.findViewById(R.id.enter).performClick();
		answerYes();
		assertTrue(SummaryStats.findSavedSets(a).isEmpty());
		assertFalse(a.findViewById(R.id.pftbSummary).isEnabled());
		// After clearing, the summary tab is disabled and the pending tab moves to scores, while
		// the one stored score stays.
		assertEquals(1, a.pendingTab);
		assertEquals(1, a.scoreAdapter.getCount());
	}

	@Test
	public void playGamesFooterOpensLeaderboardOrSyncsAchievements() throws Exception {
		// The test reads the returned client's achievements map directly to check what the sync
		// sent.
		AchievementsClient online = PlayGames.getAchievementsClient(null);
		store(gameRecord(80));
		PerformActivity a = start(null).get();
		a.app.achievements.addProgress(AchievementItem.Enthus, 3);
		a.app.achievements.unlock(AchievementItem.Reader);
		online.unlockImmediate("achievement_medallist");	// unlocked on another device
		View apply = a.rootView.findViewById(R.id.apply);
		apply.performClick();
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);	// the leaderboard
		assertEquals("Player", a.newName);

		for (int sync = 0; sync < 2; sync++) {	// a second sync changes nothing
			// Resetting the toasts means the wait below can only match a toast shown during this
			// round.
			ShadowToast.reset();
			apply.performLongClick();
			// The confirm dialog appears only after background work has posted back, so the test
			// waits for it to show.
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			answerYes();
			await(() -> a.getString(R.string.msgAchSynchSuccess).equals(((StyledToast) ShadowToast.getLatestToast()).textView.getText().toString()));
			// Local progress of 3 and the Reader unlock are pushed online, while the online
			// Medallist unlock is pulled down and counts 1 locally.
			assertEquals(3, online.achievements.get("achievement_enthusiast").getCurrentSteps());
			assertEquals(Achievement.STATE_UNLOCKED, online.achievements.get("achievement_reader").getState());
			assertEquals(3, a.app.achievements.getProgress(AchievementItem.Enthus).count);
			assertEquals(1, a.app.achievements.getProgress(AchievementItem.Medallist).count);
		}
	}
}
