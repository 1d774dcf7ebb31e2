/*
 * Moves a game through its stages. setState asks the GameSession to accept a GameAction, stops any
 * board animation and the previous worker thread, refreshes the HUD and then does that stage's
 * work. Stages with background work hand one of the prebuilt StageTask objects to runTask, which
 * starts it on a new thread kept in the thread field so the next accepted transition can interrupt
 * it. Other stages act directly in the calling thread: finishing the activity, showing newly
 * earned achievements, announcing the two-player result, or deciding whether to start the in-app
 * review flow before running a follow-up task.
 */
package app.dodo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.GameActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import achievement.AchievementItem;
import achievement.AchievementStore;
import app.cards.CardBoardRenderer;
import app.compat.ResourceCompat;
import app.gameutil.ReviewCompleteListener;
import app.gameutil.SoundEffect;
import app.option.Option;
import app.settings.ui.GameSettings;
import dialog.StyledToast;
import playservice.ServiceConnector;
import playservice.ServiceTask;
import reviewapi.ReviewApiException;
import reviewapi.ReviewClient;
import reviewcodes.ReviewErrors;

// Drives the game's stage transitions: updates the session, board and UI for
// each stage and runs the stage's task on a worker thread where one is needed.
public final class GameFlow {

    public final GameActivity activity;
    public final GameHud game;
    public final GameSession session;
    public final CardBoardRenderer table;
    public boolean solvableOnly = false;
    public boolean animationStopped = false;
    /**
     * True only after entering Thinking. The other branches that assign it set false, and
     * Achievements, TwoPlayerResult, RequestRating, SuggestSolution and EnterPuzzle leave it
     * unchanged.
     */
    public boolean busy;
    /**
     * Worker started by the latest runTask call, or null once setState has interrupted it.
     */
    public Thread thread;

    /**
     * Reusable tasks, each bound to this flow with an index from 0 to 6; setState picks the
     * matching one. RequestRating instead builds a new task with index 7 each time.
     */
    public final StageTask bringDeckTask = new StageTask(this, 0);
    public final StageTask outcomeTask = new StageTask(this, 1);
    public final StageTask dealTask = new StageTask(this, 2);
    public final StageTask thinkTask = new StageTask(this, 3);
    public final StageTask timeUpTask = new StageTask(this, 4);
    public final StageTask revealTask = new StageTask(this, 5);
    public final StageTask nextPuzzleTask = new StageTask(this, 6);

    /**
     * The solvableOnly flag takes the onlySolve rule's value only in solo mode. Otherwise it stays
     * false.
     */
    public GameFlow(
        GameActivity activity,
        GameHud game,
        GameSession session,
        CardBoardRenderer table
    ) {
        this.activity = activity;
        this.game = game;
        this.session = session;
        this.table = table;

        app.rules.GameSettings rules = session.settings;

        if (session.soloMode) {
            this.solvableOnly = rules.onlySolveRule.getBooleanValue();
        }
    }

    /**
     * Does not interrupt a thread already stored here; setState clears that one before calling
     * this.
     */
    public final void runTask(StageTask task) {
        Thread t = new Thread(task);
        this.thread = t;
        t.start();
    }

