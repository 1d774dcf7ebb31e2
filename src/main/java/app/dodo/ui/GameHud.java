/*
 * Connects one game session to its screen. The constructor builds the card renderer and the
 * GameFlow controller, then sizes every per-player view array to playerCount, and loadTheme and
 * initViews fill those arrays and the renderer in that order. After that, the update methods turn
 * session state (times, outcome counts, scores, the current stage) into view changes, and every
 * text change goes through setTextOnUi so that it runs on the UI thread. The launch methods pack
 * session data into Intent extras and start the menu, solution, puzzle-entry and results screens,
 * each with its own request code.
 */
package app.dodo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnozo.common.widget.PCBoardView;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.EnterPuzzleActivity;
import com.calnozo.dodo.game.GameActivity;
import com.calnozo.dodo.game.MenuActivity;
import com.calnozo.dodo.game.SolExpActivity;
import com.calnozo.dodo.game.SolutionActivity;
import com.calnozo.dodo.game.data.PlayingCard;
import com.calnozo.dodo.score.PerformActivity;

import achievement.AchievementItem;
import achievement.AchievementStore;
import achievement.ScoreRecord;

import app.cards.CardBitmaps;
import app.cards.CardBoardRenderer;
import app.compat.Compat;
import app.compat.ResourceCompat;
import app.util.AssetLoader;
import app.gameutil.AnimationFactory;
import app.gameutil.GamepadClickHelper;
import app.gameutil.SoundEffect;
import app.gameutil.SoundPlayer;
import app.option.RangeOption;
import app.settings.ui.GameSettings;
import app.settings.ui.PuzzleUtil;
import app.solution.ui.LongPressListener;
import app.ui.CancelListener;
import dialog.StyledToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Presentation hub for the game screen.
 * Attaches the click and long-press listeners to the controls,
 * posts view updates to the UI thread and launches the follow-up screens.
 */
public final class GameHud {
  /**
   * Each array has exactly two entries, so the layout offers two player columns. initViews walks
   * both columns and hides any column whose index is at or past playerCount.
   */
  public static final int [] thinkButtonIds = { R.id.thinkBtns1, R.id.thinkBtns2 };
  public static final int [] standIds = { R.id.stand1, R.id.stand2 };
  public static final String[] trainingModeNames = {"training", "common"};
  public static final String[] playModeNames = {"play", "common", "cheating"};
  public final GameActivity activity;
  public final CardBoardRenderer renderer;
  public final Dodo app;
  public final SoundPlayer soundPlayer;
  public final PCBoardView boardView;
  public final GameSession game;
  public final GameFlow controller;
  public final CancelListener cancelListener = new CancelListener(2, this);
  public final ViewGroup[] slvButtonGroups;
  public final ViewGroup[] thinkGroups;
  public final TextView[] timeViews;
  public final View[] iKnowButtons;
  public final View[] giveUpButtons;
  public final TextView[] outcomeViews;
  public final TextView[] scoreViews;
  public final TextView[] slvTextViews;
  public final GameClickListener clickListener = new GameClickListener(this, 1);
  public final LongPressListener longClickListener = new LongPressListener(1, this);
  public final BoardRefreshTask hideAchievementTask = new BoardRefreshTask(this, 0);
  public final BoardRefreshTask deferredUpdate = new BoardRefreshTask(this, 1);
  /**
   * Set by loadTheme from the solStyle option, where any nonzero value means true. For actions
   * other than SuggestSolution and EnterPuzzle, launchSolution uses it to choose SolExpActivity
   * over SolutionActivity.
   */
  public boolean solExpStyle;
  public View nextButton;
  public View menuButton;
  public View infoButton;
  public ImageView chartButton;
  /**
   * initViews sets this to null when game.limit is zero or less. chartButton is assigned only when
   * there is at most one player, so both can be null in the aux-button array.
   */
  public ImageView slvProgressView;
  public TextView clockText;
  public TextView setNoText;

