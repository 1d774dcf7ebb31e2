/*
 * Shows the eight summary options of SummaryStats as label and value rows. Rows appear only after
 * setScoreSet is given a set, which reloads the totals from that set's file before the list
 * refreshes. The last-score row is highlighted only on the after-game screen, and only while the
 * displayed set is the activity's gameOverResult.
 */
package achievement;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnozo.dodo.R;
import com.calnozo.dodo.score.PerformActivity;

import app.compat.ResourceCompat;
import app.option.Option;

/**
 * The totals of one score set, a label/value row per summary value. After a game, the last score
 * row of the game's set gets the background.
 */
public final class SummaryAdapter extends BaseAdapter
{
	private final PerformActivity	activity;
	private final SummaryStats		stats;
	private final boolean			gameOver;
	private final GradientDrawable	background;
	/**
	 * The list stays empty while this is null, which is both the initial state and the state after
	 * setScoreSet(null).
	 */
	private ScoreSet				scoreSet;

	public SummaryAdapter(PerformActivity owner, SummaryStats summary, boolean afterGame, GradientDrawable bg)
		{
		super();
		activity = owner;
		stats = summary;
		gameOver = afterGame;
		background = bg;
		}

	/**
	 * Reads the totals of set; null shows nothing
	 */
	public final void setScoreSet(ScoreSet set)
		{
		scoreSet = set;
		// With null, the earlier totals stay in stats, but getCount returns 0, so none are shown.
		if (set != null)
			stats.load(set);
		// The refresh comes after load, so rows read the new values.
		notifyDataSetChanged();
		}

	@Override
	public final int getCount()
		{	return (scoreSet == null) ? 0 : stats.options.length;	}

	@Override
	public final Option getItem(int pos)
		{	return stats.options[pos];	}

	@Override
	public final long getItemId(int pos)
		{	return pos;	}

	@Override
	public final View getView(int pos, View row, ViewGroup parent)
		{
		PerformActivity a = activity;
		Resources res = a.resources;
		if (row == null)
			row = a.getLayoutInflater().inflate(R.layout.rdt_line, parent, false);
		Option option = getItem(pos);
		Drawable bg = null;
		// After a game in ShortOne, viewing MediumOne highlights nothing, because the set check
		// fails.
		if (gameOver && scoreSet == a.gameOverResult && option == stats.lastScore)
			{
			// Each highlighted row gets its own copy of the background when the drawable supports
			// that.
			Drawable.ConstantState state = background.getConstantState();
			bg = (state == null) ? background : state.newDrawable();
			}
		// Passing null clears a highlight left on a recycled row.
		ResourceCompat.setBackgroundCompat(row, bg);
		TextView label = (TextView) row.findViewById(R.id.label),
				 value = (TextView) row.findViewById(R.id.value);
		label.setText(option.id);
		label.setTextColor(ResourceCompat.getColorCompat(res, R.color.itemLbl));
		value.setText(option.toDisplayString(res));
		value.setTextColor(ResourceCompat.getColorCompat(res, R.color.itemValRlsd));
		return row;
		}
}
