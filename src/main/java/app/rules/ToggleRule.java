/*
 * A BooleanOption with a description resource; describe omits any toggle whose descRes is 0.
 */
package app.rules;

import app.option.BooleanOption;

public final class ToggleRule extends BooleanOption {

	public final int descRes;

	public ToggleRule(final String name, final int labelRes, final int descRes, final boolean defValue) {
		super(name, labelRes, defValue);
		this.descRes = descRes;
	}
}