  /**
   * Constructs a GameHud instance and initializes internal graphics resources.
   * @param app the kernel instance
   * @param activity the activity instance
   * @param game the game session
   * @param boardLayout the game board layout object
   */
  public GameHud(
      Dodo app, GameActivity activity, GameSession game, PCBoardView boardLayout) {
    this.app = app;
    this.activity = activity;
    this.game = game;
    this.boardView = boardLayout;
    soundPlayer = app.soundPlayer;
    // The renderer has to exist before GameFlow, which receives it, and before loadTheme, which
    // writes its drawables, colors, labels and bitmaps.
    renderer = new CardBoardRenderer(activity, game, boardLayout);
    controller = new GameFlow(activity, this, game, renderer);
    // The per-player arrays are only allocated here, and initViews fills their slots. For that
    // reason loadTheme and initViews have to run after this allocation and in this order.
    int count = game.playerCount;
    timeViews = new TextView[count];
    outcomeViews = new TextView[count];
    scoreViews = new TextView[count];
    slvTextViews = new TextView[count];
    thinkGroups = new ViewGroup[count];
    slvButtonGroups = new ViewGroup[count];
    giveUpButtons = new View[count];
    iKnowButtons = new View[count];
    loadTheme();
    initViews();
  }

  /**
   * Allow/disallow uncontrolled user-input by enabling/disabling key buttons.
   * @param enabled {@code true} to enable the buttons, {@code false} to disable them.
   */
  public final void setButtonsEnabled(boolean enabled) {
    // Precondition: initViews has stored a button for every player index. Until then these slots
    // are null.
    for (View button : iKnowButtons) {
      button.setEnabled(enabled);
    }
    for (View button : giveUpButtons) {
      button.setEnabled(enabled);
    }
  }

  public final void initViews() {
    GameSession game = this.game;
    boolean solo = game.soloMode;
    GameActivity activity = this.activity;
    ViewGroup status = activity.findViewById(R.id.status);

    clockText = status.findViewById(R.id.ctime);
    setNoText = status.findViewById(R.id.setNo);
    slvProgressView = status.findViewById(R.id.slvprog);
    int index;
    int count = game.playerCount;
    if (count <= 1) {
      chartButton = status.findViewById(R.id.chart);
      chartButton.setVisibility(View.VISIBLE);
    }
    // With no limit, the progress view is removed from the layout and the field is nulled. The
    // aux-button loop below skips null entries.
    if (game.limit <= 0) {
      slvProgressView.setVisibility(View.GONE);
      slvProgressView = null;
    }

    ViewGroup controlsView = activity.findViewById(R.id.contrl);
    View[] auxButtons;
    View button;
    for (index = 0; index < 2; ++index) {
      ViewGroup statusColumn = status.findViewById(standIds[index]);
      ViewGroup controlColumn = controlsView.findViewById(thinkButtonIds[index]);
      // Hide the columns of absent players.
      if (index >= count) {
        controlColumn.setVisibility(View.GONE);
        statusColumn.setVisibility(View.GONE);
      }
      else {
        thinkGroups[index] = controlColumn;
        slvButtonGroups[index] = controlColumn.findViewById(R.id.slvbtns);
        slvTextViews[index] = controlColumn.findViewById(R.id.slvtxt);
        outcomeViews[index] = statusColumn.findViewById(R.id.outcome);
        timeViews[index] = statusColumn.findViewById(R.id.ttime);
        button = statusColumn.findViewById(R.id.score);
        // In solo mode the score slot stays null, so updateScore must not be called for solo
        // games. The !solo guard at the end of this method keeps that rule.
        if (solo) { // Hide the score.
          button.setVisibility(View.GONE);
          button = null;
        }
        scoreViews[index] = (TextView)button;
      }
    }
    // Show the separator in a multi-player game.
    if (count >= 2) {
      controlsView.findViewById(R.id.bar).setVisibility(View.VISIBLE);
    }

    // nextButton is assigned inside the array initializer. The other two entries may be null at
    // this point.
    auxButtons = new View[] {
      nextButton = controlsView.findViewById(R.id.next),
      slvProgressView,
      chartButton
    };
    // Attach the click and long-press listeners.
    LongPressListener longClickListener = this.longClickListener;
    GameClickListener clickListener = this.clickListener;
    index=0;
    // Null entries are skipped; the entries after them still get their listeners.
    do {
      button = auxButtons[index++];
      if (button == null) {
        continue;
      }
      button.setOnClickListener(clickListener);
      // Long-press listeners go on the aux and per-player buttons only in solo mode. The info and
      // menu buttons get one in every mode.
      if (solo) {
        button.setOnLongClickListener(longClickListener);
      }
    } while (index < auxButtons.length);

    for (index=0; index<count; ++index) {
      ViewGroup buttonGroup = slvButtonGroups[index];
      View giveUpButton = buttonGroup.findViewById(R.id.giveUp);
      View iKnowButton = buttonGroup.findViewById(R.id.iKnow);
      giveUpButtons[index] = giveUpButton;
      iKnowButtons[index] = iKnowButton;
      // Each tag holds the player index of its column, and all these buttons share the one
      // clickListener.
      giveUpButton.setTag(index);
      iKnowButton.setTag(index);
      giveUpButton.setOnClickListener(clickListener);
      iKnowButton.setOnClickListener(clickListener);
      if (solo) {
        giveUpButton.setOnLongClickListener(longClickListener);
        iKnowButton.setOnLongClickListener(longClickListener);
      }
    }
    infoButton = controlsView.findViewById(R.id.info);
    if (Compat.SDK_INT < 8) { // Hidden below API level 8.
      infoButton.setVisibility(View.GONE);
    }
    else {
      infoButton.setOnClickListener(clickListener);
      infoButton.setOnLongClickListener(longClickListener);
    }
    menuButton = controlsView.findViewById(R.id.menu);
    menuButton.setOnClickListener(clickListener);
    menuButton.setOnLongClickListener(longClickListener);
    GamepadClickHelper gamepad = activity.gamepad;
    if (gamepad != null) {
      // The gamepad maps to the menu and info buttons. infoButton is assigned here even when it
      // was hidden for an API level below 8.
      gamepad.primaryView = menuButton;
      gamepad.secondaryView = infoButton;
    }
    // Update dynamic texts.
    updateVisibility();
    // These calls go through setTextOnUi, so the text changes run on the UI thread rather than
    // inline.
    setTextOnUi(setNoText, game.formatSetNo());
    setTextOnUi(clockText, AssetLoader.formatTime(game.solverTimeCurrent));
    for (index=0; index<count; ++index) {
      updateTime(index);
      updateCounts(index);
    }
    if (!solo) {
      for (index=0; index<count; ++index) {
        updateScore(index);
      }
    }
  }