    // Switches to the given stage; does nothing when the session rejects the transition.
    public final void setState(GameAction action) {
        GameSession session = this.session;
        // A rejected action leaves the board, the worker and the UI untouched.
        boolean accepted = session.setStage(action);

        if (!accepted) return;

        CardBoardRenderer table = this.table;
        if (table.animating) {
            // The running animation is only asked to stop; nothing here waits for it to end.
            table.setStopRequested(true);
        }

        // Stop the previous stage's worker
        Thread worker = this.thread;
        if (worker != null) {
            // interrupt only requests the stop, so the old worker ends when its code reacts to the
            // interrupt and may still run briefly while the new stage starts.
            worker.interrupt();
            this.thread = null;
        }

        // Runs for every accepted stage, including the cases below that return early.
        game.updateVisibility();

        StageTask newTask;

        // Cases that return early start no worker. Only BringDeck, Dealing, Thinking, RevealSolution,
        // ProcessOutcome and NextPuzzle without entered cards reach runTask.
        switch (action) {
            case BringDeck: {
                this.busy = false;
                newTask = this.bringDeckTask;
                break;
            }
            case Dealing: {
                this.busy = false;
                session = this.session;
                // Start a new set when no cards have been entered yet.
                if (session.enteredCards == null) {
                    // Example: setNo 3 becomes 4 on a fresh deal, while redealing entered cards
                    // keeps it at 3.
                    session.setNo += 1;
                }
                newTask = this.dealTask;
                break;
            }
            case Thinking: {
                this.busy = true;
                newTask = this.thinkTask;
                break;
            }
            case SuggestSolution:
            case EnterPuzzle: {
                GameHud game = this.game;
                // Both actions hand off to launchSolution with no extra data and start no worker,
                // so thread stays null after the interrupt above.
                game.launchSolution(action, null);
                return;
            }
            case RevealSolution: {
                this.busy = false;
                newTask = this.revealTask;
                break;
            }
            case ProcessOutcome: {
                this.busy = false;
                table = this.table;
                // The pie chart and board are redrawn here, before the outcome task starts on its
                // thread.
                table.drawPieChart();
                table.redraw();

                newTask = this.outcomeTask;
                break;
            }
            case NextPuzzle: {
                this.busy = false;
                session = this.session;
                // With entered cards, go back to dealing.
                if (session.enteredCards != null) {
                    // The recursive call goes through setStage again; if that transition is
                    // rejected, nothing more happens and no worker runs.
                    setState(GameAction.Dealing);
                    return;
                }
                newTask = this.nextPuzzleTask;
                break;
            }
            case Exit:
            case ExitAfterSave: {
                this.busy = false;
                session = this.session;
                GameAction nextStage = session.getStage();
                boolean solo = session.soloMode;
                Activity act = this.activity;
                // The postponed toast appears only in non-solo games whose current stage is not
                // ExitAfterSave and whose session is not marked changed; the activity finishes
                // either way.
                if (!solo && nextStage != GameAction.ExitAfterSave &&
                    !session.changed) {
                    StyledToast.createWithResource(act, R.string.msgPostponed,
                        Toast.LENGTH_SHORT).show();
                }
                act.finish();
                return;
            }
            case Achievements: {
                session = this.session;
                String saveName = session.saveName;
                GameActivity act = this.activity;
                // The save file is deleted before any achievement is checked, so the finished game
                // cannot be restored whatever happens below.
                act.deleteFile(saveName);
                LinkedList<AchievementItem> achievs = new LinkedList<AchievementItem>();
                LinkedList<AchievementItem> upgraded = new LinkedList<AchievementItem>();
                AchievementStore achvStore = ((Dodo) session.activity.getApplication()).achievements;
                app.rules.GameSettings rules = session.settings;
                // changed is threaded through each collectAchievement call, which returns the
                // updated flag; achievs and upgraded fill separately and are shown later under the
                // gmAchUnlck and gmAchUpgrd headings.
                boolean changed = false;

                // begin check new achievements

                changed = GameSession.collectAchievement(achvStore, achievs, upgraded, AchievementItem.Enthus, 1, changed);

                // Expoler is collected at most once: rules still at their default are skipped and
                // the loop breaks at the first changed one. Example: three rules with only the
                // second changed give one call.
                for (Option opt : rules.commonRules) {

                    if (opt.defaultValue.equals(opt.value))
                        continue;

                    changed = GameSession.collectAchievement(achvStore,
                        achievs, upgraded, AchievementItem.Expoler, 1, changed);

                    break;
                }

                // Value 0 gives playerCount 1 and the solo branch; value 1 or more takes the Chall
                // branch.
                int playerCount = rules.playerCountRule.getValue() + 1;
                int score = -1;

                if (playerCount < 2) {
                    score = session.scores[0];

                    // Genius receives the real score instead of 1; for example 8200 is passed as
                    // 8200 and also meets the Expert threshold below.
                    changed = GameSession.collectAchievement(achvStore, achievs, upgraded, AchievementItem.Genius, score, changed);

                    // A shuffle count of 0 or 1 qualifies for Dazzler.
                    if (session.shuffleCount <= 1) {
                        changed = GameSession.collectAchievement(achvStore, achievs,
                            upgraded, AchievementItem.Dazzler, 1, changed);
                    }

                    if (score >= 8000) {
                        changed = GameSession.collectAchievement(achvStore, achievs,
                            upgraded, AchievementItem.Expert, 1, changed);
                    }
                } else {
                    changed = GameSession.collectAchievement(achvStore, achievs,
                        upgraded, AchievementItem.Chall, 1, changed);
                }

                // Without a saved change there is nothing to show
                if (changed && !achvStore.save() ||

                    !changed || achievs.isEmpty() && upgraded.isEmpty()) {

                    // The condition groups as (changed && !save()) || !changed || (both lists
                    // empty), so save() runs only when changed is true. A failed save, no change
                    // or no items all end here.
                    this.game.finishAndShowResults();

                    return;
                }

                // Set only on the path that shows the achievement screen.
                session.dealPending = true;

                ViewGroup centre = act.rootView
                    .findViewById(R.id.centre);
                // The centre container is emptied first so the gm_achvs layout is its only
                // content; inflating with the container as root attaches it at once.
                centre.removeAllViews();
                LayoutInflater inflater = act.getLayoutInflater();

                inflater.inflate(R.layout.gm_achvs, centre);

                ViewGroup achvsLayout = centre.findViewById(R.id.content);

                // Each non-empty list adds its own headed section, and the check above excludes
                // both being empty, so at least one section appears.
                if (!achievs.isEmpty()) {
                    GameActivity.addAchievements(inflater, achvsLayout,
                        R.string.gmAchUnlck, achievs);
                }

                if (!upgraded.isEmpty()) {
                    GameActivity.addAchievements(inflater, achvsLayout,
                        R.string.gmAchUpgrd, upgraded);
                }
                return;
            }
            case TwoPlayerResult: {
                // Two-player result
                GameActivity act = this.activity;
                // Scores come from activity.puzzleGame rather than this.session; scores[0] is
                // announced as player 1 and scores[1] as player 2.
                int[] scores = act.puzzleGame.scores;
                int firstScore = scores[0];
                int secondScore = scores[1];

                Resources res = act.resources;
                SoundEffect soundEffect = SoundEffect.HighScore;
                String result;
                int color;

                // Example: 12 to 9 announces player 1 in the firstWon colour with the HighScore
                // sound; 9 to 9 is a draw with the NoHighScore sound.
                if (firstScore > secondScore) {
                    result = res.getString(R.string.ttlPlayerWon, 1);
                    color = R.color.firstWon;
                } else if (secondScore > firstScore) {
                    result = res.getString(R.string.ttlPlayerWon, 2);
                    color = R.color.secondWon;
                } else {
                    result = res.getString(R.string.ttlDraw);
                    soundEffect = SoundEffect.NoHighScore;
                    color = R.color.draw;
                }

                ViewGroup centre = act.rootView.findViewById(R.id.centre);
                centre.removeAllViews();

                // Inflated without attaching so the view can be coloured and styled before addView
                // puts it into the emptied centre.
                TextView view = (TextView) act.getLayoutInflater()
                    .inflate(R.layout.two_plr_rslt, centre, false);
                view.setTextColor(ResourceCompat.getColorCompat(res, color));
                view.setText(result);

                act.dodoApp.theme.applyStyle(view);

                act.dodoApp.soundPlayer.playWithRate(soundEffect, 1.0f);
                centre.addView(view);
                return;
            }
            case RequestRating: {
                // Show the review prompt when it is due, then run the follow-up task

                GameActivity activity = this.activity;
                // This task is not handed to runTask here. It runs directly below when the gate is
                // shut, or is passed to ReviewCompleteListener.
                newTask = new StageTask(this, 7);
                Dodo app = (Dodo) activity.getApplication();
                GameSettings settings = app.settings;

                Context context = activity;

                // The stamp is looked up by package name; comparing it with the stored rvStamp
                // decides whether the stored counters still apply.
                long installStamp = ResourceCompat.lookupLong(context,
                    context.getPackageName());
                long currentTime = System.currentTimeMillis();
                long nextRating;
                int setsBefore;

                // Counters only carry over while the stamp is not newer than the stored one
                if (installStamp <= settings.rvStamp.getLongValue()) {
                    nextRating = settings.rmStamp.getLongValue();
                    setsBefore = settings.gameRow.getValue();
                    settings.saveSettings(activity, false);
                } else {
                    // With the counters reset, setsBefore is 0, so the gate below stays shut.
                    nextRating = 0L;
                    setsBefore = 0;
                }
                // 3456000000 ms is 40 days
                boolean gateOpen = setsBefore >= 5 && currentTime - nextRating >= 3456000000L;

                // Example: setsBefore 5 and a stored rmStamp 41 days old open the gate; setsBefore
                // 4 keeps it shut whatever the time.
                if (gateOpen) {

                    // The application context is preferred, with the activity as fallback when it
                    // is null.
                    Context ctx = activity.getApplicationContext();

                    if (ctx == null) {
                        ctx = activity;
                    }

                    ReviewClient client = new ReviewClient(ctx);
                    com.google.android.play.core.review.InAppReviewManager reviewApiMgr =
                        new com.google.android.play.core.review.InAppReviewManager(client);

                    // Request the review flow
                    ReviewClient reviewClient = reviewApiMgr.client;
                    androidx.lifecycle.OwnerListener logger = ReviewClient.logger;
                    logger.info("requestInAppReview (%s)", reviewClient.packageName);
                    Task reviewInfo;
                    // Without a service connector the request fails at once. The task is created
                    // already failed, with a ReviewApiException whose Status carries code -1 and a
                    // message built from ReviewErrors.
                    if (reviewClient.connector == null) {
                        Object[] noArgs = new Object[0];
                        if (Log.isLoggable("PlayCore", Log.ERROR)) {
                            androidx.lifecycle.OwnerListener.logLine((String) logger.owner,
                                "Play Store app is either not installed or not the official version", noArgs);
                        }
                        Locale locale = Locale.getDefault();
                        Object[] formatArgs = new Object[2];
                        formatArgs[0] = -1;
                        HashMap messages = ReviewErrors.messages;
                        Integer code = -1;
                        // The text after the code is empty when ReviewErrors has no entry for -1;
                        // otherwise it joins that message with the anchor stored for the code.
                        formatArgs[1] = !messages.containsKey(code) ? ""
                            : (String) messages.get(code)
                            + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                            + (String) ReviewErrors.anchors.get(code) + ")";
                        String message = String.format(locale, "Review Error(%d): %s", formatArgs);
                        Status status = new Status(-1, message);
                        reviewInfo = Tasks.forException(new ReviewApiException(status));
                    } else {
                        // This source stands for the pending request, and its task is what the
                        // completion listener below waits on.
                        TaskCompletionSource source = new TaskCompletionSource<>();
                        ServiceConnector connector = reviewClient.connector;
                        ServiceTask requestTask = new ServiceTask(reviewClient, source, source, 2);
                        synchronized (connector.lock) {
                            // The source and its HeldCompleteListener are registered under
                            // connector.lock before the connect task is posted, so both are in
                            // place before the request can complete.
                            connector.pendingSources.add(source);
                            source.getTask().addOnCompleteListener(
                                new androidx.fragment.app.HeldCompleteListener(connector, source));
                        }
                        synchronized (connector.lock) {
                            // getAndIncrement returns the count before this call, so the debug
                            // line is logged only when an earlier request was already counted; the
                            // count rises by one either way.
                            if (connector.connectionCount.getAndIncrement() > 0) {
                                androidx.lifecycle.OwnerListener connectorLogger = connector.logger;
                                Object[] noArgs = new Object[0];
                                if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                                    androidx.lifecycle.OwnerListener.logLine((String) connectorLogger.owner,
                                        "Already connected to the service.", noArgs);
                                }
                            }
                        }
                        // The connect task carries requestTask and is posted to the connector's
                        // handler, so this method returns before the request completes.
                        ServiceTask connectTask = new ServiceTask(connector, source, requestTask, 0);
                        connector.getHandler().post(connectTask);
                        reviewInfo = source.getTask();
                    }
                    // On this path newTask is not run here; it goes to ReviewCompleteListener
                    // together with the stamps, the settings and the review manager.
                    reviewInfo.addOnCompleteListener(new ReviewCompleteListener(
                        activity, newTask, reviewApiMgr, settings,
                        installStamp, currentTime));

                } else {
                    // The counter only advances below five. Once it is at 5 or more and only the
                    // 40-day condition fails, nothing is stored.
                    if (setsBefore < 5) {
                        // Count this game towards the prompt
                        settings.rvStamp.setValue(Long.valueOf(installStamp));
                        settings.gameRow.setIntValue(setsBefore + 1);
                        settings.saveSettings(activity, false);
                    }

                    // The follow-up task runs synchronously on the calling thread, not on a
                    // worker.
                    newTask.run();
                }
                return;
            }
            default: {
                // Any other accepted action only clears busy and starts no worker.
                this.busy = false;
                return;
            }
        }

        // The chosen task starts on a new thread after the previous worker was interrupted above.
        this.runTask(newTask);
    }
}
