/*
 * Runs on the UI thread with an AchievementSyncThread's outcome. On success, it shows a toast and
 * refreshes the listener activity's achievement list, and it broadcasts a change notice only when
 * local progress changed. On failure, it passes the exception to the listener. It does nothing
 * once the activity is finishing.
 */
package app.gameutil;

import android.content.Intent;
import android.widget.Toast;

import com.calnozo.dodo.R;
import com.calnozo.dodo.score.PerformActivity;

import dialog.StyledToast;

public final class SyncResultRunnable implements Runnable
{
  public final AchievementSyncThread owner;
  public final boolean showMessage;
  public final Exception error;

  public SyncResultRunnable(AchievementSyncThread owner, Exception error, boolean showMessage)
  {
    this.owner = owner;
    this.error = error;
    this.showMessage = showMessage;
  }

  @Override
  public void run()
  {
    AchievementSyncThread thread = owner;
    if (thread.helper.activity.isFinishing())
      return;
    Exception ex = error;
    if (ex == null)
    {
      if (showMessage)
        thread.helper.activity.sendBroadcast(new Intent("com.calnozo.dodo.action.ACHV_MODIFIED"));
      PerformActivity activity = thread.listener.activity;
      StyledToast.createWithResource(activity, R.string.msgAchSynchSuccess, Toast.LENGTH_LONG).show();
      activity.achievAdapter.notifyDataSetChanged();
    }
    else
      thread.listener.onError(ex);
  }
}
