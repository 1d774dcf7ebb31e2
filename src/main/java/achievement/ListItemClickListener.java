/*
 * Opens the item tapped in a list, depending on the id given at construction. Id 0 opens the
 * details screen for a score, id 1 opens an achievement's details, and any other id loads a saved
 * game by its save name.
 */
package achievement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calnozo.dodo.score.AchDtlsActivity;
import com.calnozo.dodo.score.PerformActivity;
import com.calnozo.dodo.score.ResDetailsActivity;
import com.calnozo.dodo.start.SavedGamesActivity;

import app.dodo.ui.GameSession;

public final class ListItemClickListener implements AdapterView.OnItemClickListener
{
	public final int	actionId;
	public final Activity		activity;

	public ListItemClickListener(Activity owner, int id)
		{
		actionId = id;
		activity = owner;
		}
	@Override
	public final void onItemClick(AdapterView adapter, View target, int pos, long id)
	{
		Activity a = activity;
	switch(actionId)
		{
		case 0		:	// Score entry 
			final Intent dtl = new Intent(a, ResDetailsActivity.class);
			PerformActivity pf = (PerformActivity) a;
			dtl.putExtra("com.calnozo.dodo.Solutions", pf.scoreAdapter.getItem(pos)).
				putExtra("com.calnozo.dodo..Training", pos);
			// The tapped position goes along as an extra, and the details screen is started for a
			// result with request code 1000.
			pf.startActivityForResult(dtl, 1000);
			break;
		case 1		:	// Achievement entry
			pf = (PerformActivity) a;
			// Items in achievAdapter must be AchievementItem instances, because the cast throws
			// otherwise.
			pf.startActivity(new Intent(a, AchDtlsActivity.class).putExtra("com.calnozo.dodo.AchItem",
				(AchievementItem) pf.achievAdapter.items.get(pos)));
			break;
		default		:	// Saved game
			SavedGamesActivity svg = (SavedGamesActivity) a;
			// pos must index savedList, whose entries are read as GameSession objects.
			svg.openSavedGame(((GameSession) svg.savedList.get(pos)).saveName);
			break;
		}
	}
}
