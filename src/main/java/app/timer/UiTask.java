package app.timer;

import android.content.Context;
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

/**
 * Runnable whose kind selects the action and how target, index and payload are cast.
 */
public final class UiTask implements Runnable {

    public final int kind;
    public final Object target;
    public final int index;
    public final Object payload;

    public UiTask(Object target, int index, Object tag, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = tag;
    }

    /**
     * Differs from the other constructor only in argument order.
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
                final GameTimer get = (GameTimer) target;
                final String temp7 = (String) payload;
                final Context activity = get.activity;

                // index is passed as the toast duration.
                Toast showToast = StyledToast.createWithText(activity, temp7, index);
                showToast.setGravity(17, 0, 0);

                showToast.show();
                return;

            case 1:
                EnterPuzzleActivity activity4 = ((PuzzleClickListener) target).activity;
                ImageView image7 = (ImageView) payload;
                int toIndex = index;

                // The activity's lock is held while clearing the slot; an empty slot does nothing.
                synchronized(activity4) {
                    PlayingCard[] temp5 = activity4.tableauCards;
                    PlayingCard card16 = temp5[toIndex];
                    if(card16 != null) {
                        temp5[toIndex] = null;

                        image7.setImageDrawable(null);
                        image7.setEnabled(false);
                        activity4.soundPlayer.play(SoundEffect.Revert);

                        // Level 1 never animates: it resets and refills the list at once, just as
                        // when the animation does not start.
                        if(activity4.animStyle == 1 || !activity4.animateCardToList(image7, card16)) {
                            activity4.puzzleThread.clearBusy();
                            activity4.fillCardList(false);
                        }
                    }
                }

                return;

            case 2:
                SolutionActivity activity2 = ((SolutionClickListener) target).activity;
                ImageView image = (ImageView) payload;
                int index2 = index;
                // A disabled image is already cleared, so only the reset below runs.
                if(image.isEnabled()) {
                    image.setImageBitmap(null);
                    image.setEnabled(false);

                    activity2.sfx.play(SoundEffect.Revert);

                    activity2.pendingOps[index2] = null;

                    // Removing a row at index 2 or later clears penalized. Removing a row at or
                    // before emptyOpRow clears that mark.
                    if(index2 >= 2) activity2.penalized = false;
                    if(index2 <= activity2.emptyOpRow) activity2.emptyOpRow = -1;
                    activity2.evaluateRows(index2);
                }

                activity2.taskThread.clearBusy();
                return;

            case 3:
                SolutionActivity activity3 = (SolutionActivity) target;
                activity3.taskThread.clearBusy();
                activity3.pendingOps[index] = (Operator) payload;
                // Filling the row marked empty clears the mark.
                if(index == activity3.emptyOpRow) activity3.emptyOpRow = -1;
                activity3.evaluateRows(index);
                SolutionActivity.autoComplete(activity3);
                return;

            case 4:
                TextView view4 = (TextView) payload;
                // index carries the value to show, not a position.
                view4.setText(AssetLoader.formatTime(index));
                return;

            default:
                SolutionActivity activity6 = ((SolutionClickListener) target).activity;
                ImageView image9 = (ImageView) payload;
                SolutionActivity.placeOperation(activity6, index, image9);
                return;
        }
    }
}
