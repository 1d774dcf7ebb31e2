/*
 * Shows the details of one score record passed in the launching intent as a list of label and
 * value rows. onCreate reads the record, takes its tweak settings, picks the ScoreSet from the
 * time limit and pack count, and creates a PlayGamesHelper only when that set has a leaderboard
 * id. It then inflates the layout and calls setupViews and then fillList, and it repeats that
 * sequence when the orientation flips. fillList reads record, gameSettings, scoreSet and helper,
 * so all four must be set before it runs. Music is paused and resumed with the activity.
 */
package com.calnozo.dodo.score;

import app.util.AssetLoader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import java.io.Serializable;

import app.compat.Compat;
import app.compat.ResourceCompat;

import app.gameutil.GamepadClickHelper;
import app.gameutil.MusicPlayer;
import app.gameutil.PlayGamesHelper;
import app.gameutil.ThemeDrawables;

import app.settings.ui.ActionClickListener;
import app.settings.ui.GameSettings;
import app.settings.ui.PuzzleUtil;

import achievement.ResultCallback;
import achievement.ScoreRecord;
import achievement.ScoreSet;
import achievement.StatKey;

public class ResDetailsActivity extends Activity {
	/**
	 * Row position i reads counts[outcomeIndices[i]] and shows it under outcomeLabels[i], so the
	 * two arrays run in parallel and must each hold at least three entries.
	 */
	public static final int[] outcomeIndices = new int[] { 0, 1, 2 };
	public static final int[] outcomeLabels = new int[] { R.string.rdtSolved, R.string.rdtSkipped, R.string.rdtNotSlv };
	public Dodo dodo;
	public ViewGroup root;
	public ViewGroup content;
	public LayoutInflater inflater;
	public Resources resources;
	/**
	 * When true, Back finishes with RESULT_OK instead of the default handling; nothing in this
	 * class sets it.
	 */
	public boolean exitOnBack = false;
	public boolean portrait;
	public ScoreRecord record;
	public app.rules.GameSettings gameSettings;
	public ScoreSet scoreSet;
	public int trainingIndex;
	public PlayGamesHelper helper;
	public final ActionClickListener applyClick = new ActionClickListener(5, this);
	public final ResultCallback optionClick = new ResultCallback(this, 1);
	public MusicPlayer musicPlayer;
	public GamepadClickHelper gamepad;

	/**
	 * Looks up views in the current content view, so it must run after every setContentView call.
	 */
	public final void setupViews() {
		root = (ViewGroup) findViewById(R.id.root);
		content = (ViewGroup) findViewById(R.id.content);

		ThemeDrawables theme = dodo.theme;

		theme.applyBackground(root, "perf_bkgr", R.string.ttlResDetails, false);
		theme.applyDefaultFrame(content);
	}

	public final ViewGroup addLine(ViewGroup content, CharSequence label, CharSequence value) {
		// Inflates with attachToRoot false so the row gets the parent's layout params, then adds
		// it explicitly; the row is returned so callers can restyle it.
		ViewGroup line = (ViewGroup) inflater.inflate(R.layout.rdt_line, content, false);
		((TextView) line.findViewById(R.id.label)).setText(label);
		((TextView) line.findViewById(R.id.value)).setText(value);
		content.addView(line);
		return line;
	}

