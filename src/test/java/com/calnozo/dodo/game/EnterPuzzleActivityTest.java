/*
 * Tests of the puzzle entry screen, plus static helpers that the solution screen tests reuse.
 * game() starts a training game and stores it in the static field, which started() and stopGame()
 * then read, so it must run before them; dealt() goes through the long-press entry path to make
 * the game deal chosen card codes. until() advances the main looper by 10 ms for every 10 ms of
 * real sleep, and settle() uses it to wait for a screen's task thread. The two tests enter four
 * cards from the game's menu and check the game deals them, and enter an unsolvable four, which
 * shows a toast and then cancels after a prompt.
 */
package com.calnozo.dodo.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import achievement.AchievementItem;
import app.dodo.ui.GameAction;
import app.gameutil.UiTaskThread;

/**
 * Puzzle entry from a training game; its helpers also deal known cards for the solution screens.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterPuzzleActivityTest {

	/**
	 * Each call to game() replaces it; started() and stopGame() always act on the last game built.
	 */
	static GameActivity game;

	/** Runs the main looper, its clock along with real time, until done (at most some 20 s). */
	static void until(BooleanSupplier done) throws InterruptedException {
		// Gives up silently after 2000 rounds; callers assert on the outcome afterwards.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Waits until the screen's task thread has run all it was given. */
	static void settle(UiTaskThread tasks) throws InterruptedException {
		// An empty queue alone is not enough, because a task taken from it may still be running;
		// the thread must also be idle and waiting.
		until(() -> tasks.queue.isEmpty() && !tasks.isBusy() && tasks.getState() == Thread.State.WAITING);
	}

	/** A training game, thinking over its first deal, with animation style 1 (none). */
	static GameActivity game() throws InterruptedException {
		Dodo dodo = (Dodo) RuntimeEnvironment.getApplication();
		dodo.settings.animStyle.setValue(0);
		Intent start = new Intent(dodo, GameActivity.class).putExtra("com.calnozo.dodo..Training", true);
		// Assigned both locally and to the static field, so later helpers find this game.
		GameActivity g = game = Robolectric.buildActivity(GameActivity.class, start).setup().get();
		// The deal happens on the game's threads, so the stage is polled until it reaches
		// Thinking.
		until(() -> g.puzzleGame.getStage() == GameAction.Thinking);
		return g;
	}

	static IntentForResult started(int requestCode) {
		// Takes the next started activity off the game's shadow and fails if its request code
		// differs; it is null if nothing was started.
		IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		return next;
	}

	/** The training long-press enters the cards, and the game deals them. */
	static GameActivity dealt(int... cards) throws InterruptedException {
		GameActivity g = game();
		// A long click on this button opens the entry screen with request code 1011.
		g.findViewById(R.id.iKnow).performLongClick();
		// The result is handed straight to the game as if the entry screen had returned the codes
		// in the Tableau extra.
		shadowOf(g).receiveResult(started(1011).intent, Activity.RESULT_OK,
				new Intent().putExtra("com.calnozo.dodo..Tableau", cards));
		until(() -> g.puzzleGame.getStage() == GameAction.Thinking);
		// The first dealt card must carry the first code entered; code 1 gives a card of value 1.
		assertEquals(cards[0], g.puzzleGame.tableauCards[0].getValue());
		return g;
	}

	/** Ends the game's stage thread, which would otherwise tick on. */
	static void stopGame() {
		Thread stage = game.presenter.controller.thread;
		// The stage thread may never have been started, in which case there is nothing to
		// interrupt.
		if (stage != null)
			stage.interrupt();
	}

	@After
	public void after() {
		stopGame();
	}

	static EnterPuzzleActivity enter(int... ranks) throws InterruptedException {
		// Builds the entry screen from the 1011 intent the game just started, so a long click or
		// the menu's enter item must come first.
		EnterPuzzleActivity e = Robolectric.buildActivity(EnterPuzzleActivity.class, started(1011).intent).setup().get();
		for (int rank : ranks)
			tapCard(e, rank);
		return e;
	}

	/** Taps a card, seven a row, of the shown suit. */
	static void tapCard(EnterPuzzleActivity e, int rank) throws InterruptedException {
		((ViewGroup) ((ViewGroup) e.findViewById(R.id.list)).getChildAt(rank / 7)).getChildAt(rank % 7).performClick();
		// Each tap is handled on the screen's task thread, so the next tap waits until that thread
		// is idle.
		settle(e.puzzleThread);
	}

	@Test
	public void fourCardsEnteredFromTheMenuAreDealtNext() throws Exception {
		GameActivity g = game();
		g.findViewById(R.id.menu).performClick();
		IntentForResult menu = started(1010);
		MenuActivity m = Robolectric.buildActivity(MenuActivity.class, menu.intent).setup().get();
		m.findViewById(R.id.enter).performClick();
		// The menu's result is passed back to the game, which then starts the entry screen checked
		// by enter().
		shadowOf(g).receiveResult(menu.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());

		// 2, 3, 4 and ace of the first suit; the 3 is taken back out and put in again
		EnterPuzzleActivity e = enter(1, 2, 3, 0);
		// Tapping the second tableau slot takes its card back, leaving that slot empty.
		e.findViewById(R.id.tbl2).performClick();
		settle(e.puzzleThread);
		assertNull(e.tableauCards[1]);
		// Apply stays disabled while any slot is empty.
		assertFalse(e.findViewById(R.id.apply).isEnabled());
		tapCard(e, 2);
		e.findViewById(R.id.apply).performClick();
		// Apply finishes the screen only after its check has run, so the looper is driven until it
		// is finishing.
		until(e::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		Intent data = shadowOf(e).getResultIntent();
		assertArrayEquals(new int[] {1, 2, 3, 0}, data.getIntArrayExtra("com.calnozo.dodo..Tableau"));
		// Entering a puzzle that is then applied unlocks the Innovator achievement.
		assertTrue(((Dodo) e.getApplication()).achievements.getProgress(AchievementItem.Innovator).unlockTime > 0);

		shadowOf(g).receiveResult(e.getIntent(), Activity.RESULT_OK, data);
		until(() -> g.puzzleGame.getStage() == GameAction.Thinking);
		// The codes 1, 2, 3, 0 come back printed as 2, 3, 4 and 1 of suit 0.
		assertEquals("[2 of 0, 3 of 0, 4 of 0, 1 of 0]", Arrays.toString(g.puzzleGame.tableauCards));
	}

	@Test
	public void unsolvableFourShowsTheToastAndLeavingAsksFirst() throws Exception {
		GameActivity g = game();
		g.findViewById(R.id.iKnow).performLongClick();
		// An ace of the first suit fills the first slot, leaving three for the third suit.
		EnterPuzzleActivity e = enter(0);
		// then the third suit: two aces and a two
		((ViewGroup) e.findViewById(R.id.levels)).getChildAt(2).performClick();
		for (int rank : new int[] {0, 0, 1})
			tapCard(e, rank);
		assertEquals(26, e.tableauCards[1].getValue());
		e.findViewById(R.id.apply).performClick();
		// The check runs off the main thread, so the looper is driven until the toast appears.
		until(() -> ShadowToast.getLatestToast() != null);

		assertEquals(e.getString(R.string.msgUnsolvable), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(e.isFinishing());
		// After an unsolvable entry the screen stays open and visible, so the cards can be
		// changed.
		assertEquals(View.VISIBLE, e.contentView.getVisibility());

		e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The back key only opens the prompt; the screen is not yet finishing.
		assertFalse(e.isFinishing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the negative answer the screen closes and returns RESULT_CANCELED to the game.
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
	}
}
