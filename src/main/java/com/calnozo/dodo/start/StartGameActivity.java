/*
 * Builds the form for configuring a new game: two tabs, conditions and rules, each filled with
 * rows created from a list of Option objects. onCreate loads the rules, forces the player count to
 * 0 and remembers to save them on destroy, chooses single- or multi-player condition options from
 * the training flag, and calls buildForm(0). buildForm turns each option into a switch, a tappable
 * text, a spinner or a two-character numeric edit field, tags the control with its option, and
 * wires the shared listener objects that receive this activity. An orientation flip rebuilds the
 * form on the tab held in selectedTab.
 */
package com.calnozo.dodo.start;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import app.compat.Compat;
import app.compat.ResourceCompat;

import app.gameutil.DigitWatcherAction;
import app.gameutil.MusicPlayer;
import app.gameutil.NumericInputAction;
import app.gameutil.ThemeDrawables;
import app.gameutil.GamepadClickHelper;

import app.option.Option;
import app.option.ResIdOption;

import app.rules.RuleCheckListener;
import app.rules.RuleSpinnerAdapter;
import app.rules.StartGameClickListener;
import app.rules.ToggleRule;

import app.settings.ui.ClickDelegate;
import app.settings.ui.GameSettings;
import app.settings.ui.OptionEntry;
import app.settings.ui.RadioSelectListener;
import app.settings.ui.SpinnerSelectListener;

public class StartGameActivity extends Activity {
	/**
	 * Each OptionEntry pairs a tab radio id (value) with a content container id (contentId);
	 * onCreate assigns its childSettings before buildForm reads them.
	 */
	public static final OptionEntry conditionSection = new OptionEntry(R.id.sgtbCond, R.id.sgCond);
	public static final OptionEntry rulesSection = new OptionEntry(R.id.sgtbTwks, R.id.sgTwks);
	public static final OptionEntry[] sections = new OptionEntry[] { conditionSection, rulesSection };
	public static final String[] sectionKeys = new String[] { "conds", "rules" };
	public ViewGroup root;
	public GameSettings settings;
	/**
	 * True only when onCreate changed the player count, which makes onDestroy save the rules.
	 */
	public boolean restoreSettings = false;
	public app.rules.GameSettings gameSettings;
	public boolean training;
	public Resources resources;
	public boolean portrait;
	/**
	 * buildForm sets this to -1 just before checking a tab, and onConfigurationChanged passes it
	 * back into buildForm as a sections index, so it must hold 0 or 1 by then.
	 */
	public int selectedTab;
	/**
	 * Row of mergeImagesRule, hidden while mergeRule is off.
	 */
	public ViewGroup linkedRow;
	/**
	 * The edit row built last; hideKeyboard uses its window token.
	 */
	public TextView editField;
	public Dodo dodo;
	public MusicPlayer musicPlayer;
	public GamepadClickHelper gamepad;
	public final RadioSelectListener tabListener = new RadioSelectListener(this, 3);
	public final RuleCheckListener checkListener = new RuleCheckListener(this);
	public final SpinnerSelectListener spinnerListener = new SpinnerSelectListener(this, 1);
	public final StartGameClickListener textClick = new StartGameClickListener(this, 1);
	public final StartGameClickListener applyClick = new StartGameClickListener(this, 2);
	public final StartGameClickListener infoClick = new StartGameClickListener(this, 3);

	/**
	 * Looks up hideSoftInputFromWindow by reflection on the input method service object and calls
	 * it with the edit field's window token and flags 0; any exception is swallowed, and without
	 * an edit field nothing happens.
	 */
	public static void hideKeyboard(StartGameActivity activity) {
		View v = activity.editField;
		if (v != null) {
			try {
				Object imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.getClass().getDeclaredMethod("hideSoftInputFromWindow", IBinder.class, int.class)
						.invoke(imm, v.getWindowToken(), 0);
			} catch (Exception ignored) {
			}
		}
	}