  public final void updateVisibility() {
    int thinkVisibility;
    int nextVisibility;
    int clockVisibility;
    int menuVisibility;
    GameSession game = this.game;
    switch (game.getStage()) {
      case Dealing:
        // The Dealing branch also calls game.reset(), so calling this method while the game is in
        // the Dealing stage changes session state and not just visibility.
        menuVisibility = game.solverDisabled ? View.GONE : View.VISIBLE;
        game.reset();
        thinkVisibility = View.GONE;
        nextVisibility = View.GONE;
        clockVisibility = View.INVISIBLE;
        break;
      case Thinking:
        // While thinking, the menu shows only when there is a single player and the solver is
        // enabled. For example, with two players it is always GONE.
        menuVisibility = game.playerCount < 2 && !game.solverDisabled ? View.VISIBLE : View.GONE;
        if (!game.soloMode) {
          // Only multi-player games queue deferredUpdate on the UI thread here.
          activity.runOnUiThread(deferredUpdate);
        }
        thinkVisibility = View.VISIBLE;
        nextVisibility = View.GONE;
        clockVisibility = View.VISIBLE;
        break;
      case ProcessOutcome:
      case Achievements:
      case TwoPlayerResult:
      case RequestRating:
        thinkVisibility = View.GONE;
        nextVisibility = View.VISIBLE;
        clockVisibility = View.INVISIBLE;
        menuVisibility = View.VISIBLE;
        break;
      default:
        thinkVisibility = View.GONE;
        nextVisibility = View.GONE;
        clockVisibility = View.INVISIBLE;
        menuVisibility = View.VISIBLE;
    }
    // The four computed values are applied together by one BoardVisibilityTask posted to the board
    // view. The views therefore change after this method returns, not during it.
    boardView.post(new BoardVisibilityTask(
        this, thinkVisibility, nextVisibility, clockVisibility, menuVisibility));
  }

  public final void finishAndShowResults() {
    final GameActivity activity = this.activity;
    // Returns early if the activity is already closing, so a repeated call cannot start a second
    // results screen.
    if (activity.isFinishing()) {
      return;
    }
    GameSession game = this.game;
    game.getStage();
    int count = game.playerCount;
    // A multi-player game with no deal pending just closes, without a results screen.
    if (count >= 2 && !game.dealPending) {
      activity.finish();
      return;
    }
    Intent intent = new Intent(activity, PerformActivity.class);
    if (count < 2) {
      // Only games with fewer than two players pass a ScoreRecord built from the session.
      // Multi-player games instead set listTop to 1 and save the settings before the results
      // screen starts.
      intent.putExtra("com.calnozo.dodo.Solutions", new ScoreRecord(game));
    }
    else { // Reset the list-top value.
      GameSettings settings = game.rules;
      settings.listTop.setIntValue(1);
      settings.saveSettings(activity, false);
    }
    // The results activity is started before this one is finished.
    activity.startActivity(intent);
    activity.finish();
  }

