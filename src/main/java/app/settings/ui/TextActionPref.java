/*
 * Adds click handling to TextPref: tapping the value or its row advances the RangeOption to its
 * next value, redraws the text and applies it.
 */
package app.settings.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.option.RangeOption;
import com.calnozo.dodo.R;

/**
 * A {@link TextPref} whose value steps to the next one when clicked
 */
public final class TextActionPref extends TextPref implements View.OnClickListener
{
	@Override
	public final void bindView(ViewGroup view)
	{
		super.bindView(view);
		TextView value = view.findViewById(R.id.value);
		value.setOnClickListener(this);
		// The row click is forwarded to the value view, so onClick always receives that TextView
		// and the cast holds.
		view.setOnClickListener(new ClickDelegate(/*kind*/0, value));
	}

	@Override public void onClick(View view)
	{
		((RangeOption)applySetting).next();
		((TextView)view).setText(applySetting.toDisplayString(activity.getResources()));
		apply();
	}
}
