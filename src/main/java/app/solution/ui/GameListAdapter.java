/*
 * Feeds list rows for two screens chosen by mode: mode 0 reads the Expression solutions of a
 * SolExpActivity and renders each one as a formula, and any other mode reads the GameSession
 * entries of a SavedGamesActivity and renders a colored, labeled summary. getCount, getItem and
 * getView all cast the stored activity by the same mode test, so the activity passed in must match
 * the mode or the casts fail. Item ids are simply positions, and a row passed back for reuse is
 * filled again rather than inflated anew.
 */
package app.solution.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnozo.dodo.R;
import com.calnozo.dodo.game.SolExpActivity;
import com.calnozo.dodo.start.SavedGamesActivity;

import app.compat.ResourceCompat;
import app.dodo.ui.GameSession;
import expr.Expression;
import expr.HintSolver;
import expr.Node;
import expr.NumberNode;
import expr.Operation;
import expr.Operator;
import app.rules.GameSettings;
import app.util.AssetLoader;

import java.util.Iterator;

/**
 * A {@link BaseAdapter} that populates views for {@link SolExpActivity} and
 * {@link SavedGamesActivity} lists.
 */
public final class GameListAdapter extends BaseAdapter {
	
	/**
	 * Selects the data source and row layout: 0 means solution formulas, and every other value
	 * means saved games.
	 */
	public final int mode;
	public final Activity activity;