  public final void updateOutcomes(int outcome) {
    GameSession game = this.game;
    // The parameter is stored on the session first. The loop then rereads game.outcome under the
    // session lock for each player.
    game.outcome = outcome;
    int count = game.playerCount;
    // A non-solo game with 8 or more cards in the deck is marked as changed.
    if (!game.soloMode && game.deckSize() >= 8) {
      game.changed = true; // Let the menu offer saving.
    }
    int player, playerOutcome;
    SoundEffect sound;
    boolean reported = false;
    // A suggestor index below zero falls back to player 0 for the failure sound.
    int lastPlayer = Math.max(0, game.suggestor);
    boolean firstSolve = true;
    for (player = 0; player<count; ++player) {
        synchronized (game) {
          // Turns the shared outcome into one outcome per player. An outcome of 3 becomes 1. An
          // outcome of 0 stays 0 only for the suggestor and becomes 2 for everyone else. For
          // example, with two players, outcome 0 and suggestor 1, player 0 gets 2 and player 1
          // gets 0. In non-solo play an outcome of 1 becomes 0 for a suggestor who has no failed
          // solution, unless ignoredShuffle is set (then it stays 1). It becomes 2 for every other
          // player.
          playerOutcome = game.outcome;
          if (playerOutcome == 3) {
            playerOutcome = 1;
          }
          else if (playerOutcome == 0 && player != game.suggestor) {
            playerOutcome = 2;
          }
          else if (playerOutcome == 1 &&  !game.soloMode) {
              if (!game.failedSolutions[player] && player == game.suggestor) {
                if (!game.ignoredShuffle) {
                  playerOutcome = 0;
                }
              }
              else playerOutcome = 2;
          }
          game.endOutcomes[player] = playerOutcome;
          // The chosen outcome is stored and counted while the lock is still held, so endOutcomes
          // and outcomeCounts stay consistent with the outcome read.
          ++game.outcomeCounts[player][playerOutcome];
        }
        // When the outcome is 3, no player gets a sound, an applyTime call or a time update.
        // Counts and scores are still updated.
        if (outcome != 3) {
          // Pick a sound for the suggestor's failure or the first solved outcome.
          sound = null;
          // The sound plays only for the suggestor's outcome of 2, or for the first player whose
          // outcome is 0 when the shared outcome is 1. At most one solved sound plays per call.
          if (player == lastPlayer && playerOutcome == 2) {
            sound = SoundEffect.NotSolved;
          } else if (firstSolve && outcome == 1 && playerOutcome == 0) {
            sound = SoundEffect.Solved;
            firstSolve = false;
          }
          if (sound != null) {
            soundPlayer.playWithRate(
                sound, SoundEffect.randomPitch(1.0));
          }
          // Any single true return from applyTime is enough to show the warning toast after the
          // loop.
          if (game.applyTime(player)) {
            reported = true;
          }
          updateTime(player);
        }

      updateCounts(player);
      if (!game.soloMode) {
        int time = game.playerTimes[player];
          // The score is the player's count of outcome 0 times 86400000, divided by the player's
          // time, with 0 when the time is 0. For example, 3 such outcomes over a time of 3600000
          // give 3 * 86400000 / 3600000 = 72. Using the long constant keeps the product from
          // overflowing an int.
          game.scores[player] = (time == 0)?
              0: (int)(
              game.outcomeCounts[player][0]
                  * (86400000L)/time);
        updateScore(player);
      }
    }
    // Once any player's applyTime has returned true, this toast is shown once, after the loop.
    if (reported) {
      showTimedToast(R.string.msgGaveUpTooEarly, game.halfTimeLimit);
    }
    // Reset the clock.
    game.solverTimeCurrent = 0;
    setTextOnUi(clockText, AssetLoader.formatTime(0));
    controller.setState(GameAction.ProcessOutcome);
  }

