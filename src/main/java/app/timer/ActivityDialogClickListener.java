/*
 * Handles a dialog button press for one of two screens, chosen by kind. Kind 0 casts the activity
 * and payload to the easter-egg screen and a game type, then saves a score. Any other kind treats
 * the activity as the score screen. There the positive button submits the payload's score to an
 * online leaderboard, and every other button opens the global scores.
 */
package app.timer;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.calnozo.dodo.R;
import com.calnozo.dodo.eastegg.EasteggActivity;
import com.calnozo.dodo.score.PerformActivity;

import achievement.ScoreRecord;
import achievement.StatKey;

import app.gameutil.PlayGamesHelper;
import app.gameutil.ScoreSubmitThread;

import dialog.StyledToast;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Activity activity;
    public final Object payload;

    public ActivityDialogClickListener(Activity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int choice) {

        int kind = this.kind;
        Object payload = this.payload;
        Activity activity = this.activity;

        switch (kind) {
            case 0:
                EasteggActivity owner = (EasteggActivity) activity;
                EasteggGameType game = (EasteggGameType) payload;
                // Saves a score of 0 for this game type, whichever button was pressed.
                owner.saveScore(game, 0, true);
                break;

            default:
                PerformActivity perform = (PerformActivity) activity;

                if(choice == DialogInterface.BUTTON_POSITIVE) {
                    // submit the score to the global board
                    ScoreRecord record = (ScoreRecord) payload;
                    StyledToast.createWithResource(perform, R.string.msgGlobalScoresContacting,
                            Toast.LENGTH_SHORT).show();
                    PlayGamesHelper helper = perform.playGames;
                    String boardId = perform.gameOverResult.leaderboardId;
                    long scoreValue = record.getLong(StatKey.Score);
                    // The submission runs on a separate thread started here, not on the UI thread
                    // that delivers this click; the toast above is shown first.
                    new ScoreSubmitThread(helper, boardId, scoreValue, perform.leaderboardAction).start();
                } else {
                    // Negative, neutral or any other choice value ends up here.
                    PerformActivity.showGlobalScores(perform);
                }

                break;
        }
    }
}
