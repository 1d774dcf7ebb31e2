/*
 * Handles a dialog button press in one of two ways, picked by a kind code set at construction.
 * Kind 0 serves an EnterPuzzleActivity: the positive button checks the puzzle state, and any other
 * button cancels and finishes the activity. Every other kind unwraps a PerformActivity from the
 * data's held field, shows a short toast, and starts a ScoreSubmitThread.
 */
package app.solution.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import app.gameutil.ScoreSubmitThread;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.EnterPuzzleActivity;
import com.calnozo.dodo.score.PerformActivity;
import dialog.StyledToast;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 selects the puzzle-entry branch and any other value selects the score-upload branch.
     */
    public final int kind;
    /**
     * Cast differently per kind: an EnterPuzzleActivity for 0, otherwise an object whose held
     * field is a PerformActivity.
     */
    public final Object data;

    public DialogClickListener(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                final EnterPuzzleActivity activity = (EnterPuzzleActivity) data;
                // Negative, neutral and any other button all count as aborting the puzzle.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    EnterPuzzleActivity.checkPuzzleState(activity);
                } else {
                    activity.setResult(Activity.RESULT_CANCELED, null);  // confirm abort puzzle
                    activity.finish();
                }
                break;
            }
            default: {
                final PerformActivity activity = (PerformActivity) ((androidx.fragment.app.HeldCompleteListener) data).held;

                StyledToast.createWithResource(activity, R.string.msgGlobalScoresContacting, Toast.LENGTH_SHORT).show(); // upload feedback

                // getClass() throws NullPointerException if playGames is null, so the thread is
                // never built without it.
                activity.playGames.getClass();
                new ScoreSubmitThread(activity.playGames, activity.gameOverResult.leaderboardId, activity.newScore, activity.leaderboardAction).start();
                break;
            }
        }
    }
}
