/*
 * A RangeOption named MN that carries a hint resource, which describe prints before its value.
 */
package app.rules;

import com.calnozo.dodo.R;

import app.option.RangeOption;

public final class MagicNumberRule extends RangeOption {

	public final int hintRes;

	public MagicNumberRule() {
		super("MN", R.string.rulMagNumb, 0, 24, 12, 36);
		hintRes = R.string.rcdMagNumb;
	}
}
