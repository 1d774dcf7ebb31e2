/*
 * Forwards a click on a row to a target view with performClick; both kind branches do the same
 * thing, so kind does not change the behaviour.
 */
package app.settings.ui;

import android.view.View;

/** Forwards a click to the target view */
public final class ClickDelegate implements View.OnClickListener
{
	public final int kind;
	public final View target;

	public ClickDelegate(int kind, View target)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onClick(View view)
	{
		switch (kind)
		{
			case 0:target.performClick();
				break;
			default:target.performClick();
		}
	}
}
