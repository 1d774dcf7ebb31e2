/*
 * The six operators, in the order OperationRules relies on. Each has a group, a default symbol,
 * and its slot in the settings operator options, which is -1 for Exp.
 */
package expr;

public enum Operator
{
	Add (     0, '+', 0),
	Subtr(    0, '-', 1),
	Mult (    1, '*', 2),
	Div  (    1, '/', 3),
	Exp  (    2, '^',-1),
	Concat(   3, '#', 4),
	;
	

	public final int group;
	public final int index;
	
	public final char symbol;
	
	Operator(final int group, final char symbol, final int index)
	{
		this.group = group;
		this.symbol = symbol;
		this.index = index;
		}
	}
