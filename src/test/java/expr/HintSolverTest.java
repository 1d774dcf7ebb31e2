/*
 * Tests HintSolver's search for expressions that combine four cards into the magic number under
 * the rules held in a GameSettings. solve builds a four-card deal and asks for at most max
 * solutions, using the app's global settings together with the given rules. The tests check that
 * each step of a found solution re-evaluates to its stored result and that the last step reaches
 * 24, that each optional rule turns one unsolvable deal into a solvable one, that duplicate
 * solutions are counted once, and that OperationRules rejects results the rules forbid.
 */
package expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.game.data.PlayingCard;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.option.Option;
import app.rules.GameSettings;

@RunWith(RobolectricTestRunner.class)
public class HintSolverTest {

	private static LinkedList<Expression> solve(GameSettings rules, int max, int... ranks) {
		PlayingCard[] deal = new PlayingCard[4];
		for (int i = 0; i < 4; i++)
			deal[i] = new PlayingCard(i * 13 + ranks[i] - 1);
		return new HintSolver(((Dodo) RuntimeEnvironment.getApplication()).settings, rules).findSolutions(deal, max);
	}

	@Test
	public void solutionFoundReachesTheMagicNumber() {
		GameSettings rules = new GameSettings();
		HintSolver solver = new HintSolver(((Dodo) RuntimeEnvironment.getApplication()).settings, rules);
		Expression found = solve(rules, 1, 1, 2, 3, 4).getFirst();
		// Three operations combine four numbers, each one merging two values into one.
		assertEquals(3, found.items.size());
		for (Operation o : found.items)
			assertEquals(o.result, solver.operationRules.evaluate(o.left, o.op, o.right));
		// With default rules the last step must reach 24.
		assertEquals(new Fraction(24, 1), found.items.get(2).result);
	}

	@Test
	public void rulesDecideWhetherADealIsSolvable() {
		// 11+11+1+1, 8/(3-8/3), 3*(1+1)^3 and 1*1+23 each need their rule.
		int[][] deals = {{1, 1, 1, 1}, {3, 3, 8, 8}, {1, 1, 3, 3}, {1, 1, 2, 3}};
		// Deal i has no solution under the default rules and becomes solvable once rule i alone is
		// switched on, so each rule's effect is tested by itself.
		for (int i = 0; i < deals.length; i++) {
			GameSettings rules = new GameSettings();
			assertTrue(solve(rules, 1, deals[i]).isEmpty());
			new Option[] {rules.ace11Rule, rules.fractionRule, rules.exponentRule, rules.mergeRule}[i].setValue(Boolean.TRUE);
			assertFalse(solve(rules, 1, deals[i]).isEmpty());
		}
	}

	@Test
	public void allSolutionsCountEachDistinctOneOnce() {
		// 1*2*3*4's 15 bracketings are one product; the orders of operands and steps add none.
		int products = 0;
		for (Expression e : solve(new GameSettings(), Integer.MAX_VALUE, 1, 2, 3, 4)) {
			// allMult stays true only if every step of the expression multiplies.
			boolean allMult = true;
			for (Operation o : e.items)
				allMult &= o.op == Operator.Mult;
			if (allMult)
				products++;
		}
		assertEquals(1, products);
		// Equal cards swapped give nothing new: 6+6+6+6 and 6*6-6-6, each however bracketed.
		assertEquals(2, solve(new GameSettings(), Integer.MAX_VALUE, 6, 6, 6, 6).size());
		// 8+6+5*2, (8-5)*(6+2), 2+6*5-8, 5*(8-2)-6, 8*(6-5+2): regrouped sums add none.
		assertEquals(5, solve(new GameSettings(), Integer.MAX_VALUE, 8, 6, 5, 2).size());
	}

	@Test
	public void negativeOperandsAndPowersKeepTheRules() {
		GameSettings rules = new GameSettings();
		for (Option rule : new Option[] {rules.negativesRule, rules.exponentRule, rules.mergeRule, rules.mergeImagesRule})
			rule.setValue(Boolean.TRUE);
		OperationRules store = new HintSolver(((Dodo) RuntimeEnvironment.getApplication()).settings, rules).operationRules;
		NumberNode five = new NumberNode(1, new Fraction(5, 1));
		// NumberNode equality goes by value, so two nodes built alike are equal.
		assertEquals(new NumberNode(1, new Fraction(5, 1)), five);
		// Concatenating -12 with 5 gives -125 once negatives and merging are allowed.
		assertEquals(new Fraction(-125, 1), store.evaluate(new NumberNode(0, new Fraction(-12, 1)), Operator.Concat, five));
		// (-20)^3 passes the cap of 1000 as much as 20^3 does
		assertEquals(Fraction.NAN, store.evaluate(new NumberNode(0, new Fraction(-20, 1)), Operator.Exp, new NumberNode(1, new Fraction(3, 1))));
		// 2^-3 is 1/8, a fraction, which the rules do not allow
		assertEquals(Fraction.NAN, store.evaluate(new NumberNode(0, new Fraction(2, 1)), Operator.Exp, new NumberNode(1, new Fraction(-3, 1))));
	}
}
