/*
 * Runs an easter-egg mini-game loop on its own thread, waking roughly every 50 ms of elapsed
 * realtime to handle ticks, spawn and hint deadlines, and in Demo mode a clock drawn onto the
 * renderer's back bitmap. It shares state with the UI thread through synchronized pause and redraw
 * flags and through direct writes to activity fields, and it sends text back with runOnUiThread
 * and UiTask. The spawn and hint deadlines take turns: scheduleNextEvent arms the spawn, and
 * reaching the spawn arms the hint. The loop ends on a win, an exceeded pause limit, finishing
 * while paused, or an interrupt.
 */
package app.timer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.SystemClock;

import app.gameutil.SoundEffect;
import com.calnozo.dodo.R;
import com.calnozo.dodo.eastegg.EasteggActivity;
import app.util.AssetLoader;

import java.util.Calendar;

public final class GameTimer extends Thread {

    /**
     * Every ByMode table is indexed 0 for GameA and 1 for any other mode, as run() resolves them.
     */
    public static final int[] spawnMinByMode = { 30000, 60000 };   // minimum time (ms) between spawns
    public static final int[] spawnMaxByMode = { 45000, 90000 };   // maximum time (ms) between spawns
    public static final int[] hintMinByMode  = { 8000,  5000 };    // minimum reveal countdown after spawn
    public static final int[] hintMaxByMode  = { 20000, 15000 };   // maximum reveal countdown after spawn
    /**
     * A catch whose new count equals one of these, while activity.score is above zero, starts the
     * clear sequence.
     */
    public static final int[] penaltyThresholds = { 200, 500, 1000, 2000, 5000 };
    public static final int[] pauseLimitByMode  = { 300_000, 150_000 }; // max cumulative pause (ms)

    public final EasteggActivity activity;
    /**
     * In Demo a clock is drawn, catches are never counted and pause time never counts toward the
     * limit; other modes play to 10000 catches.
     */
    public final EasteggGameType mode;

    /**
     * Created only in Demo mode, the only mode that reads it.
     */
    public Calendar clock;
    /**
     * Also set when the pause limit is exceeded, and cleared if the end message's wait is
     * interrupted.
     */
    public boolean won = false;          // set when the game has run to its end
    public boolean paused = false;         // guarded by synchronized(this)
    public boolean redrawPending = true;   // request a full redraw (guarded by synchronized(this))

    public int minSpawnDelay;      // resolved ms, set once in run()
    public int maxSpawnDelay;
    public int minHintDelay;       // resolved ms, set once in run()
    public int maxHintDelay;

    public int caughtCount;    // points caught in the current game
    public long nextTickTime;  // ms
    public long nextSpawnTime; // ms, Long.MAX_VALUE while a hint is pending
    public long nextHintTime;  // ms, Long.MAX_VALUE while a spawn is pending
    public int resumeBonusMs = 0; // extra ms set by resume(true), consumed once per pause cycle

    public GameTimer(EasteggActivity activity, EasteggGameType mode) {
        super();
        this.activity = activity;
        this.mode = mode;

        if (mode == EasteggGameType.Demo) {
            clock = Calendar.getInstance();
        }
    }

    /**
     * Reading and clearing the flag under one lock means a requestRedraw from another thread in
     * between is not lost.
     */
    public synchronized boolean consumeRedrawRequest() {
        boolean pending = redrawPending;
        redrawPending = false;
        return pending;
    }

