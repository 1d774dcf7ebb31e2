/*
 * Ends a puzzle-entry attempt on an EnterPuzzleActivity. Kind 0 reports an unsolvable deal with a
 * long toast and makes the content view visible again. Any other kind unlocks the Innovator
 * achievement, returns each tableau card's value as an int array under the Tableau extra with
 * RESULT_OK, and finishes the activity.
 */
package app.solution.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import achievement.AchievementItem;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.EnterPuzzleActivity;
import com.calnozo.dodo.game.data.PlayingCard;
import dialog.StyledToast;

public final class PuzzleFinishRunnable implements Runnable {

    public final int kind;
    public final EnterPuzzleActivity activity;

    public PuzzleFinishRunnable(EnterPuzzleActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                StyledToast.createWithResource(activity, R.string.msgUnsolvable, Toast.LENGTH_LONG).show();

                activity.contentView.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                activity.app.achievements.unlock(AchievementItem.Innovator);

                Intent intent = new Intent();

                // Every slot must hold a card here, since getValue is called on each entry.
                final PlayingCard[] cards = activity.tableauCards;
                final int tableauSize = cards.length;
                // Example: four cards give a four-element array in slot order.
                final int[] tableauIds = new int[tableauSize];

                for (int i = 0; i < tableauSize; i++) {
                    tableauIds[i] = cards[i].getValue();
                }
                intent.putExtra("com.calnozo.dodo..Tableau", tableauIds);

                activity.setResult(Activity.RESULT_OK, intent); // confirm the solution
                activity.finish();
                break;
            }
        }
    }
}
