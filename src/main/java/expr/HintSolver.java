package expr;

import com.calnozo.dodo.game.data.PlayingCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

import app.settings.ui.GameSettings;

/**
 * Finds the ways to reach the magic number from the four cards of a deal with the operators that
 * the rules allow. Each way is an Expression of three operations; the result of operation n is a
 * NumberNode tagged n. Ways that differ only in the order of independent steps, in the grouping
 * or order of the terms of one sum (+ and -) or of the factors of one product (* and /), or in
 * which of two equal cards is used count once.
 */
public final class HintSolver
{
	/**
	 * Colours of the operator groups: + and -, * and /, ^, and merging.
	 */
	public static final int[] palette = { 0xffa5d6a7, 0xff90caf9, 0xffe1bee7, 0xffffcc80 };

	public final OperationRules operationRules;

	public final Fraction goal;

	public final boolean aceAsEleven;


	public HintSolver(final GameSettings settings, final app.rules.GameSettings rules)
	{
		operationRules = new OperationRules(settings, rules);
		goal = new Fraction(rules.magicNumberRule.getValue(), 1);
		aceAsEleven = rules.ace11Rule.getBooleanValue();
		}


	/**
	 * Returns at most maxResults solutions; an empty list means the deal has none. With the ace as
	 * 11, each ace is tried as 1 and as 11.
	 */
	public final LinkedList<Expression> findSolutions(final PlayingCard[] tableau, final int maxResults)
	{
		final LinkedList<Expression> found = new LinkedList<Expression>();
		final HashSet<String> seen = new HashSet<String>();
		final int combinations = aceAsEleven ? 1 << tableau.length : 1;
		for (int elevens = 0; elevens < combinations && found.size() < maxResults; elevens++)
		{
			final ArrayList<Node> nodes = new ArrayList<Node>(tableau.length);
			boolean distinct = true;
			for (int n = 0; n < tableau.length; n++)
			{
				final CardNode node = new CardNode(n, tableau[n]);
				final boolean eleven = (elevens & (1 << n)) != 0;
				if (eleven && node.value.equals(CardNode.ONE))
					nodes.add(new CardNode(n, tableau[n], 11));
				else
				{
					nodes.add(node);
					// A bit set for a card that is no ace repeats another combination.
					distinct &= !eleven;
					}
				}
			if (distinct)
				search(nodes, new Expression(tableau.length - 1), found, seen, maxResults);
			}
		return found;
		}


	private boolean search(final ArrayList<Node> nodes, final Expression steps,
		final LinkedList<Expression> found, final HashSet<String> seen, final int maxResults)
	{
		if (nodes.size() == 1)
		{
			if (nodes.get(0).value.equals(goal) && seen.add(describe(steps, steps.items.size() - 1)))
				found.add(new Expression(steps));
			return found.size() >= maxResults;
			}
		final Operator[] ops = operationRules.availableOperators();
		for (int i = 0; i < nodes.size(); i++)
			for (int j = 0; j < nodes.size(); j++)
			{
				if (i == j) continue;
				final Node left = nodes.get(i), right = nodes.get(j);
				for (final Operator op : ops)
				{
					final Fraction result = operationRules.evaluate(left, op, right);
					if (result.denominator == 0) continue;
					final ArrayList<Node> rest = new ArrayList<Node>(nodes);
					rest.remove(Math.max(i, j));
					rest.remove(Math.min(i, j));
					rest.add(new NumberNode(steps.items.size(), result));
					steps.items.add(new Operation(left, op, right, result));
					final boolean full = search(rest, steps, found, seen, maxResults);
					steps.items.remove(steps.items.size() - 1);
					if (full) return true;
					}
				}
		return false;
		}


	/**
	 * The tree of operation n as text, a chain of + and - as its signed terms and a chain of * and
	 * / as its factors and divisors, each in a fixed order.
	 */
	private static String describe(final Expression steps, final int n)
	{
		final Operation o = steps.items.get(n);
		if (o.op.group > 1)
			return "(" + operand(steps, o.left) + o.op.symbol + operand(steps, o.right) + ")";
		final ArrayList<String> terms = new ArrayList<String>();
		chain(steps, n, o.op.group, false, terms);
		Collections.sort(terms);
		return terms.toString();
		}


	/**
	 * Adds the operands of operation n that are no operation of group to terms, signed - or / when
	 * under an odd number of right operands of - or /, and follows those that are.
	 */
	private static void chain(final Expression steps, final int n, final int group, final boolean inverse,
		final ArrayList<String> terms)
	{
		final Operation o = steps.items.get(n);
		final Node[] nodes = { o.left, o.right };
		for (int k = 0; k < 2; k++)
		{
			final boolean inv = inverse ^ (k == 1 && (o.op == Operator.Subtr || o.op == Operator.Div));
			if (nodes[k] instanceof NumberNode && steps.items.get(nodes[k].tag).op.group == group)
				chain(steps, nodes[k].tag, group, inv, terms);
			else
				terms.add((inv ? "-/" : "+*").charAt(group) + operand(steps, nodes[k]));
			}
		}


	private static String operand(final Expression steps, final Node node)
	{
		return node instanceof NumberNode ? describe(steps, node.tag) : node.value.toString();
		}
	}
