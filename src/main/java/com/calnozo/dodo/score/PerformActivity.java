/*
 * Shows a three-tab results screen: summary statistics, a top-ten score list and achievements.
 * When it is started with a ScoreRecord extra after a game, onCreate first folds that record into
 * the saved summary for its score set and writes it out. It then inserts the record into the set's
 * top-ten list if it ranks, and builds the tabs with the new place highlighted. Without a record
 * it restores the tab and the two set filters saved in settings. onDestroy writes the final tab
 * and filter choices back. Play Games leaderboards and achievements are reached only when result
 * submission is enabled.
 */
package com.calnozo.dodo.score;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.OwnerTask;

import com.google.android.gms.games.PlayGames;
import com.calnozo.common.widget.PCBoardView;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.zip.GZIPOutputStream;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.gameutil.GamepadClickHelper;
import app.gameutil.MusicPlayer;
import app.gameutil.PlayGamesHelper;
import app.gameutil.SignInThread;
import app.gameutil.TaskCompleteListener;
import app.gameutil.ThemeDrawables;
import app.option.Option;
import app.option.RangeOption;
import app.settings.ui.GameSettings;
import app.settings.ui.OperSignsSetting;
import app.settings.ui.OptionEntry;
import app.settings.ui.RadioSelectListener;
import app.solution.ui.LongPressListener;

import achievement.AchievementAdapter;
import achievement.AchievementStore;
import achievement.ActionClickListener;
import achievement.ListItemClickListener;
import achievement.ListItemLongClickListener;
import achievement.ScoreListAdapter;
import achievement.ScoreRecord;
import achievement.ScoreSet;
import achievement.ScoreSetAdapter;
import achievement.ScoreStore;
import achievement.SpinnerSelectListener;
import achievement.StartPreDrawListener;
import achievement.StatKey;
import achievement.SubmitCallback;
import achievement.SummaryAdapter;
import achievement.SummaryStats;

import dialog.StyledToast;


public class PerformActivity extends Activity {
	/**
	 * Index order matters: 0 is summary, 1 is scores, 2 is achievements, matching the pendingTab
	 * values and the disabling checks in setupTabs. Each entry's value is the radio button id
	 * looked up in the tab group.
	 */
	public final static OptionEntry[] summaryTabs = {
		new OptionEntry(R.id.pftbSummary, R.id.pfSummary),
		new OptionEntry(R.id.pftbScores, R.id.pfScores),
		new OptionEntry(R.id.pftbAchiev, R.id.pfAchiev) };

	public final static int tabCount = summaryTabs.length;
		
	public final static int[] scoreColumnIds = {
		R.id.env,
		R.id.ctime,
		R.id.outcome };
	public final static int[] scoreColumnTitles = {
		R.string.pfPlace,
		R.string.pfDate,
		R.string.pfScore };

	public final static int[] achievColumnIds = {
		R.id.label,
		R.id.value,
		R.id.dtls };
	public final static int[] achievColumnTitles = {
		R.string.pfPlace,
		R.string.pfName,
		R.string.pfDtls };

	public final static String[][] leaderboardParams = {
		{"gtype", "summary"},
		{"gtype", "scretab", "global"},
		{"achieve", "global"},
	};

	public Resources resources;
	public Dodo app;
	public GameSettings settings;
	public PCBoardView boardView;
	public GradientDrawable backgroundDrawable;
	public MusicPlayer musicPlayer;
	public boolean portrait;
	public AchievementStore achievements;
	public PlayGamesHelper playGames;
	public ViewGroup rootView, contentView;
	public ScoreSet gameOverResult, summaryFilter, scoreFilter;
	/**
	 * newRank is the zero-based place of the new record in its top-ten list, or -1 when there is
	 * no new record or it did not rank.
	 */
	public int newScore, newRank, pendingTab, summaryCount;
	public Thread animThread;
	public ArrayList summaryItems, scoreItems;
	public ScoreSetAdapter summarySpinnerAdapter, scoreSpinnerAdapter;
	public SummaryAdapter summaryAdapter;
	public ScoreListAdapter scoreAdapter;
	public AchievementAdapter achievAdapter;
	public GamepadClickHelper gamepad;
	public int requestedOrientation;
	public String newName;

