/*
 * Runs one of six small UI updates for the game screens, chosen by kind; target, index and payload
 * mean something different for each kind. The updates are a centered toast, removing a card from a
 * puzzle slot, removing or placing an operator in a solution row, showing a formatted time, and
 * placing an operation. Most branches change views, which Android allows only on the main thread.
 */
package app.timer;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnozo.dodo.game.EnterPuzzleActivity;
import com.calnozo.dodo.game.SolutionActivity;
import com.calnozo.dodo.game.data.PlayingCard;

import app.solution.ui.PuzzleClickListener;
import app.solution.ui.SolutionClickListener;
import app.gameutil.SoundEffect;
import dialog.StyledToast;
import expr.Operator;

import app.util.AssetLoader;

public final class UiTask implements Runnable {

    public final int kind;
    public final Object target;
    public final int index;
    public final Object payload;

    public UiTask(Object target, int index, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    /**
     * Differs from the other constructor only in parameter order, with payload before index; both
     * fill the same four fields.
     */
    public UiTask(Object target, Object payload, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void run() {

        int index = this.index;
        Object target = this.target;
        Object payload= this.payload;

        int kind = this.kind;
        switch(kind) {
            case 0:
                final GameTimer timer = (GameTimer) target;
                final String text = (String) payload;
                final Context activity = timer.activity;

                // index is used as the toast duration.
                Toast toast = StyledToast.createWithText(activity, text, index);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();
                return;

            case 1:
                EnterPuzzleActivity enterActivity = ((PuzzleClickListener) target).activity;
                ImageView slotImage = (ImageView) payload;
                int toIndex = index;

                // The card array is changed while holding the activity's lock; an empty slot makes
                // the task do nothing.
                synchronized(enterActivity) {
                    PlayingCard[] cards = enterActivity.tableauCards;
                    PlayingCard card = cards[toIndex];
                    if(card != null) {
                        cards[toIndex] = null;

                        slotImage.setImageDrawable(null);
                        slotImage.setEnabled(false);
                        enterActivity.soundPlayer.play(SoundEffect.Revert);

                        // When animStyle is 1 or the card animation does not start, the busy flag
                        // is cleared and the list refilled here; when the animation does start,
                        // this task does neither.
                        if(enterActivity.animStyle == 1 || !enterActivity.animateCardToList(slotImage, card)) {
                            enterActivity.puzzleThread.clearBusy();
                            enterActivity.fillCardList(false);
                        }
                    }
                }

                return;

            case 2:
                SolutionActivity solveActivity = ((SolutionClickListener) target).activity;
                ImageView image = (ImageView) payload;
                int row = index;
                // A disabled image skips the removal, but the busy flag is still cleared below.
                if(image.isEnabled()) {
                    image.setImageBitmap(null);
                    image.setEnabled(false);

                    solveActivity.sfx.play(SoundEffect.Revert);

                    solveActivity.pendingOps[row] = null;

                    // Removing from row 2 or later clears penalized. Removing from a row at or
                    // before emptyOpRow resets it to −1. The rows are then re-evaluated starting
                    // from this one.
                    if(row >= 2) solveActivity.penalized = false;
                    if(row <= solveActivity.emptyOpRow) solveActivity.emptyOpRow = -1;
                    solveActivity.evaluateRows(row);
                }

                solveActivity.taskThread.clearBusy();
                return;

            case 3:
                SolutionActivity solution = (SolutionActivity) target;
                // The busy flag is cleared before the operator is stored and evaluated, and
                // autoComplete then runs on the updated rows.
                solution.taskThread.clearBusy();
                solution.pendingOps[index] = (Operator) payload;
                if(index == solution.emptyOpRow) solution.emptyOpRow = -1;
                solution.evaluateRows(index);
                SolutionActivity.autoComplete(solution);
                return;

            case 4:
                TextView timeView = (TextView) payload;
                // index carries the time value passed to formatTime.
                timeView.setText(AssetLoader.formatTime(index));
                return;

            default:
                SolutionActivity placeActivity = ((SolutionClickListener) target).activity;
                ImageView opImage = (ImageView) payload;
                SolutionActivity.placeOperation(placeActivity, index, opImage);
                return;
        }
    }
}
