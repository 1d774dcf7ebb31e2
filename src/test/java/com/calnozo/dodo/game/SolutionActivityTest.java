/*
 * Tests of the step-by-step solution screen, in claim mode opened by iKnow with request code 1002
 * and in replay mode opened by giving up with 1006. Each test deals 2, 3, 4 and an ace through the
 * shared entry helpers, and every tap on the screen is followed by settle() on its task thread,
 * since the screen handles taps there. claim() builds the rows 2×3 = 6 and 4×1 = 4, then combines
 * the two results with the chosen operator: multiplication gives 24 and is solved, addition gives
 * 10 and is not. The replay test checks each row against the steps of the first solution, then the
 * board reset and the paging.
 */
package com.calnozo.dodo.game;

import static com.calnozo.dodo.game.EnterPuzzleActivityTest.dealt;
import static com.calnozo.dodo.game.EnterPuzzleActivityTest.settle;
import static com.calnozo.dodo.game.EnterPuzzleActivityTest.started;
import static com.calnozo.dodo.game.EnterPuzzleActivityTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import app.dodo.ui.GameAction;
import expr.CardNode;
import expr.Expression;
import expr.Operation;
import expr.Operator;

@RunWith(RobolectricTestRunner.class)
public class SolutionActivityTest {

	/**
	 * Kept in a field so teardown can destroy the screen even when an assertion has failed.
	 */
	ActivityController<SolutionActivity> screen;

	@After
	public void stop() {
		if (screen != null)
			screen.pause().stop().destroy();
		// The game's stage thread is stopped as well.
		EnterPuzzleActivityTest.stopGame();
	}

	/** The claim of a training game dealt 2, 3, 4 and an ace: 2x3, 4x1 and then the two results. */
	SolutionActivity claim(GameActivity g, Operator last) throws InterruptedException {
		// A plain click opens the claim screen, while a long click on the same button opens puzzle
		// entry.
		g.findViewById(R.id.iKnow).performClick();
		IntentForResult claim = started(1002);
		assertEquals(g.getString(R.string.ttlYourSoltn), claim.intent.getStringExtra("com.calnozo.dodo..Title"));
		SolutionActivity a = (screen = Robolectric.buildActivity(SolutionActivity.class, claim.intent)).setup().get();
		ViewGroup tableau = a.findViewById(R.id.tableau), operators = a.findViewById(R.id.opers);
		// The operator buttons follow the order of a.operations, so a button's index is found from
		// that array.
		View times = operators.getChildAt(Arrays.asList(a.operations).indexOf(Operator.Mult));
		// Taps in order: first two cards and ×, last two cards and ×, the last operator, then row
		// 0's result, which becomes the first operand of the third row.
		for (View v : new View[] {tableau.findViewById(R.id.tbl1), tableau.findViewById(R.id.tbl2), times,
				tableau.findViewById(R.id.tbl3), tableau.findViewById(R.id.tbl4), times,
				operators.getChildAt(Arrays.asList(a.operations).indexOf(last)),
				a.rowGroup(0).findViewById(R.id.reslt)}) {
			v.performClick();
			settle(a.taskThread);
		}
		// the last card left is put in by the auto-complete rule
		assertArrayEquals(new byte[] {0x10, 0x11}, a.slots[2]);
		return a;
	}

	@Test
	public void claimSolvedByTapsReturnsOkToTheGame() throws Exception {
		GameActivity g = dealt(1, 2, 3, 0);
		SolutionActivity a = claim(g, Operator.Mult);
		// Cards 2, 3, 4 and 1 with × everywhere give 6 × 4 = 24, so the claim is solved.
		assertTrue(a.solved);
		String feedback = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
		// The toast text ends with one of the feedback strings, whatever text comes before it.
		assertTrue(feedback, Arrays.stream(a.getResources().getStringArray(R.array.solFbck)).anyMatch(feedback::endsWith));
		// A solved claim closes by itself.
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertTrue(result.hasExtra("com.calnozo.dodo.SolutionTime"));
		assertTrue(result.getBooleanExtra("com.calnozo.dodo.InsideGame", false));

		shadowOf(g).receiveResult(a.getIntent(), Activity.RESULT_OK, result);
		// The solved result is counted in the first column of the first row of outcomeCounts.
		assertEquals(1, g.puzzleGame.outcomeCounts[0][0]);
	}

