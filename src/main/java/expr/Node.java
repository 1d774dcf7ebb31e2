/*
 * Abstract base of the operands of an expression. Each node carries an int tag and a Fraction
 * value and draws itself as a bitmap. Equality compares class, tag and value, and VALUE_ORDER
 * sorts nodes by value, largest first.
 */
package expr;

import android.content.res.Resources;
import android.graphics.Bitmap;

import app.cards.CardBitmaps;

import java.io.Serializable;

abstract public class Node implements Serializable
{
	private static final long serialVersionUID = 5698580045343687187L;
	
	public static final NodeComparator VALUE_ORDER = new NodeComparator(0);
	
	
	public final int tag;
	
	public boolean initialized;
	
	public Fraction value;
	
	
	public Node(final int tag, final Fraction value)
	{
		this.tag = tag;
		// A fresh Fraction is built so the node never shares its value object with the caller, and
		// the constructor reduces it.
		this.value = new Fraction(value.numerator, value.denominator);
		initialized = true;
		}
	
	public static boolean isSameKind(final Node n1, final Node n2)
	{
		return n2.getClass() == n1.getClass() && n2.tag == n1.tag;
		}


	@Override
	public final boolean equals(final Object o)
	{
		// The check uses isInstance on the receiver's class, so a node never equals a node of an
		// unrelated leaf class.
		if (o == null || !getClass().isInstance(o)) return false;
		final Node node = ((Node) o);
		return tag == node.tag && value.equals(node.value);
		}


	abstract public Bitmap render(final Resources r, final CardBitmaps resourceMap);
	}
