/*
 * Lists the saved games found in the app's files directory so one can be resumed. onCreate loads
 * every file the save filter accepts through SaveLoader and deletes any that fail to load. With no
 * saves the activity finishes at once. With exactly one it jumps straight to GameActivity. With
 * more it sorts them by byDate and shows them in a ListView through the adapter and the click
 * listeners. Labels and colors are read from resources once, in onCreate, and kept in fields.
 */
package com.calnozo.dodo.start;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.GameActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.compat.Compat;
import app.compat.ResourceCompat;

import app.gameutil.GamepadClickHelper;
import app.gameutil.MusicPlayer;
import app.gameutil.ThemeDrawables;

import app.storage.SaveLoader;

import app.settings.ui.GameSettings;

import app.solution.ui.GameListAdapter;

import app.dodo.ui.GameSession;

import expr.NodeComparator;

import achievement.ListItemClickListener;
import achievement.ListItemLongClickListener;

public class SavedGamesActivity extends Activity {
	/**
	 * Raw list of GameSession objects loaded in onCreate.
	 */
	public ArrayList savedList;
	public LayoutInflater inflater;
	public Dodo dodo;
	public GameSettings settings;
	public Resources resources;
	public boolean portrait;
	/**
	 * Built in setupViews; alpha 204 of 255 makes it about 80% opaque.
	 */
	public GradientDrawable background;
	public CharSequence startedLabel;
	public CharSequence savedLabel;
	public CharSequence setNoLabel;
	public CharSequence deckPileLabel;
	public CharSequence twistsLabel;
	public CharSequence scoreLabel;
	public CharSequence scoresLabel;
	public int labelColor;
	public int valueColor;
	public MusicPlayer musicPlayer;
	public GamepadClickHelper gamepad;
	public static final NodeComparator byDate = new NodeComparator(1);
	public final ListItemClickListener itemClick = new ListItemClickListener(this, 2);
	public final ListItemLongClickListener itemLongClick = new ListItemLongClickListener(this, 1);
	public final GameListAdapter adapter = new GameListAdapter(this, 1);

	public final void setupViews() {
		ViewGroup root = findViewById(R.id.root);

		ThemeDrawables theme = dodo.theme;
		theme.applyBackground(root, "settings_bkgr", R.string.ttlSavedGames, false);

		final int boardColor = settings.getBoardColor();
		final int insetColor = ResourceCompat.darkenColor(boardColor, 0.5f);
		final int fullInset = ResourceCompat.darkenColor(boardColor, 0.7f);

		ListView content = root.findViewById(R.id.content);
		theme.applyDefaultFrame(content);

		// The gradient is symmetric: both ends use the 0.7 shade and the middle uses the 0.5
		// shade.
		final int[] colors = new int[] { fullInset, insetColor, insetColor, fullInset };
		background = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		background.setAlpha(204);

		content.setAdapter(adapter);
		content.setOnItemClickListener(itemClick);
		content.setOnItemLongClickListener(itemLongClick);
	}

	public final void openSavedGame(String fileName) {
		Intent intent = new Intent(this, GameActivity.class);
		// Carries over every extra this activity was started with, then adds the file to open.
		intent.putExtras(getIntent());
		intent.putExtra("com.calnozo.dodo.SavedFileName", fileName);
		// The last gamepad device id is forwarded only when one is known; on the single-save path
		// gamepad is still null, so none is passed.
		if (gamepad != null && gamepad.lastDeviceId != null)
			intent.putExtra("com.calnozo.dodo.GamepadLastDevId", gamepad.lastDeviceId);
		startActivity(intent);
		// Finishing means Back from the game does not return to this list.
		finish();
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String[] fileNames = getFilesDir().list(SaveLoader.saveFilter);
		final int initialBufferSize = fileNames.length;
		savedList = new ArrayList(initialBufferSize);
		SaveLoader loader = new SaveLoader(this, ((Dodo) getApplication()).settings);
		for (String fileName : fileNames) {
			// Files that fail to load are deleted so they are not offered again.
			if (loader.load(fileName, false))
				savedList.add(loader.session);
			else
				deleteFile(fileName);
		}

		final int n = savedList.size();
		// Returns before setContentView, so none of the view or resource fields are set on this
		// path.
		if (n <= 0) {
			finish();
			return;
		}

		if (n > 1)
			Collections.sort(savedList, byDate);
		else {
			// Exactly one save skips the list and opens it directly, again before any fields below
			// are set.
			openSavedGame(((GameSession) savedList.get(0)).saveName);
			return;
		}

		resources = getResources();

		inflater = getLayoutInflater();
		gamepad = GamepadClickHelper.create();
		dodo = (Dodo) getApplication();
		settings = dodo.settings;
		musicPlayer = settings.isMusicAreaBit2() ? dodo.musicPlayer : null;

		Compat.adjustScaledDensity(resources);
		portrait = Compat.isResourcesPortrait(resources);

		startedLabel = resources.getText(R.string.svgmStarted);
		savedLabel = resources.getText(R.string.svgmSaved);
		setNoLabel = resources.getText(R.string.svgmSetNo);
		deckPileLabel = resources.getText(R.string.svgmDeckPile);
		twistsLabel = resources.getText(R.string.svgmTwks);
		scoreLabel = resources.getText(R.string.svgmScore);
		scoresLabel = resources.getText(R.string.svgmScores);
		labelColor = ResourceCompat.getColorCompat(resources, R.color.itemLbl);
		valueColor = ResourceCompat.getColorCompat(resources, R.color.itemValRlsd);

		setContentView(R.layout.saved_games);
		if (settings.preserveOrientation.getBooleanValue())
			Compat.setSensorOrientation(this, portrait);
		setupViews();
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (gamepad != null) {
			event = gamepad.translateKey(event);
			if (event == null)
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Skips the rebuild when onCreate ended early, since resources and settings were never
		// assigned then.
		if (isFinishing())
			return;
		// Only an orientation flip rebuilds the layout; other configuration changes keep the
		// current views.
		boolean nowPortrait = Compat.isPortrait(newConfig);
		if (nowPortrait != portrait) {
			portrait = nowPortrait;
			Compat.adjustScaledDensity(resources);

			setContentView(R.layout.saved_games);
			setupViews();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (musicPlayer != null)
			musicPlayer.pause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (musicPlayer != null)
			musicPlayer.resume();
	}
}
