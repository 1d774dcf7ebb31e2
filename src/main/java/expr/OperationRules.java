/*
 * Evaluates one operator on two nodes under the game's rules, and draws operator icons. The
 * constructor reads the negative, fraction, exponent and merge switches from the rule settings,
 * and each operator's displayed symbol from the user settings. evaluate then dispatches through
 * rules, which holds one OperatorRule per Operator in ordinal order. It returns Fraction.NAN for
 * any result the rules forbid or that can't be computed. availableOperators and classifyOperators
 * describe which operators a game may use.
 */
package expr;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.calnozo.dodo.R;

import java.util.ArrayList;

import app.compat.ResourceCompat;

import app.option.ObjectArrayOption;
import app.option.Option;

import app.settings.ui.GameSettings;


import app.util.AssetLoader;

public final class OperationRules
{
	public final boolean allowNegative, allowFraction, allowExponent;
	
	public final int concatLevel;
	
	public final char[] symbols;
	
	public final AssetLoader[] rules;
	
	
	
	
	
	public OperationRules(final GameSettings settings, final app.rules.GameSettings gameRules) 
	{
		// Built in Operator ordinal order, so rules[op.ordinal()] holds the rule whose kind equals
		// that ordinal.
		rules = new AssetLoader[]
			{
			new OperatorRule(this, 0),
			new OperatorRule(this, 1),
			new OperatorRule(this, 2),
			new OperatorRule(this, 3),
			new OperatorRule(this, 4),
			new OperatorRule(this, 5),
			};

		allowNegative = gameRules.negativesRule.getBooleanValue();
		allowFraction = gameRules.fractionRule.getBooleanValue();
		allowExponent = gameRules.exponentRule.getBooleanValue();
		
		// 0 when merging is off, 1 when only merging is on, and 2 when images may be merged too;
		// evaluate accepts NumberNode operands for Concat only at level 2.
		int level = 0;
		if (gameRules.mergeRule.getBooleanValue())
		{
			if (gameRules.mergeImagesRule.getBooleanValue()) level = 2; else level = 1;
			}
		concatLevel = level;
		
		final Option[] opts = settings.operators;
		
		final Operator[] list = Operator.values();
		final int count = list.length;
		final char[] symb = new char[count];
		for (int i = 0; i < count; i++)
		{
			final Operator o = list[i];
			// Exp has option index -1, so its symbol is fixed instead of read from the settings.
			if (o == Operator.Exp) symb[i] = '^';
			else
			{
				final ObjectArrayOption symbolOption = (ObjectArrayOption) opts[o.index];
				// settings.operators is indexed by Operator.index, and the option's current value
				// picks the Character from its values array.
				symb[i] = (Character) symbolOption.values[symbolOption.getValue()];
				}
			}
		symbols = symb;
		}
	
	
	
	/**
	 * Returns 2 when every operator is Add, and 3 when all are one other operator or the array is
	 * empty. Returns 4 for a mix of Add and Subtr only, 5 for any other mix that includes Concat,
	 * and 1 otherwise.
	 */
	public static int classifyOperators(final Operator[] selected)
	{
		Operator firstOp = null;
		boolean allSame = true, addSubOnly = true;
		boolean hasConcat = false;
		for (final Operator o : selected)
		{
			firstOp = (firstOp == null) ? o : firstOp;
			if (!o.equals(firstOp)) allSame = false;
			if (!o.equals(Operator.Add) && !o.equals(Operator.Subtr)) addSubOnly = false;
			if (o.equals(Operator.Concat)) { hasConcat = true; addSubOnly = false; }
			}
		
		if (allSame)
		{
			if (Operator.Add.equals(firstOp)) return 2;
			else return 3;
			}
		else if (addSubOnly) return 4;
		else if (hasConcat) return 5;
		else return 1;
		}
	
	
	
	public final Bitmap drawOperatorIcon(final Resources r, final Operator op)
	{
		final char c = symbols[op.ordinal()];
		
		final int w = r.getDimensionPixelSize(R.dimen.numbrCardW);
		final int h = r.getDimensionPixelSize(R.dimen.numbrCardH);
		
		final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		
		final Canvas canvas = new Canvas(bmp);
		
		final Drawable d = ResourceCompat.getDrawableCompat(r, R.drawable.oprbg);
		if (d != null)
		{
			d.setBounds(0, 0, w, h);
			d.draw(canvas);
			}
		
		final Paint paint = new Paint();
		
		paint.setTextSize(r.getDimensionPixelSize(R.dimen.iconTextSize));
		paint.setColor(ResourceCompat.getColorCompat(r, R.color.operColor));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		
		// With ascent negative, this baseline centers the glyph vertically in the icon.
		canvas.drawText(String.valueOf(c), w * .5f,
			(h - paint.ascent() - paint.descent()) * .5f, paint);
		
		return bmp;
		}
	
	
	