	@Test
	public void wrongLastRowIsNoSolutionAndATakenBackCardReturns() throws Exception {
		GameActivity g = dealt(1, 2, 3, 0);
		SolutionActivity a = claim(g, Operator.Add);
		assertFalse(a.solved);
		// With + in the last row, 6 + 4 gives 10, which is not 24.
		assertEquals(10, a.resultCards[2].value.numerator);
		// a solved claim would close after 1.2 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(a.isFinishing());

		// Row 1's result button is disabled while its card is used in the third row.
		View result1 = a.rowGroup(1).findViewById(R.id.reslt);
		assertFalse(result1.isEnabled());
		// Tapping the third row's second operand takes that card back out of the row.
		a.rowGroup(2).findViewById(R.id.opnd2).performClick();
		settle(a.taskThread);
		assertEquals(127, a.slots[2][1]);
		// Once taken back, row 1's result can be tapped again.
		assertTrue(result1.isEnabled());

		// The back key cancels at once, with no prompt.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		shadowOf(g).receiveResult(a.getIntent(), Activity.RESULT_CANCELED, shadowOf(a).getResultIntent());
		// A cancelled claim leaves the game thinking and counts no solved outcome.
		assertEquals(GameAction.Thinking, g.puzzleGame.getStage());
		assertEquals(0, g.puzzleGame.outcomeCounts[0][0]);
	}

	@Test
	public void replayShowsTheRowsOfTheSolutionAndPages() throws Exception {
		GameActivity g = dealt(1, 2, 3, 0);
		app.settings.ui.GameSettings settings = ((Dodo) g.getApplication()).settings;
		// Settings are changed before the reveal is started, so the screen reads them when it is
		// built.
		settings.revealAll.setValue(true);
		// fast: a step each 0.5 s without animations
		settings.animSpeed.setValue(2);
		g.findViewById(R.id.giveUp).performClick();
		until(() -> shadowOf(g).peekNextStartedActivityForResult() != null);
		IntentForResult reveal = started(1006);
		assertEquals(SolutionActivity.class.getName(), reveal.intent.getComponent().getClassName());
		SolutionActivity a = (screen = Robolectric.buildActivity(SolutionActivity.class, reveal.intent)).setup().get();
		List solutions = a.solutions;
		assertTrue(solutions.size() > 1);
		// Waits until the replay has filled the third row's result.
		until(() -> a.resultCards[2] != null);

		List<Operation> steps = ((Expression) solutions.get(0)).items;
		// Each of the three rows must show the operator and the operand values of the matching
		// step of the first solution.
		for (int row = 0; row < 3; row++) {
			Operation step = steps.get(row);
			assertEquals(step.op, a.pendingOps[row]);
			assertEquals(step.left.value, a.cardAt(a.slots[row][0]).value);
			assertEquals(step.right.value, a.cardAt(a.slots[row][1]).value);
		}
		assertEquals(24, a.resultCards[2].value.numerator);
		TextView page = a.findViewById(R.id.pzlOrd);
		// The page title shows the current page, 1, and the number of solutions.
		assertEquals(a.getString(R.string.ttlPzlOrd, 1, solutions.size()), page.getText().toString());
		// the reset before the next solution gives every card back
		SolutionActivity.resetBoard(a);
		for (CardNode card : a.tableauCards)
			assertTrue(card.initialized);

		// Next moves the page title on to page 2 of the same total.
		a.findViewById(R.id.next).performClick();
		assertEquals(a.getString(R.string.ttlPzlOrd, 2, solutions.size()), page.getText().toString());
	}
}