	public final void buildForm(int whichTab) {
		root = (ViewGroup) findViewById(R.id.root);

		root.setOnClickListener(new StartGameClickListener(this, 0));
		ThemeDrawables theme = dodo.theme;
		// The title is shown only in training; 0 gives no title.
		theme.applyBackground(root, "settings_bkgr", training ? R.string.ttlTraining : 0, false);

		int boardColor = settings.getBoardColor();
		final int tabColor = ResourceCompat.darkenColor(boardColor, 0.75f);
		int insetColor = ResourceCompat.darkenColor(boardColor, 0.5f);
		int fullInset = ResourceCompat.darkenColor(boardColor, 0.7f);

		ViewGroup stage = (ViewGroup) root.findViewById(R.id.content);
		theme.applyDefaultFrame(stage);

		final int[] colors = new int[] { fullInset, insetColor, insetColor, fullInset };
		GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		background.setAlpha(204);

		RadioGroup tabGroup = (RadioGroup) root.findViewById(R.id.tabs);
		tabGroup.setOnCheckedChangeListener(tabListener);

		Option[] children;
		for (OptionEntry section : sections) {
			final RadioButton tab = (RadioButton) tabGroup.findViewById(section.value);
			ResourceCompat.styleRadioButton(resources, tab, tabColor);
			ViewGroup layout = (ViewGroup) stage.findViewById(section.contentId);
			// Rows go into the first child of each section container, not the container itself.
			layout = (ViewGroup) layout.getChildAt(0);
			children = section.childSettings;
			LayoutInflater inflater = getLayoutInflater();
			final int spacing = resources.getDimensionPixelOffset(R.dimen.confItemSpacing);
			theme = dodo.theme;
			boolean first = true;
			for (Option option : children) {
				ViewGroup line = null;

				View selector = null;
				if (option instanceof ToggleRule) {
					line = (ViewGroup) inflater.inflate(R.layout.cfg_lst_box, layout, false);
					selector = line.findViewById(R.id.value);
					theme.styleSwitch((CompoundButton) selector);
					((CompoundButton) selector).setText(resources.getString(option.id));
					((CompoundButton) selector).setChecked(((ToggleRule) option).getBooleanValue());
					((CompoundButton) selector).setOnCheckedChangeListener(checkListener);
					selector.setTag(option);
				} else if (option instanceof ResIdOption) {
					ResIdOption spin = (ResIdOption) option;
					// For example, min 0, max 10, step 5 gives 3 values and a spinner, while min
					// 0, max 1, step 1 gives 2 values and a tappable text.
					int valueCount = (spin.max - spin.min) / spin.step + 1;
					if (valueCount <= 2) {
						line = (ViewGroup) inflater.inflate(R.layout.cfg_lst_other, layout, false);
						selector = line.findViewById(R.id.value);

						((TextView) selector).setText(spin.format(resources, spin.value));
						selector.setTag(option);
						selector.setOnClickListener(textClick);
					} else {
						line = (ViewGroup) inflater.inflate(R.layout.cfg_lst_choice, layout, false);
						((TextView) line.findViewById(R.id.label)).setText(option.id);
						selector = line.findViewById(R.id.value);
						((Spinner) selector).setAdapter(new RuleSpinnerAdapter(this, spin, background));
						// Maps the value to its spinner position: value 5 with min 0 and step 5
						// selects index 1.
						int index = (spin.getValue() - spin.min) / spin.step;
						((Spinner) selector).setSelection(index);
						((Spinner) selector).setOnItemSelectedListener(spinnerListener);
					}
					((TextView) line.findViewById(R.id.label)).setText(option.id);
				} else {
					line = (ViewGroup) inflater.inflate(R.layout.cfg_lst_edit, layout, false);
					((TextView) line.findViewById(R.id.label)).setText(option.id);

					editField = (TextView) line.findViewById(R.id.value);
					editField.setText(option.toDisplayString(resources));
					// Caps input at two characters, so a numeric entry tops out at 99.
					InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(2) };
					editField.setFilters(filters);
					(Compat.SDK_INT >= 3 ? new NumericInputAction(editField)
							: new DigitWatcherAction(editField)).apply();
				}
				layout.addView(line);
				if (selector != null)
					line.setOnClickListener(new ClickDelegate(1, selector));
				// Each row gets its own drawable from the constant state, so rows do not share one
				// drawable's state; the shared background is used only when there is no constant
				// state.
				Drawable.ConstantState state = background.getConstantState();
				ResourceCompat.setBackgroundCompat(line, state == null ? background : state.newDrawable());
				// The first row of a section keeps its default top margin; every later row gets
				// confItemSpacing above it.
				if (first) {
					first = false;
					continue;
				}
				first = false;
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
				p.topMargin = spacing;
				if (option == gameSettings.mergeImagesRule) {
					linkedRow = line;
					if (!gameSettings.mergeRule.getBooleanValue())
						line.setVisibility(View.GONE);
					else
						gameSettings.mergeImagesRule.getBooleanValue();
				}
			}
		}
		selectedTab = -1;
		// whichTab indexes sections: 0 is conditions and 1 is rules.
		tabGroup.check(sections[whichTab].value);
		View apply = root.findViewById(R.id.apply);
		View info = root.findViewById(R.id.info);
		// Below SDK level 8 the info button is INVISIBLE rather than GONE, so it still takes up
		// its space.
		if (Compat.SDK_INT < 8)
			info.setVisibility(View.INVISIBLE);
		else
			info.setOnClickListener(infoClick);

