/*
 * Ordered list of Operation steps, with a copy constructor and a readable form that joins the
 * steps with "; ", as in 2+3=5; 5*4=20.
 */
package expr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class Expression implements Serializable, Iterable
{
	private static final long serialVersionUID = 3137830268390748870L;

	public final ArrayList<Operation> items;
	

	public Expression(final int size)
	{
		items = new ArrayList<Operation>(size);
		}
	
	public Expression(final Expression src)
	{
		// Copies the list itself, but both expressions hold the same Operation objects.
		items = new ArrayList(src.items);
		}
	
	
	
	
	@Override
	public final Iterator iterator() {
		return items.iterator();
		}
	
	@Override
	public final String toString()
	{
		final StringBuilder sb = new StringBuilder();
		for (final Operation t : items)
		{
			if (sb.length() > 0) sb.append("; ");
			sb.append(t.toString());
		}
		return sb.toString();
		}
	}