    public synchronized void requestRedraw() {
        redrawPending = true;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * The string is resolved on the calling thread and handed, with the duration code, to a UiTask
     * on the UI thread.
     */
    public void showMessage(int resId, int duration) {
        Resources res = activity.getResources();
        String text = res.getString(resId);
        activity.runOnUiThread(new UiTask(this, text, duration, 0));
    }

    /**
     * Disarms the hint, drops any focused slot and arms a spawn at now plus a random delay in
     * [min, max); for GameA at now 0 this gives 30000 to 44999 ms. nextInt needs max above min,
     * which every table pair gives.
     */
    public void scheduleNextEvent(long now) {
        nextHintTime = Long.MAX_VALUE;
        if (activity.focusSlot >= 0) {
            activity.focusSlot = -1;
        }
        nextSpawnTime = now + minSpawnDelay + activity.random.nextInt(maxSpawnDelay - minSpawnDelay);
    }

    public synchronized void pause() {
        paused = true;
    }

    /**
     * Wakes the wait() in run(). A resume while not paused does nothing, so the bonus is set only
     * together with a real pause.
     */
    public synchronized void resume(boolean fullSlide) {
        if (paused) {
            // The 1.5 s bonus is added to the deadline shift after the pause, and it is also the
            // condition under which that pause counts toward the limit.
            if (fullSlide) resumeBonusMs = 1500;
            paused = false;
            notify();
        }
    }

    /**
     * Moves the tick deadline, and whichever of spawn or hint is armed, by the given span. The
     * disarmed one stays at Long.MAX_VALUE and never wraps around. Example: tick 1000, spawn 31000
     * and shift 500 give 1500 and 31500.
     */
    public void shiftDeadlines(long pauseDuration) {
        nextTickTime += pauseDuration;

        long deadline = nextSpawnTime;
        if (deadline < Long.MAX_VALUE) {
            nextSpawnTime = deadline + pauseDuration;
        } else {
            deadline = nextHintTime;
            if (deadline < Long.MAX_VALUE) {
                nextHintTime = deadline + pauseDuration;
            }
        }
    }

    @Override
    public void run() {

        // Demo keeps the full scale step count; other modes start from 2 below.
        int releaseType = GameRenderer.scaleStepCount;
        int modeIdx = (mode == EasteggGameType.GameA) ? 0 : 1;  // GameA=0, otherwise 1

        minSpawnDelay = spawnMinByMode[modeIdx];
        maxSpawnDelay = spawnMaxByMode[modeIdx];
        minHintDelay = hintMinByMode[modeIdx];
        maxHintDelay = hintMaxByMode[modeIdx];
        final int pauseLimitMax = pauseLimitByMode[modeIdx];
        long cumulativePauseMs = 0;

        try {
            if (activity.focusSlot >= 0) {
                activity.focusSlot = -1;
            }

            int targetTileCount = 1; // score at which the game ends
            if (mode != EasteggGameType.Demo) {
                showMessage(mode.startRes, 0);

                // The saved best for this mode is shown for one second, and then the tally
                // restarts at zero.
                int savedCount = activity.bestScores[activity.gameMode.ordinal()];
                activity.drawTiles(caughtCount = savedCount);
                activity.drawFrame();
                Thread.sleep(1000);

                activity.drawTiles(caughtCount = 0);
                releaseType = 2;
                // Multiplies by 10 four times, so the end score is 10000 outside Demo; Demo keeps
                // 1.
                for (int i = 0; i < 4; i++) {
                    targetTileCount *= 10;
                }
            }

            // The loop runs on elapsedRealtime, which wall-clock changes do not move; clockDelta
            // converts it back to wall-clock time for the Demo clock.
            long clockMs = SystemClock.elapsedRealtime();
            long clockDelta = System.currentTimeMillis() - clockMs;

            nextTickTime = clockMs;
            scheduleNextEvent(clockMs);

            int prevClockEpoch2s = 0;
            boolean isPenaltyMilestone = false;

            while (true) {
                long wakeMs = clockMs + 50;
                boolean repaint = consumeRedrawRequest();
                boolean needsFrame = false;

                if (mode == EasteggGameType.Demo) {
                    clock.setTimeInMillis(clockMs + clockDelta);
                    int minutesOfDay = clock.get(Calendar.HOUR_OF_DAY) * 60 + clock.get(Calendar.MINUTE);
                    // Packs minutes since midnight with the low bit of the seconds, so the value
                    // changes every second. Example: 13:45:07 gives 825 << 1 | 1 = 1651.
                    int clockEpoch2s = (minutesOfDay << 1) | (clock.get(Calendar.SECOND) & 1);
                    if (repaint || clockEpoch2s != prevClockEpoch2s) {
                        GameRenderer renderer = activity.renderer;
                        if (renderer.backBitmap != null) {
                            float width = renderer.backBitmap.getWidth();
                            Canvas canvas = new Canvas(renderer.backBitmap);
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            // For 1651 the colon shows because the second is odd. Minutes (825 %
                            // 60 = 45) are drawn first from the bitmap width, then the colon, then
                            // hours (825 / 60 = 13) at the returned x.
                            boolean showColon = (clockEpoch2s & 1) != 0;
                            float x = renderer.drawNumber(width, (clockEpoch2s >> 1) % 60, 2, canvas);
                            x = renderer.drawRightAligned(canvas, renderer.dragBitmap, x, showColon);
                            renderer.drawNumber(x, (clockEpoch2s >> 1) / 60, 1, canvas);
                        }

                        prevClockEpoch2s = clockEpoch2s;
                        repaint = false;
                        needsFrame = true;
                    }
                }

                if (clockMs >= nextTickTime) {
                    int tickDelay = 500;
                    if (mode != EasteggGameType.Demo) {
                        // Faster within each hundred catches, and the speed resets at each
                        // hundred. Example: 0 catches give level 19 and 1450 ms; 95 give 19 - 19 =
                        // 0 and 500 ms; 450 give 10 + 2 = 12, level 7 and 850 ms.
                        int difficultyLevel = 19 - Math.min(19, caughtCount % 100 / 5 + caughtCount % 1000 / 200);
                        tickDelay += difficultyLevel * 50;
                    }
                    nextTickTime = clockMs + tickDelay;

                    // A non-negative slot plays the slide sequence. -1, or any value in Demo,
                    // plays the next slide; any other negative counts as a catch.
                    int slot = activity.pickNextSlot(releaseType);
                    if (slot >= 0) {
                        int easeClockMs = 1500;
                        long slideStartTime = SystemClock.elapsedRealtime();
                        // If a hint is already armed, the slide scores 1 instead of 2.
                        boolean autoDrop = nextHintTime < Long.MAX_VALUE;

                        activity.slideType = slot;
                        activity.slideProgress = 0.f;

                        float slidePos = 0.f;
                        for (int i = 0; i < 20; i++) {
                            Thread.sleep(10); // 0.2 s total
                            slidePos += 0.05f;

                            // Plays at the slide's midpoint; outside Demo it always plays, at 0.25
                            // volume with no focused slot and full volume otherwise.
                            if (i == 10 && (activity.soundEnabled || activity.gameMode != EasteggGameType.Demo)) {
                                activity.soundPlayer.playAtVolume(SoundEffect.EeFall, activity.focusSlot < 0 ? 0.25f : 1.f);
                            }

                            activity.slideProgress = slidePos;
                            activity.drawFrame();
                        }

                        // hold it there for 1.5 s
                        Thread.sleep(easeClockMs);
                        activity.slideType = -1;
                        activity.slideProgress = 0.f;

                        // adjust deadlines by elapsed modal delay so the game clock doesn't chase the wall clock
                        long chaseStartTime = SystemClock.elapsedRealtime();
                        wakeMs = chaseStartTime + 50;

                        // elapsed covers the 0.2 s slide plus the 1.5 s hold, about 1.7 s. After
                        // the shift, a fresh spawn is armed from now, which also disarms any hint.
                        long elapsed = chaseStartTime - slideStartTime;
                        shiftDeadlines(elapsed);
                        scheduleNextEvent(chaseStartTime);

                        // addScore returning true ends the game as a win.
                        if (activity.addScore(autoDrop ? 1 : 2)) {
                            won = true;
                            break;
                        }
                    } else if (slot == -1 || mode == EasteggGameType.Demo) {
                        activity.playNextSlide();
                    } else {
                        activity.soundPlayer.play(SoundEffect.EECaught);
                        caughtCount++;

                        // Example: the 200th catch with a score of 5 starts the clear sequence;
                        // the same catch with a score of 0 does not.
                        isPenaltyMilestone = false;
                        if (activity.score > 0) {
                            for (int t : penaltyThresholds) {
                                if (t == caughtCount) {
                                    isPenaltyMilestone = true;
                                    break;
                                }
                            }
                        }

                        // Grows by one every 16 catches, starting from 2 and capped at
                        // scaleStepCount; 40 catches give 40 >> 4 = 2, plus 2, which is 4.
                        releaseType = caughtCount >> 4;
                        releaseType = Math.min(releaseType + 2, GameRenderer.scaleStepCount);
                        repaint = true;
                    }

                    if (mode == EasteggGameType.Demo) {
                        // On about 1% of ticks the Demo keeps its previous button instead of
                        // following nextSlot.
                        if (activity.random.nextFloat() >= 0.01f && activity.nextSlot >= 0 && activity.nextSlot != activity.selectedButton) {
                            activity.selectedButton = activity.nextSlot;
                        }
                    }

                    if (nextHintTime < Long.MAX_VALUE) {
                        // Example: nextSlot 5 focuses slot 2.
                        int focusSlot = activity.nextSlot >> 1;
                        if (focusSlot != activity.focusSlot) {
                            activity.focusSlot = focusSlot;
                        }
                    }
                    needsFrame = true;
                } else {
                    // Only one of the two deadlines is armed at a time, so at most one of these
                    // branches fires per pass.
                    if (clockMs >= nextHintTime) {
                        scheduleNextEvent(clockMs);
                        needsFrame = true;
                    }
                    if (clockMs >= nextSpawnTime) {
                        nextSpawnTime = Long.MAX_VALUE;
                        int focusSlot = activity.nextSlot >> 1;
                        if (focusSlot != activity.focusSlot) {
                            activity.focusSlot = focusSlot;
                        }
                        // For GameA the hint lasts 8000 to 19999 ms after the spawn.
                        nextHintTime = clockMs + minHintDelay + activity.random.nextInt(maxHintDelay - minHintDelay);
                        needsFrame = true;
                    }
                }

                if (repaint) {
                    activity.drawTiles(caughtCount);

                    // Reaching the target count ends the game as a win before any milestone is
                    // handled.
                    if (caughtCount >= targetTileCount) {
                        won = true;
                        break;
                    } else if (isPenaltyMilestone) {
                        showMessage(R.string.eeClear, 1);
                        activity.soundPlayer.play(SoundEffect.EePenaltyClear);
                        float fadeAlpha = 1.f;
                        for (int i = 0; i < 32; i++) {
                            Thread.sleep(50); // total 50 * 32 = 1.6s
                            // The fade steps down by 1/32 each time and reaches 0 after 32 steps.
                            fadeAlpha = Math.max(0.f, fadeAlpha - (1.f / 32));
                            int alpha = AssetLoader.scale(255, fadeAlpha);
                            activity.renderer.alpha = Math.min(255, alpha);
                        }

                        Thread.sleep(1500);
                        // After the 1.5 s hold, opacity is restored, the score is set to 0 and the
                        // stack is drawn for 0.
                        activity.renderer.alpha = Math.min(255, AssetLoader.scale(255, 1.f));
                        activity.score = 0;
                        activity.renderer.drawStack(0);
                        isPenaltyMilestone = false;
                    }

                    needsFrame = true;
                }

                if (needsFrame) {
                    activity.drawFrame();
                }

                long endMs = SystemClock.elapsedRealtime();
                // wakeMs is 50 ms after this pass's clock, or after the slide ended; work that
                // overran it gives a sleep of 0.
                long sleepMs = Math.max(0, wakeMs - endMs);

                if (isPaused()) {
                    // A finishing activity leaves the loop while paused instead of waiting.
                    if (activity.isFinishing()) break;
                    synchronized (this) {
                        // The loop around wait() re-checks the flag after each wakeup.
                        while (isPaused()) {
                            wait();
                        }
                    }
                    long resumeMs = SystemClock.elapsedRealtime();
                    // Measured from the end of this pass's work, not from the pause() call.
                    long pauseDifference = resumeMs - endMs;

                    // pause time only counts against the limit when resumed with a bonus
                    if (mode != EasteggGameType.Demo && resumeBonusMs > 0) {
                        cumulativePauseMs += pauseDifference;
                        // Example: GameB's limit is 150000 ms; after 140000 ms of counted pauses,
                        // 10000 ms remain and are shown.
                        if (cumulativePauseMs >= pauseLimitMax) {
                            showMessage(R.string.eeOverPauseLimit, 1);
                            won = true;
                            break;
                        }
                        long remainingMs = pauseLimitMax - cumulativePauseMs;
                        // remainingMs is below the mode's limit, so it fits in an int.
                        activity.pendingText = AssetLoader.formatTime((int) remainingMs);
                        activity.renderer.showPauseText(activity.pendingText);
                        String msg = activity.getResources().getString(R.string.eeResume, activity.pendingText);
                        activity.runOnUiThread(new UiTask(this, msg, 0, 0));
                    }

                    // Time spent paused, plus any bonus, does not bring spawns or hints closer;
                    // the bonus is used up here.
                    shiftDeadlines(pauseDifference + resumeBonusMs);
                    resumeBonusMs = 0;
                    // The next clockMs continues from the resume time.
                    endMs = resumeMs;
                }

                Thread.sleep(sleepMs);
                // clockMs advances by the planned sleep rather than by a fresh clock read.
                clockMs = endMs + sleepMs;
            }

        } catch (InterruptedException e) {
            // exit the game loop
        }

        // Draws one last frame on every exit path.
        activity.drawFrame();

        if (mode != EasteggGameType.Demo) {
            if (won) {
                showMessage(R.string.eeEnd, 1);
                activity.soundPlayer.play(SoundEffect.TimeUp);

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    won = false; // interrupted during the end message
                }
            }

            // Posted for every non-Demo exit, whether won or not.
            activity.runOnUiThread(uiUpdater);
        }
    }

    public final androidx.lifecycle.OwnerTask uiUpdater = new androidx.lifecycle.OwnerTask(3, this);
}
