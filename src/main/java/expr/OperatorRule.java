/*
 * Holds one operator's kind, matching the Operator ordinals 0 to 5, and a link back to the
 * OperationRules whose evaluate switches on that kind.
 */
package expr;

import app.util.AssetLoader;

public final class OperatorRule extends AssetLoader
{
	public final OperationRules rules;
	
	public final int kind;
	
	
	public OperatorRule(final OperationRules parent, final int kind)
	{
		this.kind = kind;
		
		rules = parent;
		}
	}
