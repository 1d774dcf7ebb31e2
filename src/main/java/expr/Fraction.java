/*
 * Rational number with int parts, reduced at construction when the denominator is above 1. 0/0 is
 * the not-a-number value that failed operations return. pow raises a whole base to a fractional
 * exponent only when the root is whole and the result stays small, and scale multiplies by a
 * ratio. Both return NAN rather than a zero denominator.
 */
package expr;

import app.util.AssetLoader;

import java.io.Serializable;

public final class Fraction implements Comparable, Cloneable, Serializable
{
	private static final long serialVersionUID = 5161234701032541336L;
	
	
	public static final Fraction NAN = new Fraction(0, 0);
	public static final Fraction ZERO = new Fraction(0, 1);
	public static final Fraction ONE = new Fraction(1, 1);
	
	
	public int numerator, denominator;


	public Fraction(int num, int dnom)
	{
		numerator = num;
		denominator = dnom;
		
		// Only denominators above 1 are reduced. (6, 4) becomes 3/2, (-6, 4) becomes -3/2 with the
		// sign kept on the numerator, and (0, 5) becomes 0/1. Denominators of 0, 1 or below are
		// stored unchanged.
		if (dnom > 1)
		{
			if (num == 0) denominator = 1;
			else
			{
				final boolean neg = num < 0;
				if (neg) numerator = -num;
				
				final int d;
				// The larger of the two values is passed first to gcd.
				if (numerator >= dnom) d = AssetLoader.gcd(numerator, dnom);
				else d = AssetLoader.gcd(dnom, numerator);
				numerator /= d;
				denominator /= d;
				if (neg) numerator = -numerator;
				}
			}
		}


	/**
	 * The exponent's denominator is applied as a root and its numerator as a power: for 8^(2/3),
	 * the cube root 2 is squared to 4. NAN is returned for 0 to a non-positive power, a negative
	 * base under a root, a root that isn't whole, an exponent numerator above 10, or any partial
	 * product of magnitude 1000 or more.
	 */
	public static Fraction pow(final int base, final Fraction exp)
	{
		int expN = exp.numerator, expD = exp.denominator;
		int root = base;
		
		if (base == 0) return expN > 0 ? ZERO : NAN;
		if (base == 1) return ONE;
		final boolean neg = expN < 0;
		if (neg) expN = -expN;
		if (expN > 10) return NAN;
		
		// A fractional exponent needs a whole root of the base.
		if (expD > 1)
		{
			if (base < 0) return NAN;
			final double realRoot = Math.pow(base, 1. / expD);
			final int wholeRoot = (int) realRoot;
			final double rootFraction = realRoot - wholeRoot;
			// Math.pow can land just below or above a whole root, such as 1.9999999 for the cube
			// root of 8, so values within one millionth of a whole number count as that number.
			if (rootFraction > .999999) root = wholeRoot + 1;
			else if (rootFraction < .000001) root = wholeRoot;
			else return NAN;
			}
		
		int result = 1;
		for (int s = expN; --s >= 0;)
		{
			result *= root;
			if (Math.abs(result) >= 1000) return NAN;
			}
		if (neg)
		{
			// A negative exponent gives the reciprocal; a negative power such as -8 becomes -1/8,
			// with the sign on the numerator.
			if (result <= 0) return new Fraction(-1, -result);
			return new Fraction(1, result);
			}

		return new Fraction(result, 1);
		}
	

	public final int compareFractions(final Fraction x)
	{
		final int a = numerator, b = denominator, c = x.numerator, d = x.denominator;
		
		// Cross-multiplies, so the sign matches a/b − c/d when both denominators are positive: 1/2
		// against 1/3 gives 3 − 2 = 1.
		return a * d - b * c;
		}
	
	
	public final Fraction scale(final int mult, final int div)
	{
		int a = numerator * mult;
		int b = denominator * div;
		
		if (b == 0) return NAN;
		// Signs are moved so that the denominator passed to the constructor is positive and gets
		// reduced; 3/4 scaled by (1, -2) becomes -3/8.
		return (b < 0) ? new Fraction(-a, -b) : new Fraction(a, b);
		}


	@Override
	public final Object clone() { return new Fraction(numerator, denominator); }
	
	
	@Override
	public final int compareTo(final Object o) { return compareFractions((Fraction) o); }
	
	
	@Override
	public final boolean equals(final Object o)
	{
		if (!(o instanceof Fraction)) return false;
		final Fraction f = (Fraction) o;
		return numerator == f.numerator && denominator == f.denominator;
		}


	@Override
	public final int hashCode() { return numerator * 31 + denominator; }


	@Override
	public final String toString()
	{
		if (denominator == 0) return "Not-A-Number";
		final StringBuilder sb = new StringBuilder();
		sb.append(numerator);
		if (denominator != 1)
		{
			sb.append('/').append(denominator);
			}
		return sb.toString();
		}
	}
