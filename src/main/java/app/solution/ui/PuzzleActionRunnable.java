/*
 * Runs one of several deferred game actions, picked by kind; owner, target and payload are cast
 * differently in each branch. Kind 0 puts a tapped card into the first vacant tableau slot of an
 * EnterPuzzleActivity. Kinds 1 and 2 place a node on a SolutionActivity. Kind 3 advances a
 * GameFlow. Kinds 4 and 5 deliver sign-in and score-submit results. Any other kind dismisses a
 * dialog and then runs the owner.
 */
package app.solution.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ImageView;

import app.gameutil.ScoreSubmitThread;
import app.gameutil.SignInRunnable;
import app.gameutil.SignInThread;
import app.gameutil.SoundEffect;
import app.dodo.ui.GameAction;
import app.dodo.ui.GameFlow;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.EnterPuzzleActivity;
import com.calnozo.dodo.game.GameActivity;
import com.calnozo.dodo.game.SolutionActivity;
import com.calnozo.dodo.game.data.PlayingCard;
import expr.CardNode;
import expr.Node;

import java.io.Serializable;

public final class PuzzleActionRunnable implements Runnable {

    public final int kind;
    public final Object owner;
    public final Object target;
    public final Object payload;

    /**
     * Kind 6 falls to the default branch: the countdown runs only if the dialog is still showing
     * when this fires and the activity is not finishing.
     */
    public PuzzleActionRunnable(AlertDialog dialog, GameActivity activity, UiActionRunnable countdown) {
        this.kind = 6;
        this.target = dialog;
        this.payload = activity;
        this.owner = countdown;
    }

    public PuzzleActionRunnable(Object owner, Object target, Serializable payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Takes a Node payload, which the Serializable overload would not accept.
     */
    public PuzzleActionRunnable(Object owner, Node payload, ImageView target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final EnterPuzzleActivity activity = ((PuzzleClickListener) owner).activity;
                final ImageView imageView = (ImageView) target;
                final PlayingCard card = (PlayingCard) payload;

                // The vacancy scan and the placement happen under the activity's monitor, so they
                // form a single step for any other code that synchronizes on the activity.
                synchronized (activity) {
                    int indexVacant = -1;

                    // true when at most one tableau slot is still vacant
                    boolean isLastSlot = true;
                    // Example: slots {A, null, B, null} give indexVacant 1 and isLastSlot false;
                    // {A, B, null, C} give 2 and true; with no vacancy indexVacant stays -1 and
                    // nothing is placed.
                    for (int i = 0; i < 4; i++) {
                        if (activity.tableauCards[i] == null) {
                            if (indexVacant >= 0) {
                                isLastSlot = false;
                                break;
                            } else {
                                indexVacant = i;
                            }
                        }
                    }

                    if (indexVacant >= 0) {
                        activity.soundPlayer.play(SoundEffect.Move);

                        // animStyle 1 places the card directly; any other value animates the
                        // tapped image into the slot.
                        if (activity.animStyle == 1) {
                            activity.placeCard(indexVacant, card, isLastSlot);
                        } else {
                            activity.animateCardToTableau(indexVacant, imageView, card, isLastSlot);
                        }
                    }
                }
                break;
            }
            case 1:
                SolutionActivity.placeCard(((SolutionClickListener) owner).activity, (Node) payload, (ImageView) target);
                break;
            case 2:
                SolutionActivity.placeCard((SolutionActivity) ((LongPressListener) owner).target, (CardNode) payload, (ImageView) target);
                break;
            case 3:
                final GameFlow flow = (GameFlow) owner;
                // A post that arrives after the session has left the expected stage does nothing.
                if (flow.session.getStage() == (GameAction) target) {
                    flow.setState((GameAction) payload);
                }
                break;
            case 4: {
                final String email = (String) target;
                final SignInThread signInThread = (SignInThread) owner;

                // A null email means sign-in failed and payload holds the exception. In silent
                // mode the error goes straight to the callback; otherwise an error dialog offers
                // two SignInRunnable actions built on this runnable.
                if (email == null) {
                    if (signInThread.silent) {
                        signInThread.callback.onError((Exception) payload);
                    } else {
                        signInThread.helper.showErrorDialog(R.string.ttlLogInFail, (Exception) payload, new SignInRunnable(this, 0), new SignInRunnable(this, 1));
                    }
                } else {
                    // The started flag is set before the callback receives the player name.
                    signInThread.helper.signInStarted = true;
                    signInThread.callback.onPlayerName(email);
                }
                break;
            }
            case 5: {
                final ScoreSubmitThread submitThread = (ScoreSubmitThread) owner;
                // The result is dropped once the activity is finishing. A null target means
                // failure, with payload as the exception; otherwise target is the score as a Long.
                if (!submitThread.helper.activity.isFinishing()) {
                    if (target == null) {
                        submitThread.callback.onError((Exception) payload);
                    } else {
                        submitThread.callback.onScore((Long) target);
                    }
                }
                break;
            }
            default: {
                final Dialog dialog = (AlertDialog) target;
                // If the dialog was already dismissed, the owner is not run.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    final Activity activity = (Activity) payload;
                    if (!activity.isFinishing()) {
                        ((Runnable) owner).run();
                    }
                }
                break;
            }
        }
    }
}
