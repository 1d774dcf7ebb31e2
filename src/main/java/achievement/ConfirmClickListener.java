/*
 * Runs the confirmed step of a yes/no dialog on the performance screen, chosen by the id given at
 * construction. Id 0 deletes the selected summary's file and reloads the saved sets. It then
 * either disables the summary tab when none remain or shows the nearest remaining set. Any other
 * id handles the achievements sync prompt: yes shows a toast and may start a background sync, and
 * any other button opens the global achievements view.
 */
package achievement;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.calnozo.dodo.R;
import com.calnozo.dodo.score.PerformActivity;

import app.compat.ResourceCompat;
import app.gameutil.AchievementSyncThread;
import app.gameutil.PlayGamesHelper;
import app.settings.ui.OptionEntry;
import dialog.StyledToast;

/**
 * User confirmation actions
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	public final int			actionId;
	public final PerformActivity			activity;

	public ConfirmClickListener(PerformActivity owner, int id)
		{
		actionId = id;
		activity = owner;
		}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		PerformActivity a = activity;
	switch(actionId)
		{
		default		:	// Reload Achievements action
			if (which == DialogInterface.BUTTON_POSITIVE)
				{
				StyledToast.createWithResource(a, R.string.msgGlobalAchvsContacting, Toast.LENGTH_SHORT).show();
				PlayGamesHelper helper = a.playGames;
				AchievementStore store = a.achievements;
				// The sync thread starts only when sign-in has begun and its host activity is not
				// finishing; otherwise only the toast appears.
				if (helper.signInStarted)
					{
					Activity host = helper.activity;
					if (!host.isFinishing())
						{
						AchievementsClient client = PlayGames.getAchievementsClient(host);
						new AchievementSyncThread(helper, client, store, a.achievementsAction).start();
						}
					}
				}
			else	PerformActivity.showGlobalAchievements(a);
			break;
		case 0		:	// Clear Summary action
			// The position is taken before the list is reloaded, so the neighbour of the removed
			// set can be shown afterwards.
			int position	=	a.summaryItems.indexOf(a.summaryFilter);
			if (a.deleteFile(a.summaryFilter.summaryFileName()))
				{
				StyledToast.showResourceOnMainThread(a, R.string.msgSmrClear);
				StyledToast.showResourceOnMainThread(a, R.string.msgSmryClear);
				}
			a.summaryItems = SummaryStats.findSavedSets(a);
			int summaries = a.summaryItems.size();
			OptionEntry	tab = PerformActivity.summaryTabs[0];
			if (summaries <= 0)
				{
				RadioGroup tabs = (RadioGroup) a.rootView.findViewById(R.id.tabs);
				RadioButton btn = (RadioButton)	tabs.findViewById(tab.value);
				btn.setEnabled(false);
				btn.setText(R.string.pfNoSummary);
				btn.setTextColor(ResourceCompat.getColorCompat(a.resources, R.color.menuItemTxtDis));
				// Falls back to tab 1 when scores exist, else tab 2; pendingTab is reset to -1 so
				// no leaderboard tab stays pending.
				int next = a.scoreItems.isEmpty() ? 2 : 1;
				a.pendingTab = -1;
				tabs.check(PerformActivity.summaryTabs[next].value);
				}
			else
				{
				// Clamps to the new last index; for example, removing the third of three sets
				// gives min(2, 1) = 1.
				position = Math.min(position, summaries - 1);
				a.summarySpinnerAdapter.sets = a.summaryItems;
				a.summarySpinnerAdapter.notifyDataSetChanged();
				a.setupSummary((ScoreSet) a.summaryItems.get(position));
				}
			break;
		}
	}
}
