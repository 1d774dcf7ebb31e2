/*
 * A ResIdOption that also holds a label resource; describe in GameSettings skips choices whose
 * label is 0.
 */
package app.rules;

import app.option.ResIdOption;

public final class ChoiceRule extends ResIdOption {

	public final int labelRes;

	public ChoiceRule(final String name, final int titleRes, final int labelRes,
			   final int defValue, final int[] texts) {
		super(name, titleRes, defValue, texts);
		this.labelRes = labelRes;
	}
}