	public final StartPreDrawListener preDrawListener	= new StartPreDrawListener(this);
	public final OwnerTask achievItemClick = new OwnerTask(8,  this);

	public final SpinnerSelectListener scoreSpinnerListener = new SpinnerSelectListener(this, 0);
	public final SpinnerSelectListener summarySpinnerListener = new SpinnerSelectListener(this, 1);
	public final ActionClickListener infoClick = new ActionClickListener(this, 0);
	public final ActionClickListener enterClick = new ActionClickListener(this, 1);
	public final ActionClickListener applyClick = new ActionClickListener(this, 2);
	public final LongPressListener applyLongClick = new LongPressListener(2, this);
	public final RadioSelectListener tabCheckListener = new RadioSelectListener(this, 2);

	public final ListItemClickListener scoreItemClick = new ListItemClickListener(this, 0);
	public final ListItemClickListener achievItemClickListener = new ListItemClickListener(this, 1);
	public final ListItemLongClickListener scoreItemLongClick = new ListItemLongClickListener(this, 0);

	public final SubmitCallback leaderboardAction = new SubmitCallback(this, 1);
	public final SubmitCallback achievementsAction = new SubmitCallback(this, 4);
	public final SubmitCallback achievementsCallback = new SubmitCallback(this, 5);

	/**
	 * Looks up the leaderboard for the set currently shown on the scores tab and asks Play Games
	 * for its intent. The toast appears at once, and the result reaches a SubmitCallback with
	 * action 3.
	 */
	public static void showGlobalScores(PerformActivity activity) {
		String leaderboardId = activity.scoreFilter.leaderboardId;

		StyledToast.makeText(activity, R.string.msgGlobalScoresContacting, StyledToast.LENGTH_SHORT).show();
		PlayGamesHelper helper = activity.playGames;
		SubmitCallback callback = new SubmitCallback(activity, 3);
		PlayGames.getLeaderboardsClient(helper.activity).getLeaderboardIntent(leaderboardId).addOnCompleteListener(new TaskCompleteListener(helper, callback, 0));
	}
	/**
	 * The toast is shown even when sign-in never started. In that case, or when the owning
	 * activity is finishing, no request is made.
	 */
	public static void showGlobalAchievements(PerformActivity activity) {
		StyledToast.makeText(activity, R.string.msgGlobalAchvsContacting, StyledToast.LENGTH_SHORT).show();
		PlayGamesHelper helper = activity.playGames;
		if(helper.signInStarted) {
			Activity owner = helper.activity;

			if(!owner.isFinishing())
				PlayGames.getAchievementsClient(owner).getAchievementsIntent().addOnCompleteListener(new TaskCompleteListener(helper, activity.achievementsCallback, 2));
		}
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resources = getResources();
		app = (Dodo)getApplication();
		gamepad = GamepadClickHelper.create();
		settings = app.settings;
		// musicPlayer stays null unless that settings bit holds, so onPause and onResume skip it.
		musicPlayer = settings.isMusicAreaBit2()? app.musicPlayer: null;

		Compat.adjustScaledDensity(resources);
		portrait = Compat.isResourcesPortrait(resources);
		// With preserveOrientation set, the screen is locked to the sensor orientation matching
		// the current portrait or landscape state, so rotation does not flip it.
		requestedOrientation = settings.preserveOrientation.getBooleanValue()? Compat.getSensorOrientation(portrait): ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		setRequestedOrientation(requestedOrientation);
		playGames = settings.submitResults.getBooleanValue()? new PlayGamesHelper(this): null;
		achievements = app.achievements;

		ScoreRecord newRecord = (ScoreRecord)ResourceCompat.getSerializableExtraCompat(getIntent(), "com.calnozo.dodo.Solutions", ScoreRecord.class);

		// This local shadows the pendingTab field; setupTabs receives it and then manages the
		// field itself.
		int pendingTab;
		ScoreSet summarySet, scoreSet;
		SummaryStats summaryStats = new SummaryStats(this);
		ScoreStore scoreStore = null;
		if(newRecord != null) {
			app.rules.GameSettings rules = newRecord.getTweaks();
			// The score set index is the time-limit value, offset by secondSeriesStart when
			// packCountRule plus one exceeds 1. For example, time limit 2 with packCountRule 0
			// gives index 2, and with packCountRule 1 gives 2 + secondSeriesStart.
			scoreSet = ScoreSet.values()[(rules.gameTimeLimit.getValue() + (((rules.packCountRule.getValue() + 1) > 1)? ScoreSet.secondSeriesStart: 0))];
			summarySet = gameOverResult = scoreSet;
			summaryStats.load(gameOverResult);
			{
				summaryStats.games.setIntValue(summaryStats.games.getValue() + 1);
				// The "OC" array holds counts in the order solved, skipped, not solved, which is
				// why index 1 goes to skipped below.
				int[] answers = (int[])newRecord.values.get("OC");

				summaryStats.solved.setIntValue(summaryStats.solved.getValue() + answers[0]);
				summaryStats.notSolved.setIntValue(summaryStats.notSolved.getValue() + answers[2]);
				summaryStats.skipped.setIntValue(summaryStats.skipped.getValue() + answers[1]);
				summaryStats.totalTime.setValue(summaryStats.totalTime.getLongValue() + newRecord.getInt(StatKey.SolvingTime));
				summaryStats.lastScore.setIntValue(newRecord.getInt(StatKey.Score));
				summaryStats.recompute();
				// Write the updated summary to its file
				synchronized(summaryStats) {
					ObjectOutputStream stream = null;
					boolean saved;

					try {
						// The stream chain is private app file, then codec encryption, then gzip,
						// then object serialization. The header of one short and two ints is
						// written as zeros ahead of the option map.
						stream = new ObjectOutputStream(new GZIPOutputStream(summaryStats.codec.encryptStream(summaryStats.context.openFileOutput(summaryStats.storeFile.getName(), Context.MODE_PRIVATE))));
						stream.writeShort(0);
						stream.writeInt(0);
						stream.writeInt(0);
						HashMap map = new HashMap();
						for(Object item : summaryStats.options) {
							Option option = (Option)item;

							// OperSignsSetting options are left out of the map; every other option
							// is stored by name with its raw value.
							if(!(option instanceof OperSignsSetting))
								map.put(option.name, option.value);
						}
						stream.writeObject(map);
						saved = true;
					}
					catch(Exception ex) {
						ex.printStackTrace();
						StyledToast.showExceptionError(summaryStats.context, ex, R.string.msgSaveFail, R.string.srStngs);
						saved = false;
					}
					// A close failure is reported only if the write itself succeeded, so one
					// failed save never shows two toasts.
					if(stream != null) {
						try {
							stream.close();
						}
						catch(Exception ex) {
							ex.printStackTrace();
							if(saved)
								StyledToast.showExceptionError(summaryStats.context, ex, R.string.msgSaveFail, R.string.srSmry);
						}
					}
				}
			}
			scoreStore = new ScoreStore(this, scoreSet);
			{
				ArrayList items = scoreStore.scores;
				ScoreRecord last;
				boolean insert = true;
				int index;

				newRank = -1;
				// Only the best ten records are kept; the new one must beat the last of them
				if(items.size() >= 10) {
					last = (ScoreRecord)items.get(9);
					if(newRecord.compareRecords(last) > 0)
						items.remove(9);
					else
						insert = false;
				}

				if(insert) {
					// The record is inserted before the first existing one it compares greater
					// than or equal to, so a tie places the new record above the older equal one.
					// For example, with a list A, B, C where the new record ties B, the loop stops
					// at index 1 and it lands between A and C.
					ListIterator iterator = items.listIterator();

					index = 0;
					while(iterator.hasNext()) {
						last = (ScoreRecord)iterator.next();
						if(newRecord.compareRecords(last) >= 0) {
							// previous() steps back over the element just returned, so add()
							// inserts in front of it rather than after it.
							iterator.previous();
							break;
						}
						++index;
					}
					iterator.add(newRecord);
					newRank = index;
				}
				newScore = newRecord.getInt(StatKey.Score);
				// A ranked record is saved and opens the scores tab; otherwise the summary tab
				// opens.
				if(newRank >= 0) {
					scoreStore.save();
					pendingTab = 1;
				}
				else {
					// This branch is reached only when the list already held ten records, so the
					// list cannot be empty here. summaryCount is one more than the lowest kept
					// score.
					last = (ScoreRecord)items.get(items.size() - 1);
					summaryCount = 1 + last.getInt(StatKey.Score);
					pendingTab = 0;
				}
			}
			summaryItems = SummaryStats.findSavedSets(this);
			scoreItems = ScoreStore.findSavedSets(this);
		}
		else {
			newRank = -1;
			summaryItems = SummaryStats.findSavedSets(this);
			{
				// A stored index of -1 means no set. A stored set that no longer has saved data
				// falls back to the first saved set, or to null when none exist.
				int index = settings.listUnit.getValue();

				summarySet = (index >= 0)? ScoreSet.values()[index]: null;
				if(summarySet != null && !summaryItems.contains(summarySet))
					summarySet = null;
				if(summarySet == null && !summaryItems.isEmpty())
					summarySet = (ScoreSet)summaryItems.get(0);
			}
			scoreItems = ScoreStore.findSavedSets(this);
			{
				int index = settings.listBottom.getValue();

				scoreSet = (index >= 0)? ScoreSet.values()[index]: null;
				if(scoreSet != null && !scoreItems.contains(scoreSet))
					scoreSet = null;
				if(scoreSet == null && !scoreItems.isEmpty())
					scoreSet = (ScoreSet)scoreItems.get(0);
			}
			if(scoreSet != null)
				scoreStore = new ScoreStore(this, scoreSet);
			pendingTab = settings.listTop.getValue();
		}

		boolean noSummary = (summarySet == null);
		boolean noScores = (scoreSet == null);

		setContentView(R.layout.perform);
		// setupTabs creates backgroundDrawable, so it must run before the adapters below, which
		// take that drawable.
		setupTabs(pendingTab, noSummary, noScores);
		{
			achievAdapter = new AchievementAdapter(this, achievements, backgroundDrawable);
		}
		if(!noSummary) {
			summarySpinnerAdapter = new ScoreSetAdapter(this, summaryItems, backgroundDrawable);

			// The third argument tells the summary adapter whether this screen follows a finished
			// game.
			summaryAdapter = new SummaryAdapter(this, summaryStats, gameOverResult != null, backgroundDrawable);
			summaryAdapter.setScoreSet(summarySet);
			setupSummary(summarySet);
		}
		if(!noScores) {
			scoreSpinnerAdapter = new ScoreSetAdapter(this, scoreItems, backgroundDrawable);
			scoreAdapter = new ScoreListAdapter(this, playGames != null, backgroundDrawable);
			updateScoreList(scoreStore);
			setupScores(scoreSet);
		}
		setupAchievements();
		setupFooter();
		if(gameOverResult != null) {
			// A first-place result adds a full-screen board view over the root. Any game-over
			// result also registers the pre-draw listener, which fires before the first frame is
			// drawn.
			if(newRank == 0)
				rootView.addView(boardView = new PCBoardView(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		}
    }
	@Override
	public final void onDestroy() {
		// The animation thread is interrupted and dropped here as well as in onPause.
		Thread thread = animThread;

		if(thread != null) {
			thread.interrupt();
			animThread = null;
		}
		{
			boolean save = false;
			{
				// Each of the three settings is written only when its value changed, and settings
				// are saved once at most. The filters are stored as ScoreSet ordinals, or -1 when
				// a tab has no set.
				RangeOption entry = settings.listTop;
				int value = pendingTab;

				if(entry.getValue() != value) {
					entry.setIntValue(value);
					save = true;
				}
			}
			{
				RangeOption entry = settings.listUnit;
				ScoreSet scoreSet = summaryFilter;
				int value = (scoreSet == null)? -1: scoreSet.ordinal();

				if(entry.getValue() != value) {
					entry.setIntValue(value);
					save = true;
				}
			}
			{
				RangeOption entry = settings.listBottom;
				ScoreSet scoreSet = scoreFilter;
				int value = (scoreSet == null)? -1: scoreSet.ordinal();

				if(entry.getValue() != value) {
					entry.setIntValue(value);
					save = true;
				}
			}
			if(save)
				settings.saveSettings(this, false);
		}
		super.onDestroy();
	}
	@Override
	public final void onPause() {
		super.onPause();
		if(musicPlayer != null)
			musicPlayer.pause();
		{
			Thread thread = animThread;

			if(thread != null) {
				thread.interrupt();
				animThread = null;
			}
		}

	}
	@Override
	public final void onStart() {
		super.onStart();
		if(playGames != null) {
			SubmitCallback callback = new SubmitCallback(this, 0);

			// When the SDK is not initialized, no sign-in is tried, and the callback gets an error
			// right away instead.
			if(PlayGamesHelper.sdkInitialized)
				new SignInThread(playGames, callback, true).start();
			else
				callback.onError(new Exception());
		}
	}
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if(gamepad != null) {
			event = gamepad.translateKey(event);
			if(event == null)	// Consumed by the gamepad helper
				return true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public final void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		boolean nowPortrait = Compat.isPortrait(config);
		// portrait holds the flag from Compat. Only a change of that flag rebuilds the
		// layout, reusing the existing adapters. A null spinner adapter means that tab had no
		// data.
		if(nowPortrait != portrait) {
			portrait = nowPortrait;
			Compat.adjustScaledDensity(resources);
			setContentView(R.layout.perform);
			{
				ScoreSetAdapter adapter = summarySpinnerAdapter;
				boolean noSummary = (adapter == null);
				boolean noScores = (scoreSpinnerAdapter == null);

				// The current pendingTab field is passed as the starting tab. setupSummary and
				// setupScores receive the filter fields as arguments, so they read the old value
				// before they reset the fields to null.
				setupTabs(pendingTab, noSummary, noScores);
				if(!noSummary)
					setupSummary(summaryFilter);
				if(!noScores)
					setupScores(scoreFilter);
				{
					String name = newName;

					if(name != null)
						showNewName(name);
				}
				setupAchievements();
			}
		}
	}
	@Override
	public final void onResume() {
		super.onResume();
		if(musicPlayer != null)
			musicPlayer.resume();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ResDetailsActivity answers RESULT_OK after a submit, which marks the record in its file,
		// so the list is read again.
		if(requestCode == 1000 && resultCode == RESULT_OK)
			updateScoreList(new ScoreStore(this, scoreFilter));
	}

	public final void setupTabs(int selIndex, boolean noSummary, boolean noScores) {
		RadioButton radio;
		RadioGroup group;
		ThemeDrawables theme = app.theme;
		int boardColor = settings.getBoardColor();
		// The radio tint is the board color darkened by 0.75. The background gradient runs bottom
		// to top through 0.7, 0.5, 0.5 and 0.7 darkenings. Alpha 204 of 255 makes it about 80
		// percent opaque.
		int radioColor = ResourceCompat.darkenColor(boardColor, 0.75f);
		int topBottom = ResourceCompat.darkenColor(boardColor, 0.5f);
		int backgroundColors[] = {ResourceCompat.darkenColor(boardColor, 0.7f), topBottom, topBottom, ResourceCompat.darkenColor(boardColor, 0.7f)};

		rootView = (ViewGroup)findViewById(R.id.root);
		backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, backgroundColors);
		backgroundDrawable.setAlpha(204);
		contentView = (ViewGroup)findViewById(R.id.content);
		theme.applyBackground(rootView, "perf_bkgr", (gameOverResult == null)? R.string.ttlPerform: R.string.ttlGameOver, false);
		theme.applyDefaultFrame(contentView);
		group = (RadioGroup)rootView.findViewById(R.id.tabs);
		group.setOnCheckedChangeListener(tabCheckListener);
		for(int i = 0; i < tabCount; ++i) {
			radio = (RadioButton)group.findViewById(summaryTabs[i].value);
			ResourceCompat.styleRadioButton(resources, radio, radioColor);
			// A missing summary disables tab 0 and moves a selection of 0 to 1. Because the loop
			// reaches i == 1 afterwards, a missing score list then moves it on to 2. So with
			// neither present, a starting tab of 0 ends on achievements, which is never disabled.
			if(i == 0 && noSummary) {
				if(selIndex == 0)
					selIndex = 1;

				radio.setEnabled(false);
				radio.setText(R.string.pfNoSummary);
				radio.setTextColor(ResourceCompat.getColorCompat(resources, R.color.menuItemTxtDis));
			}
			else if(i == 1 && noScores) {
				if(selIndex == 1)
					selIndex = 2;

				radio.setEnabled(false);
				radio.setText(R.string.pfNoScores);
				radio.setTextColor(ResourceCompat.getColorCompat(resources, R.color.menuItemTxtDis));
			}
		}
		// The field is reset before check() so that any value it holds afterwards comes from
		// tabCheckListener. That listener is attached above, so check() can notify it.
		pendingTab = -1;
		group.check(summaryTabs[selIndex].value);
	}
	public final void setupFooter() {
		// The enter button shows only when the summary tab is the current tab, and apply only
		// otherwise with Play Games available. At most one of them is ever visible and wired.
		boolean playContinue = (pendingTab == 0), startGame = !playContinue && (playGames != null);
		ViewGroup footer = rootView.findViewById(R.id.footer);
		View info = rootView.findViewById(R.id.info);
		View enter = footer.findViewById(R.id.enter);
		View apply = footer.findViewById(R.id.apply);

		enter.setVisibility(playContinue? View.VISIBLE: View.INVISIBLE);
		apply.setVisibility(startGame? View.VISIBLE: View.INVISIBLE);
		if(playContinue)
			enter.setOnClickListener(enterClick);
		else if(startGame) {
			apply.setLongClickable(true);
			apply.setOnClickListener(applyClick);
			apply.setOnLongClickListener(applyLongClick);
		}
		info.setOnClickListener(infoClick);
		// Gamepad primary and secondary actions map to the apply and info views; apply is assigned
		// even when it is invisible.
		if(gamepad != null) {
			gamepad.primaryView = apply;
			gamepad.secondaryView = info;
		}
	}
	public final void styleTitleRow(ViewGroup title, int[] columnIds, int[] columnTitles) {
		Resources res = resources;
		int count = columnIds.length;
		TextView titleLabel;

		// Title rows are styled as bold, label-colored headers from dimension and float resources.
		// The middle column is centered.
		title.setMinimumHeight(0);

		int labelColor = ResourceCompat.getColorCompat(res, R.color.itemLbl);
		float textSize = res.getDimension(2130968670);
		float scaleX = ResourceCompat.getFloatResource(res, 2131099657);

		for(int i = 0; i < count; ++i) {
			titleLabel = (TextView)title.findViewById(columnIds[i]);
			titleLabel.setText(columnTitles[i]);
			titleLabel.setTextColor(labelColor);
			titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			titleLabel.setTextScaleX(scaleX);
			titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
			if(i == 1)
				titleLabel.setGravity(Gravity.CENTER);
		}
	}
	public final void showNewName(String value) {
		TextView view = findViewById(R.id.newName);

		// The name is kept so onConfigurationChanged can show it again after the layout is
		// rebuilt.
		newName = value;
		view.setVisibility(View.VISIBLE);
		view.setText(value);
	}
	public final void updateScoreList(ScoreStore scores) {
		ScoreListAdapter adapter = scoreAdapter;
		ArrayList items = scores.scores;
		// The new record is highlighted only while the game's own set is shown. For example, with
		// newRank 3, viewing another set passes -1, so no row is selected.
		int selIndex = (scoreFilter == gameOverResult)? newRank: -1;

		adapter.items = items;
		adapter.selectedIndex = selIndex;
		adapter.notifyDataSetChanged();
	}
	public final void setupScores(ScoreSet scoreSet) {
		ViewGroup content = contentView.findViewById(R.id.pfScores);
		Spinner spinner = content.findViewById(R.id.cond);
		ListView listView = content.findViewById(R.id.list);
		ViewGroup titleLine = content.findViewById(R.id.title);

		spinner.setAdapter(scoreSpinnerAdapter);
		listView.setAdapter(scoreAdapter);
		listView.setOnItemClickListener(scoreItemClick);
		listView.setOnItemLongClickListener(scoreItemLongClick);
		getLayoutInflater().inflate(R.layout.prf_scor_line, titleLine);
		styleTitleRow(titleLine, scoreColumnIds, scoreColumnTitles);
		// scoreFilter is cleared before the listener is called directly with the starting set's
		// position, which fills the list. The listener is attached only after setSelection.
		scoreFilter = null;
		{
			SpinnerSelectListener listener = scoreSpinnerListener;
			int selIndex = scoreSpinnerAdapter.sets.indexOf(scoreSet);

			listener.onItemSelected(spinner, null, selIndex, selIndex);
			spinner.setSelection(selIndex);
			spinner.setOnItemSelectedListener(listener);
		}
	}
	public final void setupSummary(ScoreSet scoreSet) {
		ViewGroup content = contentView.findViewById(R.id.pfSummary);
		ListView listView = content.findViewById(R.id.list);
		Spinner spinner = content.findViewById(R.id.cond);

		spinner.setAdapter(summarySpinnerAdapter);
		// The summary tab reuses the list layout but hides its title row and bar.
		content.findViewById(R.id.title).setVisibility(View.GONE);
		content.findViewById(R.id.bar).setVisibility(View.GONE);
		listView.setAdapter(summaryAdapter);
		// As in setupScores, the filter is cleared and the listener is called directly to load the
		// starting set before it is attached to the spinner.
		summaryFilter = null;
		{
			SpinnerSelectListener listener = summarySpinnerListener;
			int selIndex = summarySpinnerAdapter.sets.indexOf(scoreSet);

			listener.onItemSelected(spinner, null, selIndex, selIndex);
			spinner.setSelection(selIndex);
			spinner.setOnItemSelectedListener(listener);
		}
	}
	public final void setupAchievements() {
		// The achievement adapter is built once in onCreate and only reattached here, including
		// after a rotation rebuilds the layout.
		ViewGroup content = contentView.findViewById(R.id.pfAchiev);
		ListView listView = content.findViewById(R.id.list);
		ViewGroup titleLine = content.findViewById(R.id.title);

		listView.setAdapter(achievAdapter);
		listView.setOnItemClickListener(achievItemClickListener);
		getLayoutInflater().inflate(R.layout.prf_ach_line, titleLine);
		styleTitleRow(titleLine, achievColumnIds, achievColumnTitles);
	}

}