	public final Operator[] availableOperators()
	{
		final Operator[] prims = Operator.values();
		final ArrayList<Operator> avail = new ArrayList<Operator>(prims.length);
		
		// The first four values are Add, Subtr, Mult and Div, which are offered in every game.
		for (int i = 0; i < 4; i++) avail.add(prims[i]);
		
		if (allowExponent) avail.add(Operator.Exp);
		
		if (concatLevel > 0) avail.add(Operator.Concat);
		
		return avail.toArray(new Operator[avail.size()]);
		}
	
	
	
	
	public final Fraction evaluate(final Node node1, final Operator op, final Node node2)
	{
		// Below level 2, Concat is allowed only between two nodes that are not NumberNodes, such
		// as two cards.
		if (concatLevel < 2 && op == Operator.Concat)
		{
			if (node1 instanceof NumberNode || node2 instanceof NumberNode)
				return Fraction.NAN;
			}
		
		final OperatorRule rule = (OperatorRule) rules[op.ordinal()];
		
		final Fraction value1 = node1.value, value2 = node2.value;
		
		Fraction result;
		
		final OperationRules parent = rule.rules;
		
		switch (rule.kind)
		{
			case 0: // sum
			{
				final int d1 = value1.denominator;
				final int d2 = value2.denominator;
				if (d1 == 0 || d2 == 0)
					return Fraction.NAN;
				
				// Cross-multiplied sum: 1/2 + 1/3 becomes (1·2 + 1·3)/(2·3) = 5/6, which the
				// constructor then reduces.
				result = new Fraction(
					value2.numerator * d1 + value1.numerator * d2, d1 * d2);
				break;
				}
			
			case 1: // difference
				{
				final int d1 = value1.denominator;
				final int d2 = value2.denominator;
				if (d1 == 0 || d2 == 0) return Fraction.NAN;
				
				result = new Fraction(
					value1.numerator * d2 - value2.numerator * d1, d1 * d2);
				// Without negatives, 3 − 5 is rejected.
				if (!parent.allowNegative && result.numerator < 0)
					return Fraction.NAN;
				break;
				}
			
			case 2: // product
				// scale returns NAN when the combined denominator is 0.
				result = value1.scale(value2.numerator, value2.denominator);
				break;
				
			case 3: // ratio
				{
				// Divides by multiplying with the flipped operand, so a zero divisor gives a zero
				// denominator and NAN. Without fractions, 3 / 2 is rejected but 6 / 3 gives 2.
				result = value1.scale(value2.denominator, value2.numerator);
				if (!parent.allowFraction && result.denominator != 1)
					return Fraction.NAN;
				break;
				}
			
			case 4: // exponentiation
				if (value1.denominator == 0 || value2.denominator == 0)
					return Fraction.NAN;
				
				Fraction numFraction = Fraction.pow(value1.numerator, value2);
				Fraction denFraction = Fraction.pow(value1.denominator, value2);
				// Numerator and denominator are raised separately and then divided: (2/3)^2 gives
				// 4/9, and (2/3)^-1 gives 1/2 divided by 1/3, which is 3/2. A NAN from either pow
				// has a 0 part, so scale returns NAN.
				result = numFraction.scale(denFraction.denominator, denFraction.numerator);
				// A negative exponent gives a fraction, as division does.
				if (!parent.allowFraction && result.denominator != 1)
					return Fraction.NAN;
				break;
			
			default: // concatenation
				{
				result = Fraction.NAN;
				// Only whole numbers concatenate, and a negative right side gives NAN.
				if (value1.denominator != 1 || value2.denominator != 1) break;
				final int r = value2.numerator;
				if (r < 0) break;
				int l = value1.numerator;
				int mult = 10;
				// mult becomes the smallest power of 10 above r, so 12 # 5 gives 125, 12 # 0 gives
				// 120, 3 # 45 gives 345 and -12 # 5 gives -125.
				for (;r >= mult;) mult *= 10;
				result = new Fraction(l * mult + (l < 0 ? -r : r), 1);
				}
				break;
			}
		
		return result;
		}
	}
