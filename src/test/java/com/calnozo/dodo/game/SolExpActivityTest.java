/*
 * Gives up a training game dealt 2, 3, 4 and an ace, builds the expression screen from the game's
 * 1006 reveal intent and checks the one solution it lists, 4*(1+2+3), which gives 24. It then
 * checks that the info button opens the item help screen, that the screen closes by itself under
 * the quick after-solve setting, and that the game counts the returned result as not solved.
 */
package com.calnozo.dodo.game;

import static com.calnozo.dodo.game.EnterPuzzleActivityTest.dealt;
import static com.calnozo.dodo.game.EnterPuzzleActivityTest.started;
import static com.calnozo.dodo.game.EnterPuzzleActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.calnozo.dodo.info.ItemHelpActivity;

@RunWith(RobolectricTestRunner.class)
public class SolExpActivityTest {

	/**
	 * Kept in a field so teardown can destroy the screen even when an assertion has failed.
	 */
	ActivityController<SolExpActivity> screen;

	@After
	public void stop() {
		if (screen != null)
			screen.pause().stop().destroy();
		// The game started by the shared helper keeps a stage thread, which must be stopped as
		// well.
		EnterPuzzleActivityTest.stopGame();
	}

	@Test
	public void showsTheSolutionAsAnExpressionAndClosesAsSet() throws Exception {
		Dodo dodo = (Dodo) org.robolectric.RuntimeEnvironment.getApplication();
		dodo.settings.solStyle.setValue(1);
		// after-solve: quick, 2 s a solution
		dodo.settings.afterSolve.setValue(3);
		GameActivity g = dealt(1, 2, 3, 0);
		g.findViewById(R.id.giveUp).performClick();
		// peek leaves the started intent in place, so started() can take it and check its request
		// code.
		until(() -> shadowOf(g).peekNextStartedActivityForResult() != null);
		IntentForResult reveal = started(1006);
		SolExpActivity a = (screen = Robolectric.buildActivity(SolExpActivity.class, reveal.intent)).setup().get();

		// Exactly one solution line is listed for these cards.
		assertEquals(1, a.solutionList.getChildCount());
		ViewGroup line = (ViewGroup) a.solutionList.getChildAt(0);
		assertEquals("1", ((TextView) line.findViewById(R.id.label)).getText().toString());
		assertEquals("4*(1+2+3)", ((TextView) line.findViewById(R.id.value)).getText().toString());
		a.findViewById(R.id.info).performClick();
		assertEquals(ItemHelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		assertFalse(a.isFinishing());
		// The screen closes on its own timer; until() drives the looper for at most about 20 s.
		until(a::isFinishing);
		assertTrue(a.isFinishing());
		// The screen's own result code and intent are handed back to the game that started it.
		shadowOf(g).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// counted as not solved
		assertEquals(1, g.puzzleGame.outcomeCounts[0][2]);
	}
}
