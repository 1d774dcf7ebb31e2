/*
 * Handles button clicks on the performance screen, choosing the action from the id given at
 * construction. Id 0 opens the help page, and id 1 asks before clearing the selected summary. Any
 * other id starts a sign-in, but only when a non-zero tab is pending and a Play Games helper
 * exists.
 */
package achievement;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.calnozo.dodo.R;
import com.calnozo.dodo.info.ItemHelpActivity;
import com.calnozo.dodo.score.PerformActivity;

public final class ActionClickListener implements View.OnClickListener
{
	public final int		actionId;
	public final PerformActivity		activity;

	public ActionClickListener(PerformActivity owner, int id)
		{
		actionId = id;
		activity = owner;
		}
	@Override
	public final void onClick(View view)
	{
		PerformActivity a = activity;
	switch(actionId)
		{
		case 0 :	// Help
			Intent hlp = new Intent(a, ItemHelpActivity.class);
			hlp.putExtra(ItemHelpActivity.ASSET_EXTRA, "perform")
				.putExtra("com.calnozo.dodo.InsideGame", false)
				.putExtra("com.calnozo.dodo.Orientation", a.requestedOrientation);
			// pendingTab indexes leaderboardParams, so a non-negative tab must lie within that
			// array; a negative tab opens help with no division.
			if (a.pendingTab >= 0)
				hlp.putExtra(ItemHelpActivity.DIV_ID_EXTRA,	PerformActivity.leaderboardParams[a.pendingTab]);
			a.startActivity(hlp);
			break;
		case 1		:	// Clear summary
			// With no summary selected there is nothing to clear, so no dialog is shown.
			if (a.summaryFilter == null)
				return;
			AlertDialog.Builder ask = new AlertDialog.Builder(a);
			ask.setTitle(null);
			ask.setMessage(a.resources.getString(R.string.prptClearSmry,
				a.summaryFilter.title(a.resources)));
			ask.setPositiveButton(R.string.yes, new ConfirmClickListener(a, 0));
			ask.setNegativeButton(R.string.no, null);
			ask.show();
			break;
		default	:
			// Sign in, then do the appropriate action
			if ((a.pendingTab != 0) && (a.playGames != null))
				a.playGames.signIn(new androidx.lifecycle.OwnerListener(4, this));
			break;
		}
	}
}
