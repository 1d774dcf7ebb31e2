package com.calnozo.dodo.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import app.compat.ResourceCompat;
import app.dodo.ui.GameAction;
import app.dodo.ui.GameFlow;
import app.dodo.ui.GameSession;
import app.settings.ui.GameSettings;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.data.PlayingCard;
import com.calnozo.dodo.info.InfoActivity;
import com.calnozo.dodo.score.PerformActivity;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private GameActivity activity;
	private GameSession game;
	private ShadowActivity shadow;

	// Started as StartGameActivity's Start starts it: the licence extras (none, as the check
	// refused) and Training.
	@Before
	public void startGame() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("com.calnozo.dodo..PackName", (String) null)
				.putExtra("com.calnozo.dodo..ExtraBytes", (byte[]) null)
				.putExtra("com.calnozo.dodo..Training", true);
		activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		game = activity.puzzleGame;
		shadow = shadowOf(activity);
		await(GameAction.Thinking);
	}

	// Ends the stage worker, so that no thread of this test posts into the next one.
	@After
	public void leaveGame() {
		activity.presenter.controller.setState(GameAction.Exit);
	}

	// The stages run on worker threads that wait on the (paused) clock and post to the main looper.
	private void await(GameAction stage) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (game.getStage() != stage && System.currentTimeMillis() < end)
			step();
		assertEquals(stage, game.getStage());
	}

	private void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}

	@Test
	public void dealShowsFourCardsAndRunsTheClock() throws Exception {
		for (PlayingCard card : game.tableauCards)
			assertNotNull(card);
		assertArrayEquals(game.tableauCards, activity.presenter.renderer.cards);
		for (int i = 0; i < 4; i++)
			assertNotNull(activity.presenter.renderer.cardImages[i]);
		assertTrue(activity.boardView.frontIndex >= 0);
		assertEquals(View.VISIBLE, activity.presenter.thinkGroups[0].getVisibility());
		// a training game has no time limit, and so no solver progress, but its chart button works
		assertTrue(activity.presenter.chartButton.hasOnClickListeners());

		long end = System.currentTimeMillis() + 30000;
		while (game.solverTimeCurrent == 0 && System.currentTimeMillis() < end)
			step();
		assertTrue(game.solverTimeCurrent > 0);
	}

	@Test
	public void giveUpThenNextDealsFourNewCards() throws Exception {
		PlayingCard[] first = game.tableauCards.clone();
		int setNo = game.setNo;

		// given up from a gamepad connected after the game started
		activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_6, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_6, 0, 0, 7, 0));
		// A solvable deal is revealed on the solution screen, whose return scores it.
		long end = System.currentTimeMillis() + 30000;
		while (game.getStage() != GameAction.ProcessOutcome && System.currentTimeMillis() < end) {
			ShadowActivity.IntentForResult shown = shadow.getNextStartedActivityForResult();
			if (shown != null) {
				assertEquals(1006, shown.requestCode);
				shadow.receiveResult(shown.intent, Activity.RESULT_OK, null);
			}
			step();
		}
		assertEquals(GameAction.ProcessOutcome, game.getStage());
		assertEquals(1, game.outcomeCounts[0][game.solution == null ? 1 : 2]);

		activity.presenter.nextButton.performClick();
		await(GameAction.Thinking);
		assertEquals(setNo + 1, game.setNo);
		assertFalse(Arrays.equals(first, game.tableauCards));
		assertArrayEquals(game.tableauCards, activity.presenter.renderer.cards);
	}

	@Test
	public void menuReturnsItsItemToTheGame() throws Exception {
		activity.presenter.menuButton.performClick();
		ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
		assertEquals(MenuActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(1010, opened.requestCode);

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, opened.intent).setup().get();
		assertEquals(menu.getString(R.string.ttlEnterPuzzle), ((TextView) menu.findViewById(R.id.enter)).getText().toString());
		menu.findViewById(R.id.info).performClick();
		assertTrue(menu.isFinishing());
		shadow.receiveResult(opened.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());

		assertEquals(InfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deckEndShowsAchievementsThenResults() throws Exception {
		// A training game (the only kind started here) deals without taking cards, so its deck
		// never runs out: this is the stage StageTask posts when one player's deck is out.
		activity.presenter.controller.setState(GameAction.RequestRating);
		assertEquals(GameAction.Achievements, game.getStage());
		ViewGroup panel = activity.findViewById(R.id.content);
		assertTrue(panel.getChildCount() > 0);

		activity.presenter.nextButton.performClick();
		Intent results = shadow.getNextStartedActivity();
		assertEquals(PerformActivity.class.getName(), results.getComponent().getClassName());
		assertNotNull(results.getSerializableExtra("com.calnozo.dodo.Solutions"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reviewStageCountsGamesThenAsksAndGoesOnEitherWay() throws Exception {
		GameSettings settings = activity.dodoApp.settings;
		GameFlow flow = activity.presenter.controller;
		long installStamp = ResourceCompat.lookupLong(activity, activity.getPackageName());
		settings.rvStamp.setValue(installStamp);

		// Below 5 games: one more is counted and the game goes on at once.
		settings.gameRow.setIntValue(3);
		flow.setState(GameAction.RequestRating);
		assertEquals(4, settings.gameRow.getValue());
		assertEquals(GameAction.Achievements, game.getStage());

		// 5 games, but asked less than 40 days ago: nothing counted, goes on.
		settings.gameRow.setIntValue(5);
		settings.rmStamp.setValue(System.currentTimeMillis());
		flow.setState(GameAction.RequestRating);
		assertEquals(5, settings.gameRow.getValue());
		assertEquals(GameAction.Achievements, game.getStage());

		// 5 games and 40 days: the review is asked for; it fails (no store app) and the game
		// goes on once the failed request's listener has run.
		settings.rmStamp.setValue(System.currentTimeMillis() - 3456000000L);
		flow.setState(GameAction.RequestRating);
		assertEquals(GameAction.RequestRating, game.getStage());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameAction.Achievements, game.getStage());
		assertEquals(5, settings.gameRow.getValue());
	}
}
