/*
 * Performs a deletion once the user confirms it, using the position fixed when the dialog was
 * built. Id 0 removes a score from the selected set's store and saves it. Any other id deletes a
 * saved game file and drops it from the list.
 */
package achievement;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.calnozo.dodo.R;
import com.calnozo.dodo.score.PerformActivity;
import com.calnozo.dodo.start.SavedGamesActivity;

import app.dodo.ui.GameSession;
import dialog.StyledToast;

import java.util.ArrayList;

/**
 * Deletion action
 */
public final class DeleteClickListener implements DialogInterface.OnClickListener
{
	public final int	callbackId,
						position;
	public final Activity		activity;

	public DeleteClickListener(Activity owner, int pos, int id)
		{
		callbackId = id;
		activity = owner;
		position = pos;
		}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Activity a = activity;
		int	pos = position;
	switch(callbackId)
		{
		case 0		:	// Delete scorecard
			PerformActivity pf = (PerformActivity)	a;
			ScoreSet set = pf.scoreFilter;
			ScoreStore store = new ScoreStore(pf, set);					
			ArrayList<ScoreRecord> scores = store.scores;
			try
				{
				// A failing removal, such as a position past the end, is logged and ends the
				// action before anything is saved.
				scores.remove(pos);
				if (scores.isEmpty())
					pf.deleteFile(set.scoreFileName());
				}
			catch (Exception x)
				{
				x.printStackTrace();
				break;	
				}
			if (store.save())
				{
				StyledToast.createWithResource(a, R.string.msgScoreDel, Toast.LENGTH_LONG).show(); 
				pf.updateScoreList(store);
				}
			break;
		default		:	// Delete saved game
			SavedGamesActivity svg = (SavedGamesActivity) a;
			if (svg.deleteFile(((GameSession) svg.savedList.get(pos)).saveName))
				{
				StyledToast.createWithResource(a, R.string.msgGameDeleted, Toast.LENGTH_LONG).show(); 
				// The list entry is removed only after its file is deleted, so the list and the
				// files stay in step; an emptied list closes the screen.
				svg.savedList.remove(pos);
				if (svg.savedList.isEmpty())
					a.finish();
				else svg.adapter.notifyDataSetChanged();
				}
			break;
		}
	}
}