  public final void loadTheme() {
    GameSettings settings = game.rules;
    solExpStyle = settings.solStyle.getValue() != 0;
    // When preserveOrientation is set, the sensor orientation is locked to the activity's portrait
    // flag. Otherwise the orientation is left unspecified.
    if (settings.preserveOrientation.getBooleanValue()) {
      Compat.setSensorOrientation(activity, activity.portrait);
    } else {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    CardBoardRenderer renderer = this.renderer;
    Resources res = renderer.activity.getResources();
    // The old drawable ids are kept so that the bitmaps are rebuilt below only when one of them
    // changes.
    int oldFace = renderer.faceDrawable;
    int oldBack = renderer.backDrawable;
    RangeOption cardSet = settings.cardSet;
    // Obtain face resource.
    int value = cardSet.getValue();
    // The cardSet value indexes the array from PuzzleUtil.enumValues(2). An out-of-range value
    // selects set 0, which gives face drawable 0.
    int[] sets = PuzzleUtil.enumValues(2);
    int set;
    if (value >= 0 && value < sets.length) {
      set = sets[value];
    } else {
      set = 0;
    }
    renderer.faceDrawable = set == 0 ? 0 : PuzzleUtil.faceDrawable(set);

    int backId;
    // A card back drawable is used only with jokers in the deck; otherwise backDrawable stays 0.
    if (renderer.withJokers) {
      value = cardSet.getValue();
      sets = PuzzleUtil.enumValues(2);
      if (value >= 0 && value < sets.length) {
        set = sets[value];
      } else {
        set = 0;
      }
      if (set != 0) {
        backId = PuzzleUtil.backDrawable(set);
      } else {
        backId = 0;
      }
    } else {
      backId = 0;
    }
    renderer.backDrawable = backId;

    renderer.segmentColors = new int[5];
    renderer.segmentColors[0] = renderer.segmentColors[4] =
        ResourceCompat.getColorCompat(res, R.color.chartSolved);
    renderer.segmentColors[1] = renderer.segmentColors[3] =
      ResourceCompat.getColorCompat(res, R.color.chartInsoluble);
    renderer.segmentColors[2] = ResourceCompat.getColorCompat(res, R.color.chartNotSolved);

    renderer.textColor = ResourceCompat.getColorCompat(res, R.color.chartFrame);

    renderer.labels[0] = res.getString(R.string.ttlSolved);
    renderer.labels[1] = renderer.labels[4] = res.getString(R.string.ttlInsoluble);
    renderer.labels[2] = res.getString(R.string.ttlNotSolved);
    renderer.labels[3] = res.getString(R.string.ttlSkipped);
    // A new AnimationFactory is created only when the animation mode actually changes.
    int oldAnimMode = renderer.animMode;
    renderer.animMode = settings.getAnimStyleValue();
    renderer.animateInPlace = settings.isAnimInPlace();
    if (renderer.animMode != oldAnimMode) {
      AnimationFactory factory = new AnimationFactory(renderer.animMode);
      renderer.animFactory = factory;
      // Keep the card size once the board has been measured.
      if (renderer.boardScale > 0) {
        factory.width = renderer.cardWidth;
        factory.height = renderer.cardHeight;
      }
    }

    // Rebuild the card bitmaps when the face or back drawable changed.
    if (renderer.faceDrawable != oldFace || renderer.backDrawable != oldBack) {
      int overlay;
      // The overlay sheet applies only with full suits, and it uses the same out-of-range fallback
      // to set 0.
      if (renderer.fullSuits) {
        value = cardSet.getValue();
        sets = PuzzleUtil.enumValues(2);
        if (value >= 0 && value < sets.length) {
          set = sets[value];
        } else {
          set = 0;
        }
        if (set != 0) {
          overlay = PuzzleUtil.overlayDrawable(set);
        } else {
          overlay = 0;
        }
      } else overlay = 0;
      int faceDrawable = renderer.faceDrawable;
      int backDrawable  = renderer.backDrawable;
      CardBitmaps cardBitmaps = renderer.cardBitmaps;
      // The old faces are recycled before the new sheet is decoded.
      cardBitmaps.recycleFaces();
      Bitmap.Config config = CardBoardRenderer.BITMAP_CONFIG;
      Resources bitmapRes = cardBitmaps.resources;
      Bitmap faces = ResourceCompat.decodeResource(bitmapRes, faceDrawable, config);
      // The face sheet is treated as 11 columns by 4 rows. For example, a sheet 1100 pixels wide
      // and 600 high gives cells 100 by 150.
      cardBitmaps.cellWidth = faces.getWidth() / 11;
      cardBitmaps.cellHeight = faces.getHeight() / 4;
      Bitmap extras;
      if (overlay != 0) {
        extras = ResourceCompat.decodeResource(bitmapRes, overlay, config);
      } else {
        extras = null;
      }
      boolean aceAsEleven = renderer.aceAsEleven;
      // With the extra sheet there are 14 columns, 11 to 13 taken from it. Without it there are 11
      // with ace as eleven and 10 otherwise.
      int columns;
      if (extras != null) {
        columns = 14;
      } else if (!aceAsEleven) {
        columns = 10;
      } else {
        columns = 11;
      }
      // Slice the sheets into 4 rows of cells; columns past 10 come from the extra sheet.
      cardBitmaps.faces = new Bitmap[4][columns];
      // y moves down one cell height per row. faceX and extraX restart at 0 for each row.
      int y = 0;
      for (int row = 0; row < 4; row++) {
        int extraX = 0;
        int faceX = 0;
        for (int column = 0; column < columns; column++) {
          Bitmap cell;
          if (column > 10) {
            cell = Bitmap.createBitmap(extras, extraX, y,
                cardBitmaps.cellWidth, cardBitmaps.cellHeight);
            extraX += cardBitmaps.cellWidth;
          } else {
            // Column 10 is sliced only with ace as eleven; otherwise it stays null.
            cell = !aceAsEleven && column >= 10 ? null : Bitmap.createBitmap(faces, faceX, y,
                cardBitmaps.cellWidth, cardBitmaps.cellHeight);
            // faceX advances even when the cell is left null, so each face column reads its own
            // slot of the sheet.
            faceX += cardBitmaps.cellWidth;
          }
          cardBitmaps.faces[row][column] = cell;
        }
        y += cardBitmaps.cellHeight;
      }
      if (backDrawable != 0) {
        int cellWidth = cardBitmaps.cellWidth;
        int cellHeight = cardBitmaps.cellHeight;
        // The back image is scaled to the face cell size so that backs and faces match.
        Bitmap scaled = ResourceCompat.scaleBitmap(
            ResourceCompat.decodeResource(bitmapRes, backDrawable, CardBitmaps.PIXEL_CONFIG),
            cellWidth, cellHeight);
        Bitmap back;
        if (scaled == null) {
          back = null;
        } else {
          back = Bitmap.createBitmap(scaled);
          // createBitmap may hand back the scaled bitmap itself, so the scaled bitmap is recycled
          // only when a separate copy was made.
          if (back != scaled) {
            scaled.recycle();
          }
        }
        cardBitmaps.backFace = back;
      }
      if (renderer.animating) {
        // A running animation is asked to stop before the bitmaps it may be drawing are rescaled.
        renderer.setStopRequested(true);
      }
      // The board is redrawn only when scaleCardBitmaps reports true.
      if (renderer.scaleCardBitmaps()) {
        renderer.redraw();
      }
    }
  }

  public final void showConfirmDialog(int message) {
    final GameActivity activity = this.activity;
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(null);
    dialog.setMessage(message);
    // The Yes and No buttons share one ExitDialogListener, and cancelling goes to cancelListener.
    ExitDialogListener clickListener = new ExitDialogListener(this, 0);
    dialog.setPositiveButton(R.string.yes, clickListener);
    dialog.setNegativeButton(R.string.no, clickListener);
    dialog.setOnCancelListener(cancelListener);
    // The pause time is recorded before the dialog shows, while the game is still in front.
    activity.recordPauseTime();
    dialog.show();
  }

  /** Back on the end screens does what the Next button does there. */
  public final void closeScreen() {
    clickListener.onClick(nextButton);
  }

  public final void updateCounts(int player) {
    TextView view = outcomeViews[player];
    CardBoardRenderer renderer = this.renderer;
    SpannableStringBuilder span =
        new SpannableStringBuilder();
    int[] counts = renderer.game.outcomeCounts[player];
    SpannableString chunk;
    int index, color, count;
    // Only slots 0 to 2 are shown, each count in its matching segment color. Zero counts are
    // skipped, and the counts shown are separated by single spaces. For example, counts {2, 0, 1}
    // give "2 1", with the 2 in color 0 and the 1 in color 2.
    for (index=0; index<3; ++index) {
      count = counts[index];
      if (count <= 0) {
        continue;
      }
      if (span.length() > 0) {
        span.append(" ");
      }
      color = renderer.segmentColors[index];
      chunk = new SpannableString(String.valueOf(count));
      chunk.setSpan(new ForegroundColorSpan(color),
          0, chunk.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      span.append(chunk);
    }
    setTextOnUi(view, span);
  }

  public final void showTimedToast(int messageKey, int millis) {
    Context context = activity;
    // Milliseconds are converted to whole seconds by integer division and passed as the format
    // argument. For example, 90500 gives 90.
    String message = context.getResources().getString(messageKey, millis / 1000);
    StyledToast.createWithText(context,
      message, Toast.LENGTH_LONG).show();
  }

  public final void updateTime(int player) {
    TextView view = timeViews[player];
    GameSession game = this.game;
    setTextOnUi(view, AssetLoader.formatTime(game.playerTimes[player]));
  }

  public final void updateScore(int player) {
    GameSession game = this.game;
    int score = game.scores[player];
    // The score shows as a single space only in set 1 with a score of 0. In any other case the
    // number is shown.
    setTextOnUi(scoreViews[player],
        (game.setNo > 1 || score > 0)? String.valueOf(score): " ");
  }

  public final void setTextOnUi(TextView view, CharSequence message) {
    TextUpdateTask runnable =
        new TextUpdateTask(view, message);
    // runOnUiThread runs the task at once when already on the UI thread, and otherwise queues it.
    activity.runOnUiThread(runnable);
  }

  public final void launchGameActivity(Class targetClass, int requestCode) {
    final GameActivity activity = this.activity;
    // The root view is disabled so that no further input reaches the board while the next screen
    // starts.
    activity.rootView.setEnabled(false);
    Intent intent = new Intent(activity, targetClass);
    intent.putExtra("com.calnozo.dodo.InsideGame", true);
    intent.putExtra("com.calnozo.dodo..Training", !(game.loadError>0));
    // A request code of 0 starts the activity without expecting a result.
    if (requestCode != 0) {
      activity.startActivityForResult(intent, requestCode);
    } else {
      activity.startActivity(intent);
    }
  }

  public final void openMenu() {
    final GameActivity activity = this.activity;
    activity.rootView.setEnabled(false);
    // Request code 1010. The menu receives the current orientation and whether the session has
    // changed.
    activity.startActivityForResult(
        new Intent(activity, MenuActivity.class)
            .putExtra("com.calnozo.dodo.Orientation",
                activity.getRequestedOrientation())
            .putExtra("com.calnozo.dodo.CanSave",
                game.changed),
            1010);
  }

  public final void launchSolution(GameAction action, List solutions) {
    final GameActivity activity= this.activity;
    activity.rootView.setEnabled(false);
    Class targetClass;
    int requestCode;
    String title = null;
    boolean suggested = false;
    // Each case picks the target screen and request code: 1002 for a suggested solution, 1011 for
    // puzzle entry and 1006 for any other action.
    switch (action) {
      case SuggestSolution: {
        Resources res = activity.getResources();
        final GameSession game = this.game;
        if (game.playerCount < 2) {
          title = res.getString(R.string.ttlYourSoltn);
        }else {
          // Player numbers in the title are one-based, so suggestor 0 is shown as player 1.
          title = res.getString(R.string.ttlPlrsSoltn, game.suggestor+1);
        }
        suggested = true;
        targetClass = SolutionActivity.class;
        requestCode = 1002;
        break;
      }
      case EnterPuzzle: {
        targetClass = EnterPuzzleActivity.class;
        requestCode = 1011;
        break;
      }
      default:
        targetClass = solExpStyle ?
          SolExpActivity.class: SolutionActivity.class;
        requestCode = 1006;
    }
    Intent intent = new Intent(activity, targetClass);
    app.rules.GameSettings settings = game.settings;

    ObjectOutputStream out = null;
    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
    try {
        // The settings are serialized into a byte array under "y.g". If an IOException occurs, an
        // error toast is shown and that extra is left out, and the screen still launches.
        out = new ObjectOutputStream(byteArray);
        settings.writeTo(out);
        intent.putExtra("y.g", byteArray.toByteArray());
    } catch (IOException e) {
        // could not save settings
        StyledToast.showExceptionError(activity,
            e, R.string.msgSaveFail, R.string.srTwks);
        e.printStackTrace();
    }
    // The stream is closed only if it was created. Any failure while closing is printed, not
    // thrown.
    if (out != null)
      try {
        out.close();
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    // Training here carries soloMode. ExtraBytes is true when loadError is zero or less.
    intent.putExtra("com.calnozo.dodo..Training",
        game.soloMode).putExtra("com.calnozo.dodo..ExtraBytes",
            !(game.loadError > 0));
    // The tableau is passed as the int values of its cards, in tableau order.
    PlayingCard tableau[] = game.tableauCards;
    int codes[] = new int[tableau.length];
    for (int index = 0; index< codes.length; ++index) {
      codes[index]=tableau[index].getValue();
    }
    intent.putExtra("com.calnozo.dodo..Tableau", codes);
    // Only a suggested solution carries the current solving time.
    if (suggested) {
      intent.putExtra("com.calnozo.dodo.SolutionTime",
          game.solverTimeCurrent);
    }
    intent.putExtra("com.calnozo.dodo.Orientation",
        activity.getRequestedOrientation());
    if (title != null) {
      intent.putExtra("com.calnozo.dodo..Title", title);
    }
    if (solutions != null) {
      intent.putExtra("com.calnozo.dodo.Solutions",
          (Serializable)solutions);
    }
    // For a suggestion, InsideGame is true unless the shuffle was ignored.
    if (action == GameAction.SuggestSolution) {
      intent.putExtra("com.calnozo.dodo.InsideGame", !game.ignoredShuffle);
    }
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Check the specified achievement and track the progress towards unlocking it.
   * Show a banner upon unlocking the achievement.
   * If the save fails, will show no banner.
   * @param achievement the achievement to be unlocked
   */
  public final void showAchievement(AchievementItem achievement) {
    AchievementStore progress = app.achievements;
    final GameActivity activity = this.activity;
    Resources res;
    int id = achievement.textRes;
    // An achievement with no text resource is only reported as unlocked. It gets no progress, save
    // or banner.
    if (id <= 0) {
      progress.notifyUnlocked(achievement);
    }
    else {
      // Progress goes up by one, and save runs only when the result is positive. The banner then
      // needs progress of 3 or more. For example, progress 2 is saved with no banner, and progress
      // 3 shows it.
      int progressNow = progress.addProgress(achievement, 1);
      if (progressNow > 0 && progress.save()
          && progressNow >= 3) {
        res = activity.getResources();
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup bannerLayout = (ViewGroup)inflater.inflate(
            R.layout.new_achiev_pane, activity.rootView, false);
        TextView view = bannerLayout.findViewById(R.id.message);
        // id first holds the message resource and is later reused for the frame color.
        view.setText(id);
        TextView titleView = bannerLayout.findViewById(R.id.title);
        View footerView = bannerLayout.findViewById(R.id.footer);
        view = footerView.findViewById(R.id.label);
        view.setText(res.getString(achievement.titleRes).toUpperCase(Locale.getDefault()));
        ImageView iconView = footerView.findViewById(R.id.mmImg);
        iconView.setImageResource(achievement.iconRes);
        SoundEffect banner;
        // A contra achievement gets its own title, the not-solved sound and the contra color.
        // Otherwise the unlock title, the solved sound and the unlock color are used.
        if (achievement.contra) {
          titleView.setText(R.string.ttlAchContra);
          banner = SoundEffect.NotSolved;
          id = ResourceCompat.getColorCompat(res,
              R.color.achContra);
        } else {
          titleView.setText(R.string.ttlAchieve);
          banner = SoundEffect.Solved;
          id = ResourceCompat.getColorCompat(res,
              R.color.achUnlock);
        }
        titleView.setBackgroundColor(id);
        footerView.setBackgroundColor(id);
        app.theme.applyFrame(bannerLayout,
          id, 238);
        // A click on the banner is handled by a separate GameClickListener built in mode 0.
        bannerLayout.setOnClickListener(new GameClickListener(this, 0));
        soundPlayer.play(banner);
        // The banner is kept as the activity's pending view before it is added to the root view.
        activity.pendingView = bannerLayout;
        if (!activity.settings.preserveOrientation.getBooleanValue()) {
          Compat.setSensorOrientation(activity, activity.portrait);
        }
        activity.rootView.addView(bannerLayout);
        // hideAchievementTask is posted to run 20000 ms after the banner is added.
        bannerLayout.postDelayed(hideAchievementTask, 20000L);
      }
    }
  }
}
