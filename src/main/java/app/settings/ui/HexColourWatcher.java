/*
 * Validates edits to a hex colour field through the three TextWatcher callbacks in order.
 * beforeTextChanged snapshots the old text, and onTextChanged records where the inserted
 * characters start and how many there are. afterTextChanged then checks the inserted run,
 * uppercases it, applies the colour once there are six characters, or beeps and restores the
 * snapshot.
 */
package app.settings.ui;

import android.graphics.Color;
import android.media.ToneGenerator;
import android.text.Editable;
import android.text.TextWatcher;

import com.calnozo.dodo.config.ColourPickActivity;

/**
 * Restricts the hex colour entry to upper-case hex digits, applies the colour once six digits
 * are entered and reverts invalid edits
 */
public final class HexColourWatcher implements TextWatcher
{
	public final ColourPickActivity activity;
	public String before;
	public int selStart;
	public int selCount;

	public HexColourWatcher(ColourPickActivity activity)
	{
		this.activity = activity;
		this.before = null;
		this.selStart = -1;
		this.selCount = 0;
	}

	@Override
	public void afterTextChanged(Editable text)
	{
		final int length = text.length();
		boolean validate = true;
		// Only insertions are checked; deletions (count 0) and an emptied field pass straight
		// through.
		if ((length != 0) && (selCount != 0))
		{
			if (length <= 6)
			{
				final String after = text.subSequence(selStart, selStart + selCount).toString();
				if (after.matches("[0-9A-Fa-f]+"))
				{
					// Enforce capitals
					final String edited = after.toUpperCase();
					// The replace call re-enters this watcher, which then sees an all-capital run
					// and leaves it alone.
					if (!edited.equals(after)) text.replace(selStart, selStart + selCount, edited);
				}
				else validate = false; // Not allowed text
			}
			else validate = false;
		}
		if (validate && (length == 6))
		{
			try
			{
				// The text is parsed as #RRGGBB, so 1A2B3C becomes an opaque colour; a parse
				// failure triggers the revert below.
				ColourPickActivity.setColour(activity, Color.parseColor("#" + text));
			}
			catch (IllegalArgumentException e)
			{
				// Reset the text back
				validate = false;
			}
		}
		// Reverting needs the snapshot from beforeTextChanged; without one, the rejected text
		// stays in the field.
		if (!validate && (before != null))
		{
			activity.tone.startTone(ToneGenerator.TONE_PROP_BEEP);
			text.replace(0, length, before);
		}
		// Forget the pending edit
		selCount = 0;
		selStart = -1;
		before = null;
	}

	@Override public void
	beforeTextChanged(CharSequence text, int start, int count, int after) {before = text.toString();}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		selStart = start;
		selCount = count;
	}
}
