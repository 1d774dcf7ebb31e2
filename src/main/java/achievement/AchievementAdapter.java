/*
 * Builds one prf_ach_line row per achievement with a key, in enum declaration order, numbering the
 * rows from 1. Each row's text and colours come from the store's progress for that item, read
 * again on every getView call. Each row falls into one of three cases: unlocked with a stored
 * time, partly counted, or not started.
 */
package achievement;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnozo.dodo.R;
import com.calnozo.dodo.score.PerformActivity;

import java.util.ArrayList;
import java.util.List;

import app.compat.ResourceCompat;
import app.util.AssetLoader;

/**
 * The listed achievements in prf_ach_line rows: number, title, progress as on the details screen.
 * Progress is read from the store on every row, so notifyDataSetChanged shows a sync. Reached
 * ones get the background.
 */
public final class AchievementAdapter extends BaseAdapter
{
	public final List				items;
	private final PerformActivity	activity;
	private final AchievementStore	store;
	private final GradientDrawable	background;

	public AchievementAdapter(PerformActivity owner, AchievementStore progress, GradientDrawable bg)
		{
		super();
		activity = owner;
		store = progress;
		background = bg;
		// AchievementStore.count counts exactly the items with a key, so the list never grows past
		// its initial capacity.
		items = new ArrayList(AchievementStore.count);
		// Keyless entries such as ReadPages are skipped, so a row's position is not the enum
		// ordinal.
		for (AchievementItem a : AchievementItem.values())
			if (a.key != null)
				items.add(a);
		}

	@Override
	public final int getCount()
		{	return items.size();	}

	@Override
	public final AchievementItem getItem(int pos)
		{	return (AchievementItem) items.get(pos);	}

	@Override
	public final long getItemId(int pos)
		{	return pos;	}

	@Override
	public final View getView(int pos, View row, ViewGroup parent)
		{
		PerformActivity a = activity;
		Resources res = a.resources;
		if (row == null)
			row = a.getLayoutInflater().inflate(R.layout.prf_ach_line, parent, false);
		AchievementItem item = getItem(pos);
		Progress p = store.getProgress(item);
		// With no entry yet, count and unlockTime are both 0, so the row takes the not-started
		// branch.
		int count = (p == null) ? 0 : p.count;
		long unlockTime = (p == null) ? 0 : p.unlockTime;
		boolean reached = count >= item.goal;

		Drawable bg = null;
		if (reached)
			{
			// A drawable copied from its constant state lets each row own its bounds and state.
			// Without a constant state, the shared drawable is used.
			Drawable.ConstantState state = background.getConstantState();
			bg = (state == null) ? background : state.newDrawable();
			}
		// Passing null clears the background a recycled row may still carry from a reached item.
		ResourceCompat.setBackgroundCompat(row, bg);

		CharSequence dtls;
		int color;
		// Reached with a zero unlockTime falls through to the points branch, since count is at
		// least the goal. With goal 1 and count 1, the row shows points 1 of 1.
		if (reached && unlockTime != 0)
			{
			color = ResourceCompat.getColorCompat(res, R.color.itemValPrsd);
			dtls = res.getString(R.string.achUnlock, AssetLoader.formatDate(a.app.locale, unlockTime));
			}
		else if (count > 0)
			{
			color = ResourceCompat.getColorCompat(res, R.color.itemValRlsd);
			dtls = res.getString(R.string.achPoints, count, item.goal);
			}
		else
			{
			// An alpha of 136 out of 255 dims the pressed colour to about half opacity.
			color = ResourceCompat.withAlpha(ResourceCompat.getColorCompat(res, R.color.itemValPrsd), 136);
			dtls = res.getText(R.string.achNotYet);
			}
		TextView number = (TextView) row.findViewById(R.id.label),
				 title = (TextView) row.findViewById(R.id.value),
				 details = (TextView) row.findViewById(R.id.dtls);
		number.setText(String.valueOf(pos + 1));
		number.setTextColor(color);
		// Centred like the title of column 1
		title.setGravity(Gravity.CENTER);
		title.setText(item.titleRes);
		title.setTextColor(ResourceCompat.getColorCompat(res, R.color.itemValRlsd));
		details.setText(dtls);
		details.setTextColor(color);
		return row;
		}
}
