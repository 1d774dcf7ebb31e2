/*
 * Dispatches clicks for several screens through one listener type: the action code chosen at
 * construction picks the branch, and target is cast to the screen type that branch expects. The
 * branches open the colour picker for a result, forward the click to a child value view, open
 * context help, drive the eastegg game controls, or start the global score sign-in. A target of
 * the wrong type fails with a ClassCastException only when clicked.
 */
package app.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.timer.EasteggGameType;
import com.calnozo.dodo.R;
import com.calnozo.dodo.config.ColourPickActivity;
import com.calnozo.dodo.config.SettingsActivity;
import com.calnozo.dodo.eastegg.EasteggActivity;
import com.calnozo.dodo.game.SolExpActivity;
import com.calnozo.dodo.info.ItemHelpActivity;
import com.calnozo.dodo.score.ResDetailsActivity;
import dialog.StyledToast;

/** Click listener shared by several screens; {@code action} selects what a click does */
public final class ActionClickListener implements View.OnClickListener
{
	/**
	 * 0 opens the colour picker, 1 forwards to a child, 2 opens settings help, 3 drives the
	 * eastegg controls, 4 opens help on expressions; any other value runs the global scores
	 * branch.
	 */
	public final int action;
	/**
	 * Must be the type the chosen action casts to: ColourPref, SettingsActivity, EasteggActivity,
	 * SolExpActivity or ResDetailsActivity; action 1 ignores it.
	 */
	public final Object target;

	public ActionClickListener(int action, Object target)
	{
		this.action = action;
		this.target = target;
	}

	@Override
	public void onClick(View triggerView)
	{
		switch (action)
		{
			case 0:     // Colour picking
				ColourPref colourPref = (ColourPref)target;
				// The root view is disabled before the picker starts; request code 1000 identifies
				// the result when it returns.
				colourPref.activity.findViewById(R.id.root).setEnabled(false);
				Intent intent = new Intent(colourPref.activity, ColourPickActivity.class);
				intent.putExtra("com.calnozo.dodo.InsideGame", colourPref.insideGame);
				colourPref.activity.startActivityForResult(intent, 1_000);
				break;
			case 1:     // Trigger underlying views
				// The value child is looked up inside the clicked row itself, so the row must
				// contain a view with that id.
				triggerView.findViewById(R.id.value).performClick();
				break;
			case 2:     // Help for the current settings tab
				final SettingsActivity activity = (SettingsActivity)target;
				final int tab = activity.pendingTab;
				// A negative pendingTab, or a null tag for the tab, opens nothing.
				if (tab >= 0)
				{
					String divId = SettingsActivity.tabTags[tab];
					if (divId != null)
					{
						Intent help = new Intent(activity, ItemHelpActivity.class);
						help.putExtra(ItemHelpActivity.ASSET_EXTRA, "config")
								.putExtra(ItemHelpActivity.DIV_ID_EXTRA, divId)
								.putExtra("com.calnozo.dodo.InsideGame", activity.insideGame)
								.putExtra("com.calnozo.dodo.Orientation", activity.orientation);
						activity.startActivity(help);
					}
				}
				break;
			case 3:     // Easter Egg handler
				int id = triggerView.getId();
				EasteggActivity eastegg;
				switch (id)
				{
					case R.id.gameA:
						eastegg = (EasteggActivity)target;
						// Game buttons start a game only from demo mode and are ignored in any
						// other mode.
						if (eastegg.gameMode == EasteggGameType.Demo) eastegg.startGame(EasteggGameType.GameA);
						break;
					case R.id.gameB:
						eastegg = (EasteggActivity)target;
						if (eastegg.gameMode == EasteggGameType.Demo) eastegg.startGame(EasteggGameType.GameB);
						break;
					case R.id.menu:
					case R.id.info:
						eastegg = (EasteggActivity)target;
						// Menu maps to index 0 when sound is on for the current mode (demo sound
						// in demo mode, game sound otherwise) and to 1 when it is off; info always
						// maps to 2. For example, menu pressed in GameA with game sound off gives
						// 1.
						eastegg.startActivityAt((id == R.id.menu) ?
								eastegg.gameMode == EasteggGameType.Demo ? (eastegg.demoSoundEnabled ? 0 : 1) :
										(eastegg.gameSoundEnabled ? 0 : 1) :
								2);
						break;
					case R.id.scoreA:
						EasteggActivity.showScoreDialog((EasteggActivity)target, EasteggGameType.GameA);
						break;
					case R.id.scoreB:
						EasteggActivity.showScoreDialog((EasteggActivity)target, EasteggGameType.GameB);
						break;
					default:
						break;
				}
				break;
			case 4:     // Unsolved expressions
				Context context = (SolExpActivity)target;
				Intent launch = new Intent(context, ItemHelpActivity.class);
				launch.putExtra(ItemHelpActivity.ASSET_EXTRA, "play");
				launch.putExtra(ItemHelpActivity.DIV_ID_EXTRA, "expr");
				launch.putExtra("com.calnozo.dodo.InsideGame", true);
				context.startActivity(launch);
				break;
			default:    // Global scores
				ResDetailsActivity details = (ResDetailsActivity)target;
				// Without a helper the click does nothing; otherwise a toast shows before sign-in
				// starts with callback code 0.
				if (details.helper != null)
				{
					StyledToast.createWithResource(details,
							R.string.msgGlobalScoresContacting, Toast.LENGTH_SHORT).show();
					details.helper.signIn(new achievement.ResultCallback(details, 0));
				}
		}
	}
}
