/*
 * Applies a spinner selection to the performance screen's filters. Id 0 sets the score filter and
 * refreshes the score list, and any other id sets the summary filter. Both paths go through
 * selectItem, which receives null when nothing is selected.
 */
package achievement;

import android.view.View;
import android.widget.AdapterView;

import com.calnozo.dodo.score.PerformActivity;

/**
 * Selection handler for filter widgets.
 */
public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener
{
	public final int					index;
	public final PerformActivity		activity;

	public SpinnerSelectListener(PerformActivity owner, int id)
		{
		super();
		index = id;
		activity = owner;
		}
	
	public final void	selectItem(ScoreSet item)
		{
		switch (index)
			{
			case 0		:	// Score filter
				// Reselecting the same set, compared by reference, changes nothing.
				if (item != activity.scoreFilter)
					{
					activity.scoreFilter = item;
					if (item != null)
						activity.updateScoreList(new ScoreStore(activity, item));
					else
						{
						ScoreListAdapter	adapter = activity.scoreAdapter;
						// With no set, the list is emptied and no row stays selected.
						adapter.items = null;
						adapter.selectedIndex = -1;
						adapter.notifyDataSetChanged();
						}					
					activity.setupFooter();
					}
				break;
			default		:	// Summary filter
				if (item != activity.summaryFilter)
					{
					activity.summaryFilter = item;
					activity.summaryAdapter.setScoreSet(item);
					activity.setupFooter();
					}
				break;
			}
		}
	@Override
	public final void onItemSelected(AdapterView spinner, View view, int pos, long id)
		{
		selectItem((ScoreSet) spinner.getAdapter().getItem(pos));
		}
	@Override
	public final void onNothingSelected(AdapterView spinner)
		{
		selectItem(null);
		}
}
