package androidx.lifecycle;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.calnozo.dodo.R;
import com.calnozo.dodo.config.ColourPickActivity;
import com.calnozo.dodo.score.PerformActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Locale;

import achievement.ActionClickListener;
import app.gameutil.ReviewCompleteListener;
import app.gameutil.SignInCallback;
import app.solution.ui.LongPressListener;
import dialog.OnColorChangeListener;

/**
 * The app's small listeners, told apart by kind, each on its owner: 2 takes and shows the colour picked in
 * a ColourPickActivity, 3 holds a SettingsActivity, 4 and 5 act after a Play Games sign-in on the
 * performance screen, 6 ends a review flow; with a tag as owner it is also the review service's
 * logger.
 */
public final class OwnerListener implements OnColorChangeListener, SignInCallback, OnCompleteListener {

	public final int kind;
	public final Object owner;

	public OwnerListener(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void onColorChanged(int colour, View source) {
		ColourPickActivity picker = (ColourPickActivity) owner;
		ColourPickActivity.setColour(picker, colour);
		picker.hexValue.setText(String.format("%02X%02X%02X", Color.red(colour), Color.green(colour), Color.blue(colour)));
	}

	/**
	 * 4 (footer apply button) shows the name and opens the global scores or achievements of the
	 * open tab; 5 (its long press) shows the name and offers the achievements sync.
	 */
	@Override
	public void onPlayerName(String name) {
		switch (kind) {
		case 4: {
			PerformActivity activity = ((ActionClickListener) owner).activity;

			activity.showNewName(name);
			if (activity.pendingTab == 1)
				PerformActivity.showGlobalScores(activity);
			else if (activity.pendingTab == 2)
				PerformActivity.showGlobalAchievements(activity);
			break;
		}
		case 5:
			((PerformActivity) ((LongPressListener) owner).target).achievementsAction.onPlayerName(name);
			break;
		}
	}

	@Override
	public void onError(Exception exception) {
		switch (kind) {
		case 4:
			((ActionClickListener) owner).activity.playGames.showErrorDialog(R.string.ttlNoGlobal, exception, null, null);
			break;
		case 5:
			((PerformActivity) ((LongPressListener) owner).target).achievementsAction.onError(exception);
			break;
		}
	}

	/**
	 * After the review flow the prompt's time is stored, the count of games starts again, and the
	 * follow-up runs on the UI thread.
	 */
	@Override
	public void onComplete(Task task) {
		ReviewCompleteListener done = (ReviewCompleteListener) owner;
		done.settings.rvStamp.setValue(Long.valueOf(done.timestamp));
		done.settings.rmStamp.setValue(Long.valueOf(done.duration));
		done.settings.gameRow.setIntValue(0);
		done.settings.saveSettings(done.activity, false);
		done.activity.runOnUiThread(done.fallback);
	}

	/** Logs an info line under PlayCore, tagged with the owner. */
	public void info(String format, Object... args) {
		if (Log.isLoggable("PlayCore", Log.INFO))
			Log.i("PlayCore", logLine((String) owner, format, args));
	}

	/** The line a PlayCore log gets: the tag, then the message formatted with args. */
	public static String logLine(String tag, String format, Object[] args) {
		return tag + " : " + (args.length > 0 ? String.format(Locale.US, format, args) : format);
	}
}
