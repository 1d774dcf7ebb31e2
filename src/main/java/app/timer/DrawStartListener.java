/*
 * Runs one-time startup work for four screens, chosen by kind, the first time their views are
 * about to draw. It always returns true so that the frame proceeds. The listener fires before
 * every draw, so each branch has its own guard against repeating itself: a null game thread, a
 * null scroll thread, a pending flag or a dirty flag. Those guards keep games, threads and replays
 * from starting twice.
 */
package app.timer;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewTreeObserver;

import com.calnozo.dodo.R;
import com.calnozo.dodo.eastegg.EasteggActivity;
import com.calnozo.dodo.eastegg.EasteggInfoActivity;
import com.calnozo.dodo.game.GameActivity;
import com.calnozo.dodo.game.SolutionActivity;

import app.dodo.ui.GameAction;
import app.dodo.ui.GameHud;
import app.dodo.ui.GameSession;
import app.cards.CardBoardRenderer;
import app.solution.ui.UiActionRunnable;
import app.solution.ui.PuzzleActionRunnable;
import app.gameutil.DialogCancelListener;

public final class DrawStartListener implements ViewTreeObserver.OnPreDrawListener {

    public final int kind;
    public final Activity activity;

    public DrawStartListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onPreDraw() {

        int kind = this.kind;
        Activity activity = this.activity;

        switch (kind) {
            case 0:
                EasteggActivity owner = (EasteggActivity) activity;
                GameTimer timer = owner.gameThread;
                // The demo starts only when no game thread exists yet.
                if(timer == null) {
                    owner.startGame(EasteggGameType.Demo);
                }

                break;

            case 1:
                EasteggInfoActivity infoActivity = (EasteggInfoActivity) activity;
                ScrollThread scroller = infoActivity.thread;
                // ScrollThread reads the board view's width and height in its constructor, so it
                // is created only once the view reports ready.
                if(scroller == null && infoActivity.boardView.isReady()) {
                    infoActivity.thread = new ScrollThread(infoActivity);
                    infoActivity.thread.start();
                }

                break;

            case 2:
                GameActivity ga = (GameActivity) activity;
                // pendingFlag is set before any work is done, so later pre-draw calls skip this
                // branch.
                if(!ga.pendingFlag) {
                    ga.pendingFlag = true;
                    GameHud presenter = ga.presenter;
                    GameSession grp = presenter.game;
                    GameAction action = grp.getStage();
                    // A new game records its wall-clock start and moves to Dealing in solo mode or
                    // BringDeck otherwise; any other stage means a restored game, and that stage
                    // becomes the action to resume.
                    if (action == GameAction.NewGame) {
                        long startTime = System.currentTimeMillis();
                        grp.startedTime = startTime;
                        boolean solo = grp.soloMode;
                        action = solo ? GameAction.Dealing : GameAction.BringDeck;
                    } else {
                        boolean dealing = action != GameAction.Dealing;
                        CardBoardRenderer rp = presenter.renderer;
                        // Rebuilds the renderer from the session in this order: the first four
                        // tableau cards, then bitmap scaling, slot layout and chip stacks.
                        System.arraycopy(rp.game.tableauCards, 0, rp.cards, 0, 4);
                        rp.scaleCardBitmaps();
                        rp.layoutSlots();
                        rp.updateChipStacks();
                        // For any stage other than Dealing, card transforms go back to the tableau
                        // coordinates and the renderer's dealing flag is set while holding the
                        // renderer's own lock, before a redraw.
                        if (dealing) {
                            rp.resetTransforms(rp.tableauCoords);
                            synchronized (rp) {
                                rp.dealing = true;
                            }
                            rp.redraw();
                        }
                        // Clears the stored stage once it has been copied into action.
                        grp.setStage(null);
                    }
                    int deduct = grp.loadError;
                    // A positive loadError delays the start. A notice shows loadError / 1000, so
                    // 4500 is shown as 4. Cancelling the notice runs c, and after 3000 ms a
                    // PuzzleActionRunnable receives the dialog, the activity and c. The uptime
                    // start is recorded only in the other branch.
                    if (deduct > 0) {
                        // show the restriction notice, then continue after a delay
                        UiActionRunnable c = new UiActionRunnable(presenter, action, 7);
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(ga = presenter.activity);
                        builder.setTitle(null);
                        String msg = ga.getResources().getString(R.string.msgFreeRestrict, deduct / 1000);
                        builder.setMessage(msg);
                        builder.setOnCancelListener(
                                new DialogCancelListener(ga, c, 1));
                        AlertDialog d = builder.show();

                        Handler h = new Handler(Looper.getMainLooper());
                        h.postDelayed(new PuzzleActionRunnable(d, ga, c), 3000L);

                    } else {
                        // Without a notice the game starts at once: the uptime clock is recorded
                        // and the controller enters the chosen action.
                        long startTime = SystemClock.uptimeMillis();
                        presenter.game.startUptime = startTime;
                        presenter.controller.setState(action);
                    }
                }

                break;

            default:
                SolutionActivity solutionActivity = (SolutionActivity) activity;
                // The replay starts once, with the first solution.
                if(!solutionActivity.dirty) {
                    solutionActivity.puzzleIndex = 0;
                    SolutionActivity.playSolution(solutionActivity);
                    solutionActivity.dirty = true;
                }

                break;
        }

        // Returning true lets the current frame draw.
        return true;
    }
}
