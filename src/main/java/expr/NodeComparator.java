/*
 * Comparator with two modes, picked by kind. Kind 0 orders Nodes by value, largest first; any
 * other kind orders GameSession objects by savedTime, oldest first.
 */
package expr;

import java.util.Comparator;

import app.dodo.ui.GameSession;

public final class NodeComparator implements Comparator
{
	public final int kind;
	
	
	public NodeComparator(final int kind) { this.kind = kind; }

	

	@Override
	public final int compare(final Object o1, final Object o2)
	{
		switch (kind)
		{
			case 0: // VALUE_ORDER
				{
				final Node n1 = (Node) o1, n2 = (Node) o2;
				// n2 is compared to n1, which reverses the order.
				return n2.value.compareFractions(n1.value);
				}
			
			default: // by saved time
				{
				final GameSession s1 = (GameSession) o1, s2 = (GameSession) o2;
				final long t = s1.savedTime - s2.savedTime;
				// The long difference is reduced to -1, 0 or 1 rather than cast to int.
				return t > 0 ? 1 : t < 0 ? -1 : 0;
				}
			}
		}
	}