		if (gamepad != null) {
			gamepad.primaryView = apply;
			gamepad.secondaryView = info;
		}

		apply.setOnClickListener(applyClick);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resources = getResources();

		dodo = (Dodo) getApplication();
		settings = dodo.settings;
		gameSettings = app.rules.GameSettings.load(this);
		gamepad = GamepadClickHelper.create();

		// A non-zero player count is reset to 0 and flagged, so the change is saved in onDestroy.
		if (gameSettings.playerCountRule.getValue() != 0) {
			gameSettings.playerCountRule.setIntValue(0);
			restoreSettings = true;
		}
		// Stays true unless matchesExpectedValue returns true, in which case the intent extra
		// decides, defaulting to false.
		training = true;

		if (ResourceCompat.matchesExpectedValue(this))
			training = getIntent().getBooleanExtra("com.calnozo.dodo..Training", false);
		conditionSection.childSettings = training ? gameSettings.singlePlayerRules : gameSettings.multiPlayerRules;
		rulesSection.childSettings = gameSettings.commonRules;

		musicPlayer = settings.isMusicAreaBit2() ? dodo.musicPlayer : null;

		Compat.adjustScaledDensity(resources);

		portrait = Compat.isResourcesPortrait(resources);

		setContentView(R.layout.start_game);
		if (settings.preserveOrientation.getBooleanValue())
			Compat.setSensorOrientation(this, portrait);
		// The form always opens on the conditions tab.
		buildForm(0);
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
		boolean nowPortrait = Compat.isPortrait(newConfig);
		if (nowPortrait != portrait) {
			portrait = nowPortrait;
			Compat.adjustScaledDensity(resources);

			setContentView(R.layout.start_game);
			buildForm(selectedTab);
		}
	}

	@Override
	public final void onDestroy() {
		// Saving happens before super.onDestroy so it runs while the activity is still valid.
		if (restoreSettings)
			gameSettings.save(this, true);
		super.onDestroy();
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
		// The root is re-enabled on every resume, so a disabled root does not stay disabled after
		// returning here.
		root.setEnabled(true);
		if (musicPlayer != null)
			musicPlayer.resume();
	}
}
