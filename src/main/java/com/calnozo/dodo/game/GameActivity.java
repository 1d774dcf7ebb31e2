/*
 * Runs the card game screen. onCreate builds the root layout and a detached board view.
 * onPostCreate then restores or starts a session, collects gamepads, builds the presenter and
 * attaches panels and decorations, in that order. Back and menu keys, gamepad buttons and results
 * from child screens become stage changes through the presenter's flow controller, and saveGame
 * writes the session to an encrypted zip. On an orientation flip the same board view moves into a
 * fresh layout. Pause and resume track the paused time, and onDestroy recycles the bitmaps held by
 * the renderer and board.
 */
package com.calnozo.dodo.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnozo.common.widget.PCBoardView;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.calnozo.dodo.config.SettingsActivity;
import com.calnozo.dodo.game.data.PlayingCard;
import com.calnozo.dodo.info.InfoActivity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.cards.CardBoardRenderer;
import app.cards.CellBackground;
import dialog.Stopwatch;
import dialog.StyledToast;
import app.dodo.ui.ExitDialogListener;
import app.dodo.ui.GameAction;
import app.dodo.ui.GameFlow;
import app.dodo.ui.GameHud;
import app.dodo.ui.GameSession;
import app.gameutil.CipherHelper;
import app.gameutil.GamepadClickHelper;
import app.gameutil.MusicPlayer;
import app.settings.ui.GameSettings;
import app.solution.ui.MenuItem;
import app.storage.SaveLoader;
import app.timer.DrawStartListener;
import app.ui.LayoutSetupListener;
import achievement.AchievementItem;
import expr.Expression;
import expr.HintSolver;
import expr.Operation;
import expr.Operator;
import expr.OperationRules;

public class GameActivity extends Activity {
	public static final int unusedZero;

	static {
		unusedZero = 0;
	}

	//Fields
	public boolean portrait; //current orientation
	public Dodo dodoApp;
	public Resources resources;
	public ProgressBar progressBar;
	public ViewGroup rootView;
	public PCBoardView boardView; //this is what we're really drawing on
	public CellBackground controlsPanel; //contains buttons at bottom
	public CellBackground statusPanel; //contains labels at top
	public GameSettings settings;
	public GameSession puzzleGame; //sort of a "MVC model"
	public GameHud presenter;

	//App service wrappers
	public SaveLoader saveManager;
	public Stopwatch stopwatch;
	public GamepadClickHelper gamepad;
	public MusicPlayer musicPlayer;

	public app.rules.GameSettings gameSettings;

	public boolean pendingFlag = false;
	public View pendingView = null;
	/**
	 * Uptime in milliseconds of the last onPause; it stays 0 until the first pause, so onResume
	 * adds no pause time before then.
	 */
	public long pausedAt = 0L;

	/**
	 * Builds one titled section for the given category with one row per achievement, and appends
	 * it to content. An empty list still adds the section, with its title only.
	 */
	public static void addAchievements(LayoutInflater inflater, ViewGroup content, int category,
			LinkedList<AchievementItem> achieved) {
		ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.gm_achv, content, false);

		TextView label = wrapper.findViewById(R.id.title);
		label.setText(category);

		ViewGroup list = wrapper.findViewById(R.id.list);

