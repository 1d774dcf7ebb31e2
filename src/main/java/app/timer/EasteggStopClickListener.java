/*
 * Answers a dialog on the easter-egg screen by acting on its running game thread: kind 0 ends the
 * game as won, and any other kind resumes it with true.
 */
package app.timer;

import android.content.DialogInterface;

import com.calnozo.dodo.eastegg.EasteggActivity;

public final class EasteggStopClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final EasteggActivity activity;

    public EasteggStopClickListener(EasteggActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        EasteggActivity activity = this.activity;

        GameTimer timer;
        switch (kind) {
            case 0:
                timer = activity.gameThread;
                // Both steps happen while holding the timer's lock, so a thread waiting on that
                // lock cannot resume between setting won and the interrupt.
                synchronized (timer) {
                    // flag the thread and wake it up
                    timer.won = true;
                    timer.interrupt();
                }
                break;
            default:
                activity.gameThread.resume(true);
                break;
        }
    }
}
