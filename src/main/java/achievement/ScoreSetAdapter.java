/*
 * Feeds a spinner with the ScoreSet entries in sets, using each set's localized title as its text.
 * The closed view clears its background to transparent, while drop-down rows get the given
 * background drawable. Item ids are enum ordinals, so an id follows its set rather than its
 * position.
 */
package achievement;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnozo.dodo.R;
import com.calnozo.dodo.score.PerformActivity;

import java.util.ArrayList;

import app.compat.ResourceCompat;

/**
 * Spinner of score sets, each shown by its title. sets may be replaced, then notifyDataSetChanged.
 */
public final class ScoreSetAdapter extends BaseAdapter
{
	/**
	 * Replacing this list must be followed by notifyDataSetChanged. getCount reads it directly and
	 * does not accept null.
	 */
	public ArrayList				sets;
	private final LayoutInflater	inflater;
	private final Resources			resources;
	private final GradientDrawable	background;

	public ScoreSetAdapter(PerformActivity owner, ArrayList items, GradientDrawable bg)
		{
		super();
		sets = items;
		background = bg;
		inflater = owner.getLayoutInflater();
		resources = owner.resources;
		}

	@Override
	public final int getCount()
		{	return sets.size();	}

	@Override
	public final ScoreSet getItem(int pos)
		{	return (ScoreSet) sets.get(pos);	}

	@Override
	public final long getItemId(int pos)
		{	return getItem(pos).ordinal();	}

	@Override
	public final View getDropDownView(int pos, View row, ViewGroup parent)
		{
		TextView text = (TextView) ((row != null) ? row : inflater.inflate(R.layout.cfg_spnr_ddown, parent, false));
		// The same background drawable instance is set on every drop-down row.
		ResourceCompat.setBackgroundCompat(text, background);
		text.setText(getItem(pos).title(resources));
		return text;
		}

	@Override
	public final View getView(int pos, View row, ViewGroup parent)
		{
		TextView text = (TextView) ((row != null) ? row : inflater.inflate(R.layout.cfg_spnr_view, parent, false));
		text.setText(getItem(pos).title(resources));
		// A transparent colour replaces any background a recycled view may carry.
		text.setBackgroundColor(Color.TRANSPARENT);
		return text;
		}
}
