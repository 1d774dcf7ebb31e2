/*
 * One step of an expression: two operand nodes, the operator between them and the stored result.
 */
package expr;

import java.io.Serializable;

public final class Operation implements Serializable
{
	private static final long serialVersionUID = -6454197877310613578L;
	
	
	public final Node left, right;
	public final Operator op;
	public final Fraction result;
	

	public Operation(final Node left, final Operator op, final Node right, final Fraction result)
	{
		this.left = left;
		this.op = op;
		this.right = right;
		this.result = result;
		}
	
	
	
	
	@Override
	public final String toString() {
		// Uses the operator's fixed symbol, not the user-chosen one from OperationRules, giving
		// text such as 3/2+1=5/2.
		return "" + left.value + op.symbol + right.value + "=" + result;
	}
	}
