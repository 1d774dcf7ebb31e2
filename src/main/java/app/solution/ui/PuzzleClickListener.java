/*
 * Handles taps on EnterPuzzleActivity views; the action type is fixed at construction. Types 0 and
 * 1 stop any running card animation and then queue work on the activity's puzzleThread: type 0
 * queues a UiTask with the tag as a list index, and type 1 queues a PuzzleActionRunnable kind 0
 * that places the tagged card. Type 2 switches the suit from the tag and refills the card list,
 * and every other type checks the puzzle state.
 */
package app.solution.ui;

import android.view.View;
import android.widget.ImageView;

import app.timer.UiTask;
import com.calnozo.dodo.game.EnterPuzzleActivity;
import com.calnozo.dodo.game.data.PlayingCard;

public final class PuzzleClickListener implements View.OnClickListener {

    public final int actionType;
    public final EnterPuzzleActivity activity;

    public PuzzleClickListener(EnterPuzzleActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (actionType) {
            case 0: {
                final View lastView;
                if ((lastView = activity.lastAnimatedView) != null) {
                    // An animation still in flight is stopped before new work is queued.
                    lastView.clearAnimation();
                }

                final ImageView imageView = (ImageView) view;
                // The tag must be an Integer; a null tag would throw when unboxed.
                final int listIndex = (Integer) view.getTag();

                activity.puzzleThread.post(new UiTask(this, imageView, listIndex, 1));
                break;
            }
            case 1: {
                final View lastView;
                if ((lastView = activity.lastAnimatedView) != null) {
                    lastView.clearAnimation();
                }

                final ImageView imageView = (ImageView) view;
                final PlayingCard card = (PlayingCard) view.getTag();

                activity.puzzleThread.post(new PuzzleActionRunnable(this, imageView, card, 0));
                break;
            }
            case 2: {
                final int level = (Integer) view.getTag();
                // Tapping the suit that is already selected does nothing.
                if (level != activity.suit) {
                    activity.suit = level;

                    // isFull is true only when all four tableau slots hold a card; fillCardList
                    // receives that flag.
                    boolean isFull = true;
                    for (int i = 0; i < 4; i++) {
                        if (activity.tableauCards[i] == null) {
                            isFull = false;
                            break;
                        }
                    }

                    activity.fillCardList(isFull);
                }
                break;
            }
            default:
                // trigger the action
                EnterPuzzleActivity.checkPuzzleState(activity);
                break;
        }
    }
}