		for (AchievementItem ach : achieved) {
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.gm_ach_item, list, false);
			label = (TextView)item.findViewById(R.id.value);
			label.setText(ach.titleRes);
			list.addView(item);
		}

		content.addView(wrapper);
	}

	/*
	 * This method initializes the game panel layout.
	 */
	public final void setupPanels() {
		// The listeners go on the observer of the current root, so each new root made after a
		// rotation gets them again.
		ViewTreeObserver vto = rootView.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(globalLayoutListener);
		vto.addOnPreDrawListener(preDrawListener);

		// The controls panel is sized by the player count; the status panel is passed 0.
		controlsPanel = new CellBackground(this, settings, (ViewGroup) rootView.findViewById(R.id.contrl), this.puzzleGame.playerCount);
		statusPanel = new CellBackground(this, settings, (ViewGroup) rootView.findViewById(R.id.status), 0);

		refreshLayout();
	}

	public final void refreshLayout() {
		//lock to the sensor orientation when the setting asks for it
		int orientation = settings.preserveOrientation.getBooleanValue() ? Compat.getSensorOrientation(portrait) : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		if (puzzleGame.soloMode)
			dodoApp.theme.applyBackground(rootView, "game_tile_bkgr", R.string.ttlTraining, true);
		else
			dodoApp.theme.applyBackground(rootView, "game_tile_bkgr", 0, true);

		setRequestedOrientation(orientation);

		// Panel styling is skipped while the stage is NewGame; every other stage restyles both
		// panels and redraws them.
		if (puzzleGame.getStage() != GameAction.NewGame) {
			refreshPanelColors();
			controlsPanel.container.invalidate();
			statusPanel.container.invalidate();
		}

		// musicPlayer is first set here, through setupPanels in onPostCreate. onPause calls it
		// without a null check, so this must run before the first pause.
		musicPlayer = dodoApp.musicPlayer;
	}

	public final void setupDecorations() {
		ViewGroup cb = rootView.findViewById(R.id.centre);
		BitmapDrawable bd = null;

		dodoApp.theme.applyBackground(rootView, "game_tile_bkgr", puzzleGame.soloMode ? R.string.ttlTraining : 0, false);

		dodoApp.theme.applyBackground(rootView, "game_tile_bkgr", puzzleGame.soloMode ? R.string.ttlTraining : 0, true);

		this.progressBar = (ProgressBar) cb.findViewById(R.id.pbar);

		// Both glyphs are decoded as ARGB_4444 and drawn at alpha 170 of 255, about two thirds
		// opaque.
		Bitmap bmap12 = ResourceCompat.decodeResource(resources, R.drawable.dodo_glyph12_7b, Bitmap.Config.ARGB_4444);
		bd = ResourceCompat.createBitmapDrawable(resources, bmap12);
		bd.setAlpha(170);
		((ImageView) cb.findViewById(R.id.info)).setImageDrawable(bd);

		Bitmap bmap30 = ResourceCompat.decodeResource(resources, R.drawable.dodo_glyph30_7c, Bitmap.Config.ARGB_4444);
		bd = ResourceCompat.createBitmapDrawable(resources, bmap30);
		bd.setAlpha(170);
		((ImageView) cb.findViewById(R.id.label)).setImageDrawable(bd);

		TextView tv = rootView.findViewById(R.id.twks);
		Paint textPaint = tv.getPaint();
		if (Compat.SDK_INT < 5 && Compat.SDK_INT >= 26) {
			textPaint.setColor(0xCCFFFFFF);
			textPaint.setShadowLayer(6, 0, 0, 0xff444444);
			ResourceCompat.applyLetterSpacing(textPaint);
		}
		else {
			textPaint.setAntiAlias(true);
			textPaint.setStrokeJoin(Paint.Join.ROUND);
			textPaint.setStrokeCap(Paint.Cap.ROUND);

			EmbossMaskFilter maskFilter = new EmbossMaskFilter(new float[] { -1, -1, 1 }, 0.8f, 6, 3.5f);
			textPaint.setMaskFilter(maskFilter);
		}
		tv.setText(gameSettings.describe(puzzleGame.soloMode, resources));

		ViewGroup frame = findViewById(R.id.bframe);
		// The board view made in onCreate is attached here, so after a rotation it must first be
		// removed from its old frame.
		frame.addView(this.boardView);
	}

	/**
	 * The menu's previous and next music items pass -1 and 1 here. The command is dropped unless
	 * the in-game music setting is on.
	 */
	public final void sendCommand(int cmd) {
		if (settings.isMusicAreaBit1())
			musicPlayer.advance(cmd);
	}

	public final void refreshPanelColors() {
		controlsPanel.refresh();
		statusPanel.refresh();

		//tint the next, "I know" and "give up" buttons of the controls panel
		CellBackground panel = controlsPanel;
		View root = panel.container;
		View next = root.findViewById(R.id.next);
		Resources res = panel.resources;
		if (next != null)
			CellBackground.applyButtonStyle(res, next, R.color.ctrlNextBkgr);

		// Only the first index entries of THINK_BUTTON_IDS are looked up, and missing cells or buttons
		// are skipped.
		for (int i = 0; i < panel.index; i++) {
			ViewGroup cell = root.findViewById(CellBackground.THINK_BUTTON_IDS[i]);
			if (cell != null) {
				View iKnow = cell.findViewById(R.id.iKnow);
				if (iKnow != null)
					CellBackground.applyButtonStyle(res, iKnow, R.color.ctrlIKnowBkgr);

				View giveUp = cell.findViewById(R.id.giveUp);
				if (giveUp != null)
					CellBackground.applyButtonStyle(res, giveUp, R.color.ctrlGiveUpBkgr);
			}
		}
	}

	/**
	 * A game with the solver disabled gets its ignoredShuffle flag set the first time it is paused
	 * during Dealing or Thinking. A finishing activity is not flagged.
	 */
	public final void recordPauseTime() {
		if (puzzleGame.solverDisabled && !puzzleGame.ignoredShuffle && !isFinishing()) {
			GameAction stage = puzzleGame.getStage();

			if (stage == GameAction.Dealing || stage == GameAction.Thinking)
				puzzleGame.ignoredShuffle = true;
		}

		// The stamp is written while holding the stopwatch's monitor, so other code that locks the
		// same object never sees it half-written.
		synchronized(stopwatch) {
			stopwatch.startedAt = SystemClock.uptimeMillis();
		}
	}

	public final void saveGame() {
		GameSession game = puzzleGame;

		// Unchanged sessions are not written. After a failed write, changed stays true, so the
		// next call tries again.
		if (game.changed) {
			SaveLoader loader = saveManager;
			String fileName = game.saveName;
			Context context = loader.activity;
			ZipOutputStream zip = null;
			// Each entry is written through its own object stream, encrypted with the save
			// loader's key.
			CipherHelper cipher = new CipherHelper(SaveLoader.key, null);
			//save remains true only when the save succeeded
			boolean save;

			try {
				zip = new ZipOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));

				zip.putNextEntry(new ZipEntry("Twks.1"));
				ByteArrayOutputStream rulesBytes = new ByteArrayOutputStream();
				ObjectOutputStream rulesOut = new ObjectOutputStream(cipher.encryptStream(rulesBytes));
				loader.session.settings.writeTo(rulesOut);
				// Closing the object stream flushes it and the stream it wraps, so the buffer
				// holds the whole entry before it is copied into the zip.
				rulesOut.close();
				zip.write(rulesBytes.toByteArray());

				zip.putNextEntry(new ZipEntry("Stat.2"));
				ByteArrayOutputStream statBytes = new ByteArrayOutputStream();
				ObjectOutputStream statOut = new ObjectOutputStream(cipher.encryptStream(statBytes));
				statOut.writeObject(loader.session.toMap());
				statOut.close();
				zip.write(statBytes.toByteArray());

				save = true;
			}
			catch (Exception e) {
				// The failure toast is shown and save becomes false, so the changed flag stays
				// set.
				StyledToast.showExceptionError(context, e, R.string.msgSaveFail, R.string.srGame);
				e.printStackTrace();
				save = false;
			}

			if (zip != null) {
				try {
					// The file is complete only after close, so a close failure also counts as a
					// failed save, and the success toast comes after it.
					zip.close();
				}
				catch (Exception e) {
					e.printStackTrace();
					save = false;
				}

				if (save)
					StyledToast.showResourceOnMainThread(context, R.string.msgGameSaveOK);
			}

			if (save)
				puzzleGame.changed = false;
		}
	}

	/**
	 * Handles the results of the game menu, puzzle entry, settings and solution screens.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		GameHud handler = presenter;
		GameSession game = handler.game;
		GameFlow flow = handler.controller;
		// Thinking is the default next stage; the failed-solution branch of 1002 uses it as it
		// stands.
		GameAction action = GameAction.Thinking;

		switch (requestCode) {
			// 1012 is the request code used when the settings screen is launched from the menu; on
			// success the layout, theme and board are refreshed.
			case 1012:
				if (resultCode == RESULT_OK) {
					handler.activity.refreshLayout();
					handler.loadTheme();
					handler.renderer.redraw();
				}
				break;

			case 1010:
				if (resultCode != RESULT_CANCELED) {
					// The menu returns the chosen item as a serializable extra, and each item maps
					// to a stage change, a child screen, a music command or a save.
					MenuItem clicked = (MenuItem) ResourceCompat.getSerializableExtraCompat(data, "com.calnozo.dodo..MenuItem", MenuItem.class);
					switch (clicked) {
					case Enter:
						flow.setState(GameAction.EnterPuzzle);
						break;
							
					case Settings:
						handler.launchGameActivity(SettingsActivity.class, 1012);
						break;

					case Info:
						handler.launchGameActivity(InfoActivity.class, 0);
						break;

					case PrevMusic:
						handler.activity.sendCommand(-1);
						break;

					case NextMusic:
						handler.activity.sendCommand(1);
						break;

					case Save:
						handler.activity.saveGame();
						break;
						
					default:
						break;
					}
				}
				break;
				
			case 1011:
				// Entered cards move the game to NextPuzzle. If the entry was cancelled or gave no
				// cards while the flow is busy, the game goes back to Thinking; if the flow is not
				// busy, it still moves to NextPuzzle.
				action = GameAction.NextPuzzle;

				if (resultCode == RESULT_OK && data != null) {
					int[] items = data.getIntArrayExtra("com.calnozo.dodo..Tableau");

					if (items != null) {
						game.enteredCards = PlayingCard.fromValues(items);
					}
					else {
						if (flow.busy)
							action = GameAction.Thinking;
					}
				}
				else {
					if (flow.busy)
						action = GameAction.Thinking;
				}

				flow.setState(action);
				break;

			case 1006: {
				Objects.toString(game.getStage());
				game.getStage();
				Expression e = game.solution;

				if (e != null) {
					//compute set type to see if this was an achievement
					ArrayList items = e.items;
					int size = items.size();
					Operator[] ops = new Operator[size];

					for (int oi = 0; oi < size; oi++) {
						Operation operation = (Operation) items.get(oi);
						ops[oi] = operation.op;
					}

					// A classification of 2 gives an achievement, but only in a non-training game
					// with fewer than two players.
					if (OperationRules.classifyOperators(ops) == 2 && !game.soloMode && game.playerCount < 2) {
						handler.showAchievement(AchievementItem.Complicator);
					}
				}

				handler.updateOutcomes(2);
				break;
			}

			case 1002: {
				game.getStage();
				int playerCount = game.playerCount;
				boolean solo = game.soloMode;

				if (resultCode == RESULT_OK) {
					// The InsideGame extra defaults to true, so a result without it counts as an
					// in-game success.
					if (data != null && !data.getBooleanExtra("com.calnozo.dodo.InsideGame", true)) {
						handler.updateOutcomes(3);
					}
					else {
						// A one-player, non-training solve with solverTimeCurrent at or under 1000
						// earns the achievement before the outcome is recorded.
						if (game.solverTimeCurrent <= 1000 && !solo && playerCount < 2) {
							handler.showAchievement(AchievementItem.Sparkler);
						}

						handler.updateOutcomes(0);
					}
				}
				else if (data != null) {
					// The result carries the elapsed time at which the solution failed; without it
					// the current time is kept, and the penalty works out to 0 before the minimum.
					int solutionTime = data.getIntExtra("com.calnozo.dodo.SolutionTime", game.solverTimeCurrent);
					int thinkingPlayer = game.suggestor;

					if (!solo) {
						//a failed solution costs one and a half times the time taken, at least 15000
						int time = solutionTime - game.solverTimeCurrent;
						// Example: solutionTime 40000 and current 20000 give 20000, plus 10000 is
						// 30000. A 6000 difference gives 9000, which is raised to 15000.
						time = Math.max(time + (time >> 1), 15000);
						game.playerTimes[thinkingPlayer] += time;
						handler.updateTime(thinkingPlayer);

						handler.showTimedToast(R.string.msgFailedSolution, time);
					}
	
					// Clearing the suggestor means no player is claiming a solution any more.
					game.suggestor = -1;
					game.solverTimeCurrent = solutionTime;

					if (!solo) {
						boolean allGaveUp = true;
						for (int i = 0; i < playerCount; i++) {
							// A negative give-up time marks a player who has not given up, so one
							// such player is enough to keep the round going.
							if (game.giveUpTimes[i] < 0) {
								allGaveUp = false;
								break;
							}
						}

						if (allGaveUp) {
							// Once all players have given up, the round ends: it is recorded as
							// having no solution if none was found, or else the known solution is
							// revealed.
							game.failedSolutions[thinkingPlayer] = true;

							if (game.solution == null) {
								if (playerCount < 2)
									handler.showAchievement(AchievementItem.Optimist);

								handler.updateOutcomes(1);
							}
							else {
								flow.setState(GameAction.RevealSolution);
							}

							// Returns so the fallback setState to Thinking below is not reached.
							return;
						}
					}

					flow.setState(action);
				}
				break;
			}

			default:
				break;
		}
	}

	@Override
	public final void onDestroy() {
		GameHud handler = presenter;

		// The images are released before super.onDestroy so the bitmaps stop being referenced by
		// views and the renderer.
		ImageView image = handler.chartButton;
		if (image != null)
			image.setImageBitmap(null);

		CardBoardRenderer renderer = handler.renderer;
		Arrays.fill(renderer.cardImages, null);

		for (int i = 0; i < 5; i++) {
			Bitmap bitmap = renderer.renderedBitmaps[i];
			// Null or already recycled slots among the five rendered bitmaps are skipped.
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}

		PCBoardView board = renderer.boardView;
		// The buffers are recycled and the size and front index reset to -1 while the board's own
		// monitor is held.
		synchronized (board) {
			if (board.bitmaps != null) {
				for (int i = 0; i < 2; i++)
					board.bitmaps[i].recycle();
				board.bitmaps = null;
			}
			board.bufferWidth = -1;
			board.bufferHeight = -1;
			board.frontIndex = -1;
		}

		super.onDestroy();
	}

	/**
	 * Handles the back and menu keys and the gamepad buttons.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		GameHud handler = null;

		switch (keyCode) {
			// Back is always consumed. It does nothing while finishing or in the Exit stage, and
			// it closes the result, achievement and rating screens directly.
			case KeyEvent.KEYCODE_BACK: {
				handler = presenter;
				GameActivity activity = handler.activity;

				if (!activity.isFinishing()) {
					GameSession game = handler.game;
					GameAction stage = game.getStage();

					if (stage != GameAction.Exit) {
						if (stage != GameAction.Achievements && stage != GameAction.TwoPlayerResult && stage != GameAction.RequestRating) {
							if (game.soloMode) {
								handler.showConfirmDialog(R.string.prptExitTraining);
							}
							else {
								int rounds = game.setNo;
								GameFlow flow = handler.controller;

								// Leaving before round 4 with no results goes to the Achievements
								// stage, not an exit prompt.
								if (rounds < 4 && !game.hasResults()) {
									flow.setState(GameAction.Achievements);
								}
								else if (game.changed) {
									// With the menu showing, the user is asked whether to save.
									// Without it, the game is saved and the activity exits after
									// the save.
									if (handler.menuButton.getVisibility() == View.VISIBLE) {
										//ask whether to save before leaving
										AlertDialog.Builder builder = new AlertDialog.Builder(activity);
										builder.setTitle(null);
										builder.setMessage(R.string.prptSave);
										ExitDialogListener listener = new ExitDialogListener(handler, 1);
										builder.setPositiveButton(R.string.yes, listener);
										builder.setNegativeButton(R.string.no, listener);
										builder.setNeutralButton(R.string.cancel, listener);
										builder.setOnCancelListener(handler.cancelListener);
										// The pause time is recorded before the dialog appears, as
										// it is in onPause.
										activity.recordPauseTime();
										builder.show();
									}
									else {
										activity.saveGame();
										flow.setState(GameAction.ExitAfterSave);
									}
								}
								else if (handler.menuButton.getVisibility() == View.VISIBLE) {
									handler.showConfirmDialog(R.string.prptExitGame);
								}
								else {
									flow.setState(GameAction.Exit);
								}
							}
						}
						else {
							handler.closeScreen();
						}
					}
				}
				return true;
			}

			case KeyEvent.KEYCODE_MENU:
				handler = presenter;
				if (handler.menuButton != null && handler.menuButton.getVisibility() == View.VISIBLE)
					handler.openMenu();
				return true;

			default:
				if (gamepad != null) {
					// 3 is the sentinel meaning neither gamepad button matched, so the key falls
					// through to the default handling.
					int button = 3; //non-existent

					if (keyCode == KeyEvent.KEYCODE_BUTTON_5)
						button = 2;
					else if (keyCode == KeyEvent.KEYCODE_BUTTON_6)
						button = 1;

					if (button != 3) {
						handler = presenter;
						boolean primary = button == 2;
						// The pad's position in the list of registered device ids selects the
						// player.
						int player = gamepad.pendingEvents.indexOf(event.getDeviceId());
						GameSession game = handler.game;
						View view;

						if (game.getStage() == GameAction.Thinking) {
							// The index is clamped so pads beyond the player count drive the last
							// player. With 2 players, the pad at index 2 maps to player 1. A pad
							// connected after the start is not listed (-1) and drives player 0.
							int index = Math.max(0, Math.min(game.playerCount - 1, player));
							if (primary)
								view = handler.iKnowButtons[index];
							else
								view = handler.giveUpButtons[index];
						}
						else {
							// Outside the Thinking stage, both gamepad buttons press the next
							// button.
							view = handler.nextButton;
						}

						// A hidden or disabled target is ignored, but the key is still consumed.
						if (view != null && view.getVisibility() == View.VISIBLE && view.isEnabled())
							view.performClick();

						return true; //don't pass
					}
				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onPostCreate(Bundle savedState) {
		super.onPostCreate(savedState);

		Intent intent = getIntent();

		if (gamepad != null) {
			//Check if "last" device is restored
			Integer lastId = (Integer) ResourceCompat.getSerializableExtraCompat(intent, "com.calnozo.dodo.GamepadLastDevId", Integer.class);
			if (lastId != null && !gamepad.pendingEvents.contains(lastId)) {
				gamepad.pendingEvents.add(lastId);
			}

			//Add every connected gamepad or joystick
			for (int deviceId : InputDevice.getDeviceIds()) {
				int sources = InputDevice.getDevice(deviceId).getSources();
				if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
						|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
					Integer id = deviceId;
					// The contains check keeps each device id once, so players keep their indices.
					if (!gamepad.pendingEvents.contains(id))
						gamepad.pendingEvents.add(id);
				}
			}
		}

		boolean newGame;
		String fromFile = null;

		// On devices where matchesExpectedValue is false, a new game always starts and no saved file
		// is read.
		if (ResourceCompat.matchesExpectedValue(this)) {
			// The Training extra sets newGame; only when it is false is a saved file name read
			// from the intent.
			newGame = intent.getBooleanExtra("com.calnozo.dodo..Training", false);

			if (!newGame)
				fromFile = getIntent().getStringExtra("com.calnozo.dodo.SavedFileName");
		}
		else {
			newGame = true;
		}


		// The save loader is created only when a file name exists. If loading fails, the same
		// loader is reused below and a fresh session is started in its place.
		if (fromFile == null || !(this.saveManager = new SaveLoader(this, settings)).load(fromFile, true)) {
			this.gameSettings = app.rules.GameSettings.load(this);
			this.puzzleGame = new GameSession(this, newGame, settings, this.gameSettings, null, null);

			if (this.saveManager == null)
				this.saveManager = new SaveLoader(this, settings);

			this.saveManager.session = this.puzzleGame;
		}
		else {
			this.puzzleGame = this.saveManager.session;
			this.gameSettings = puzzleGame.settings;
		}

		this.stopwatch = new Stopwatch(this);
		puzzleGame.pacer = stopwatch;

		puzzleGame.solver = new HintSolver(puzzleGame.rules, puzzleGame.settings);
		// A session restored in the Thinking stage gets one solution ahead of time, or null when
		// none exists.
		if (puzzleGame.stage == GameAction.Thinking) {
			LinkedList<Expression> outs = puzzleGame.solver.findSolutions(puzzleGame.tableauCards, 1);
			puzzleGame.solution = outs.isEmpty()? null: outs.get(0);
		}

		// The presenter must exist before the panels are set up, because the layout listeners and
		// later handlers reach the session through it.
		this.presenter = new GameHud(dodoApp, this, this.puzzleGame, this.boardView);
		setupPanels();
		setupDecorations();
	}

	@Override
	public final void onResume() {
		super.onResume();

		if (settings.isMusicAreaBit1())
			musicPlayer.resume();

		// Resuming stops the stopwatch and re-enables the root view. Time since the last pause is
		// added to the session's paused total.
		stopwatch.stop();
		rootView.setEnabled(true);
		if (pausedAt != 0)
			puzzleGame.pausedMillis += SystemClock.uptimeMillis() - pausedAt;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (gamepad != null) {
			// The gamepad helper may swap the event for another or consume it, in which case
			// nothing else sees it.
			event = gamepad.translateKey(event);

			//the gamepad helper consumed the event
			if (event == null)
				return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean nowPortrait = Compat.isPortrait(newConfig);

		// Checks the orientation of the screen
		if(nowPortrait != portrait) {
			portrait = nowPortrait; //avoid loop since setContentView will call again!
			Compat.adjustScaledDensity(resources);

			// The board view is detached first because a view can have only one parent, and
			// setupDecorations re-adds it to the new frame.
			ViewGroup frame = (ViewGroup) boardView.getParent();
			frame.removeView(boardView);
			setContentView(R.layout.game);
			this.rootView = (ViewGroup) findViewById(R.id.root);

			setupPanels();
			setupDecorations();
			// The presenter keeps its session but has to bind to the views of the new layout.
			presenter.initViews();
		}
	}

	@Override
	public final void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		this.dodoApp = (Dodo) this.getApplication();
		
		resources = getResources();
		// Scaled density is adjusted before any layout is inflated, and again on every rotation.
		Compat.adjustScaledDensity(resources);
		portrait = Compat.isResourcesPortrait(resources);
		settings = dodoApp.settings;

		// The helper may be null; each gamepad path checks for that.
		gamepad = GamepadClickHelper.create();

		setContentView(R.layout.game);
		this.rootView = (ViewGroup) findViewById(R.id.root);

		this.boardView = new PCBoardView(this);
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		this.boardView.setLayoutParams(layout);
	}

	@Override
	public final void onPause() {
		// The pause time is stamped before super.onPause so onResume can add the full interval.
		pausedAt = SystemClock.uptimeMillis();
		super.onPause();

		// The player was set by refreshLayout during onPostCreate, which runs before the first
		// pause.
		musicPlayer.pause();
		recordPauseTime();
	}

	/**
	 * Both listeners are built once with this activity and registered again on each new root by
	 * setupPanels.
	 */
	public final LayoutSetupListener globalLayoutListener = new LayoutSetupListener(this, 2);

	public final DrawStartListener preDrawListener = new DrawStartListener(this, 2);

}