	public final void fillList() {
		ViewGroup list = (ViewGroup) content.findViewById(R.id.list);
		// Cleared first so that a repeated fill replaces the rows instead of appending duplicates.
		list.removeAllViews();

		boolean showSubmit = false;
		CharSequence distrTxt;
		Resources res = resources;

		// The place is shown 1-based: trainingIndex 0 displays "1".
		addLine(list, res.getText(R.string.rdtPlace), String.valueOf(trainingIndex + 1));
		for (StatKey field : StatKey.values()) {
			if (field == StatKey.OutcomeCounts) {
				// The "OC" entry must be an int array with at least three elements, or the cast or
				// the indexing throws.
				int[] counts = (int[]) record.values.get("OC");
				for (int i = 0; i < 3; i++) {
					int idx = outcomeIndices[i];
					int n = counts[idx];
					// the skipped count is listed only when it is non-zero
					if (idx != 1 || n > 0)
						addLine(list, res.getText(outcomeLabels[i]), String.valueOf(n));
				}
			} else {
				if (field == StatKey.Submitted) {
					// Without a helper or a leaderboard the Submitted field produces neither a row
					// nor the apply button.
					if (helper == null || scoreSet.leaderboardId == null)
						continue;
					// not submitted yet: offer the apply button instead of a line
					if (record.getLong(field) == 0) {
						showSubmit = true;
						continue;
					}
				}
				int labelId = field.labelRes;
				// A labelRes of 0 marks a field with no row.
				CharSequence label = labelId == 0 ? null : res.getString(labelId);
				if (label == null)
					continue;
				if (field == StatKey.Tweaks)
					distrTxt = gameSettings.describe(false, res);
				else {
					distrTxt = null;
					// Kind 0 formats the long value as a time using this context, kind 1 formats
					// the int value of the number, and any other kind shows String.valueOf of the
					// raw stored value.
					int kind = PuzzleUtil.ordinal(field.type);
					if (kind == 0)
						distrTxt = AssetLoader.formatTime(this, record.getLong(field));
					else if (kind == 1)
					{
						Number number = record.getNumber(field);
						distrTxt = number == null ? null : AssetLoader.formatTime(number.intValue());
					}
					else {
						Serializable value = (Serializable) record.values.get(field.code);
						if (value != null)
							distrTxt = String.valueOf(value);
					}
				}
				// A null or empty formatted value drops the row entirely.
				if (distrTxt != null && distrTxt.length() > 0) {
					View selector = addLine(list, label, distrTxt);
					if (field == StatKey.Submitted) {
						((TextView) selector.findViewById(R.id.label))
								.setTextColor(ResourceCompat.getColorCompat(resources, R.color.listItemSel));
					}
				}
			}
		}

		View apply = root.findViewById(R.id.apply);
		// The apply button also becomes the gamepad's primary target, with no secondary target.
		if (showSubmit) {
			apply.setVisibility(View.VISIBLE);
			apply.setOnClickListener(applyClick);

			if (gamepad != null) {
				gamepad.primaryView = apply;
				gamepad.secondaryView = null;
			}
		} else {
			apply.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		inflater = getLayoutInflater();
		gamepad = GamepadClickHelper.create();

		dodo = (Dodo) getApplication();

		GameSettings settings = dodo.settings;
		musicPlayer = settings.isMusicAreaBit2() ? dodo.musicPlayer : null;

		Compat.adjustScaledDensity(resources);
		portrait = Compat.isResourcesPortrait(resources);
		if (settings.preserveOrientation.getBooleanValue())
			Compat.setSensorOrientation(this, portrait);

		Intent intent = getIntent();
		record = (ScoreRecord) ResourceCompat.getSerializableExtraCompat(intent,
				"com.calnozo.dodo.Solutions", ScoreRecord.class);
		// The intent must carry the record under this key, otherwise the record is null and
		// getTweaks throws.
		gameSettings = record.getTweaks();
		// Any pack count value above 0 moves into the second series range. For example,
		// time limit 2 with pack count 1 gives index 2 + secondSeriesStart.
		int seriesIndex = gameSettings.gameTimeLimit.getValue();
		if (gameSettings.packCountRule.getValue() + 1 > 1)
			seriesIndex += ScoreSet.secondSeriesStart;

		// An index past the last ScoreSet constant throws ArrayIndexOutOfBoundsException.
		scoreSet = ScoreSet.values()[seriesIndex];
		// Defaults to 0, which displays as place 1.
		trainingIndex = intent.getIntExtra("com.calnozo.dodo..Training", 0);
		if (scoreSet.leaderboardId != null)
			helper = new PlayGamesHelper(this);
		setContentView(R.layout.resdtls);
		setupViews();
		fillList();
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (gamepad != null) {
			// A null result from the gamepad helper means the key was consumed, so it is reported
			// as handled.
			event = gamepad.translateKey(event);
			if (event == null)
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean nowPortrait = Compat.isPortrait(newConfig);
		// Only an orientation flip triggers a rebuild; other configuration changes keep the
		// current views.
		if (nowPortrait != portrait) {
			portrait = nowPortrait;
			Compat.adjustScaledDensity(resources);
			setContentView(R.layout.resdtls);
			setupViews();
			fillList();
		}
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (exitOnBack && (keyCode == KeyEvent.KEYCODE_BACK)) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// musicPlayer is null unless music was enabled for this area in onCreate.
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
