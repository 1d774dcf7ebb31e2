/*
 * Lists the records in items as numbered prf_scor_line rows. The count is 0 while items is null.
 * The row at selectedIndex uses the pressed colour and its own copy of the background drawable.
 * Other rows use the released colour and have any background cleared. The score text changes
 * colour only when both withSubmit is on and the record's Submitted value is nonzero.
 */
package achievement;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnozo.dodo.R;
import com.calnozo.dodo.score.PerformActivity;

import java.util.ArrayList;

import app.compat.ResourceCompat;
import app.util.AssetLoader;

/**
 * The top scores of one set in prf_scor_line rows: place, save date, score. The row at
 * selectedIndex (the new record, -1 none) gets the background; with submitting on, the score of
 * a submitted record is marked in the selection colour.
 */
public final class ScoreListAdapter extends BaseAdapter
{
	/**
	 * This may be null or replaced from outside. getCount treats null as an empty list.
	 */
	public ArrayList				items;
	public int						selectedIndex;
	private final PerformActivity	activity;
	private final boolean			withSubmit;
	private final GradientDrawable	background;

	public ScoreListAdapter(PerformActivity owner, boolean submit, GradientDrawable bg)
		{
		super();
		activity = owner;
		withSubmit = submit;
		background = bg;
		// -1 matches no position, so no row is highlighted until a caller sets an index.
		selectedIndex = -1;
		}

	@Override
	public final int getCount()
		{	return (items == null) ? 0 : items.size();	}

	@Override
	public final ScoreRecord getItem(int pos)
		{	return (ScoreRecord) items.get(pos);	}

	@Override
	public final long getItemId(int pos)
		{	return pos;	}

	@Override
	public final View getView(int pos, View row, ViewGroup parent)
		{
		PerformActivity a = activity;
		Resources res = a.resources;
		if (row == null)
			row = a.getLayoutInflater().inflate(R.layout.prf_scor_line, parent, false);
		ScoreRecord rec = getItem(pos);
		// Only one row can match. With selectedIndex 2, the third row is highlighted.
		boolean selected = (pos == selectedIndex);
		int color = ResourceCompat.getColorCompat(res, selected ? R.color.itemValPrsd : R.color.itemValRlsd);
		Drawable bg = null;
		if (selected)
			{
			// A copy from the constant state keeps rows from sharing one drawable's state. Without
			// a constant state, the shared drawable is used.
			Drawable.ConstantState state = background.getConstantState();
			bg = (state == null) ? background : state.newDrawable();
			}
		// Passing null clears the highlight left on a recycled row.
		ResourceCompat.setBackgroundCompat(row, bg);

		TextView place = (TextView) row.findViewById(R.id.env),
				 date = (TextView) row.findViewById(R.id.ctime),
				 score = (TextView) row.findViewById(R.id.outcome);
		place.setText(String.valueOf(pos + 1));
		place.setTextColor(color);
		// Centred like the title of column 1
		date.setGravity(Gravity.CENTER);
		// The date shown is the record's Saved time, formatted through AssetLoader with the
		// activity.
		date.setText(AssetLoader.formatTime(a, rec.getLong(StatKey.Saved)));
		date.setTextColor(color);
		score.setText(String.valueOf(rec.getInt(StatKey.Score)));
		// Without submit mode, a submitted record keeps the row colour.
		score.setTextColor((withSubmit && rec.getLong(StatKey.Submitted) != 0) ? ResourceCompat.getColorCompat(res, R.color.listItemSel) : color);
		return row;
		}
}
