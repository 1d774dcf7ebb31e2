/*
 * Turns a long press on a list row into a delete confirmation dialog. Id 0 asks about a score and
 * any other id about a saved game. Yes hands the row position to DeleteClickListener with the
 * matching id, and no just closes the dialog.
 */
package achievement;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calnozo.dodo.R;
import com.calnozo.dodo.score.PerformActivity;
import com.calnozo.dodo.start.SavedGamesActivity;

/**
 * Long click handler for list items. At the moment this handles score and save game deletion
 */
public final class ListItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	public final int		actionId;
	public final Activity		activity;

	public ListItemLongClickListener(Activity owner, int id)
		{
		actionId = id;
		activity = owner;
		}
	@Override
	public final boolean onItemLongClick(AdapterView adapter, View target, int pos, long id)
	{
		Activity a = activity;
	switch(actionId)
		{
		case 0		:	// Score delete
			PerformActivity pf = (PerformActivity) a;
			AlertDialog.Builder ask = new AlertDialog.Builder(a);
			ask.setTitle(null);
			// The prompt shows the position one-based, so row 0 appears as 1.
			ask.setMessage(pf.resources.getString(R.string.prptDelScore, pos + 1));
			ask.setPositiveButton(R.string.yes, new DeleteClickListener(pf, pos, 0));
			ask.setNegativeButton(R.string.no, null);
			ask.show();
			break;
		default		:	// Saved game delete
			TextView	val = (TextView) target.findViewById(R.id.value);
			SavedGamesActivity svg = (SavedGamesActivity) a;
			ask = new AlertDialog.Builder(a);
			ask.setTitle(null);
			final ViewGroup container = (ViewGroup) svg.inflater.inflate(R.layout.svgm_dlg, null);
			((TextView) container.findViewById(R.id.label)).setText(svg.resources.getString(R.string.prptDelSaved, (pos + 1)));
			final TextView dtl = (TextView) container.findViewById(R.id.value);
			// The saved game's detail text is copied from the pressed row's value view into the
			// dialog's own layout.
			dtl.setText(val.getText());
			ask.setView(container);
			ask.setPositiveButton(R.string.yes, new DeleteClickListener(svg, pos, 1));
			ask.setNegativeButton(R.string.no, null);
			ask.show();
			break;
		} 
	// Returning true marks the long press as consumed, so the list does not also report a normal
	// click.
	return true;	
	}
}