	/**
	 * Constructs an adapter for the list of {@code activity}, with designated list {@code mode}.
	 */
	public GameListAdapter(final Activity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	/**
	 * Returns the number of list items.
	 */
	@Override
	public final int getCount() {
		switch (mode) {
		default:
			return ((SavedGamesActivity) activity).savedList.size();
		case 0:
			return ((SolExpActivity) activity).solutions.size();
		}
	}

	@Override
	public final Object getItem(final int position) {
		switch (mode) {
		default:
			return ((SavedGamesActivity) activity).savedList.get(position);
		case 0:
			return ((SolExpActivity) activity).solutions.get(position);
		}
	}

	@Override
	public final long getItemId(final int position) {
		switch (mode) {
		default:
			return position;
		case 0:
			return position;
		}
	}

	/**
	 * Retrieves and displays List item content at a valid {@code position}.
	 *
	 * @return a populated {@link View} containing the column name and value.
	 */
	@Override
	public final View getView(final int position, final View reuse, final ViewGroup parent) {
		switch (mode) {
		default: {
			ViewGroup item;
			if (reuse == null) {
				item = (ViewGroup) ((SavedGamesActivity) activity).inflater.inflate(
					R.layout.svgm_item, parent, false);
				// Each new item gets its own copy of the shared background
				Drawable.ConstantState background = ((SavedGamesActivity) activity).background.getConstantState();
				// When the shared background has no constant state, the shared drawable itself is
				// set instead of a fresh copy.
				ResourceCompat.setBackgroundCompat(item, background == null ?
					((SavedGamesActivity) activity).background : background.newDrawable());
			} else {
				item = (ViewGroup) reuse;
			}

			// Each label and value is appended as its own color span, the label in labelColor and
			// the value in valueColor. There is one pair per line, except deck and pile size,
			// which stays on the deal-number line after four spaces.
			final GameSession savedGame = (GameSession) getItem(position);
			final GameSettings rules = savedGame.settings;
			final SpannableStringBuilder savedVal = new SpannableStringBuilder();

			// Start date
			savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).labelColor, ((SavedGamesActivity) activity).startedLabel));
			savedVal.append(' ');
			String valueText = AssetLoader.formatTime(((SavedGamesActivity) activity), savedGame.startedTime);
			savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).valueColor, valueText));
			savedVal.append('\n');

			// Saved date
			savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).labelColor, ((SavedGamesActivity) activity).savedLabel));
			savedVal.append(' ');
			valueText = AssetLoader.formatTime(((SavedGamesActivity) activity), savedGame.savedTime);
			savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).valueColor, valueText));
			savedVal.append('\n');

			// Deal number
			savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).labelColor, ((SavedGamesActivity) activity).setNoLabel));
			savedVal.append(' ');
			savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).valueColor, savedGame.formatSetNo()));
			savedVal.append("    ");

			// Deck and pile size
			savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).labelColor, ((SavedGamesActivity) activity).deckPileLabel));
			savedVal.append(' ');
			// Shown as deck size over pile size, e.g. "40/12".
			valueText = String.valueOf(savedGame.deckSize()) + "/" + savedGame.pileSize();
			savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).valueColor, valueText));

			// Variant twists (optional)
			StringBuilder twistsVal = rules.describe(false, ((SavedGamesActivity) activity).resources);
			// describe(false, ...) can return an empty builder, and then the twists line is left
			// out entirely.
			if (twistsVal.length() > 0) {
				savedVal.append('\n');
				savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).labelColor, ((SavedGamesActivity) activity).twistsLabel));
				savedVal.append(' ');
				savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).valueColor, twistsVal));
			}

			// Player scores
			int players = rules.playerCountRule.getValue() + 1;
			savedVal.append('\n');
			savedVal.append(ResourceCompat.colorSpan(((SavedGamesActivity) activity).labelColor, players > 1 ?
				((SavedGamesActivity) activity).scoresLabel : ((SavedGamesActivity) activity).scoreLabel));
			savedVal.append(' ');
			// Reads scores[0] through scores[players - 1], so the scores array must hold at least
			// players entries.
			for (int p=0; p<players; p++) {
				if (p > 0) {
					savedVal.append(',');
				}
				SpannableString score = new SpannableString(String.valueOf(savedGame.scores[p]));
				score.setSpan(new ForegroundColorSpan(((SavedGamesActivity) activity).valueColor), 0, score.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				savedVal.append(score);
			}

			((TextView) item.findViewById(R.id.value)).setText(savedVal);
			((TextView) item.findViewById(R.id.title)).setText(String.valueOf(position + 1));
			return item;
		}
		case 0: {
			ViewGroup item = reuse == null ?
				(ViewGroup) ((SolExpActivity) activity).inflater.inflate(
					R.layout.solexp_line, parent, false) : (ViewGroup) reuse;

			TextView label = item.findViewById(R.id.label);
			TextView value = item.findViewById(R.id.value);
			label.setText(String.valueOf(position + 1));

			HintSolver solver = ((SolExpActivity) activity).solver;
			Expression expression = (Expression) ((SolExpActivity) activity).solutions.get(position);

			// Each operation's rendered text is stored in text at its own index, together with its
			// operator group. A NumberNode operand's tag points back to the earlier step that
			// produced it, so every such tag must be below the current index. Only the last step's
			// text is shown, so the expression needs at least one operation.
			int count = expression.items.size();
			Spannable[] text = new Spannable[count];
			int[] groups = new int[count];
			Node left = null;
			Node right = null;
			CharSequence leftText = null;
			CharSequence rightText = null;
			int index = 0;
			for (Iterator<Operation> i = expression.items.iterator(); i.hasNext(); index++) {
				Operation operation = i.next();
				Operator op = operation.op;
				int group = op.group;
				groups[index] = group;

				left = operation.left;
				right = operation.right;

				// Whether a concatenation has to show its operator sign
				boolean showSign = false;
				for (int n=0; n<2; n++) {
					Node operand;
					CharSequence operandText;
					boolean isLeft;

					if (n == 0) {
						isLeft = true;
						operand = left;
					} else {
						isLeft = false;
						operand = right;
					}

					if (operand instanceof NumberNode) {
						int operandIndex = operand.tag;
						operandText = text[operandIndex];
						int operandGroup = groups[operandIndex];
						// Parentheses go around an earlier step when the current operator's group
						// is higher, or when that step is the right operand of Subtr or Div with
						// an equal group, e.g. a right operand rendered as 2-1 under Subtr yields
						// 5-(2-1). Adding parentheses also forces a concatenation to show its
						// sign.
						if (group > operandGroup || (!isLeft && group == operandGroup && (op == Operator.Subtr || op == Operator.Div))) {
							SpannableStringBuilder str = new SpannableStringBuilder();
							str.append(ResourceCompat.colorSpan(-3355648, "("));
							str.append(operandText);
							str.append(ResourceCompat.colorSpan(-3355648, ")"));
							operandText = str;
							showSign = true;
						} else {
							// The regex also matches an empty string, which then counts as all
							// digits.
							String val = operandText.toString();
							// Without parentheses, the sign is hidden only when the operand text
							// is all digits and a left operand is not "0". The second operand
							// keeps a sign that the first one needs.
							showSign |= !(val.matches("[0-9]*") && (!isLeft || !val.equals("0")));
						}
					} else {
						// Leaf operands print only the numerator. A left leaf of 0 forces the
						// sign, e.g. concatenating 0 and 5 keeps the sign between them instead of
						// reading 05.
						int val = operand.value.numerator;
						operandText = String.valueOf(val);
						if (isLeft && val == 0) {
							showSign = true;
						}
					}
					if (n == 0) {
						leftText = operandText;
					} else {
						rightText = operandText;
					}
				}

				SpannableStringBuilder str = new SpannableStringBuilder();
				str.append(leftText);
				// The sign character comes from the solver's symbols by operator ordinal and is
				// colored by operator group.
				if (op != Operator.Concat || showSign) {
					String sign = String.valueOf(solver.operationRules.symbols[op.ordinal()]);
					str.append(ResourceCompat.colorSpan(HintSolver.palette[group], sign));
				}
				str.append(rightText);
				text[index] = str;
			}
			value.setText(text[count - 1]);
			return item;
		}
		}
	}
}
