/*
 * Finishes a Play Games task that yields an Intent. While the activity is running, a successful
 * result is launched with request code 0, and a failure's exception goes to the callback. All kind
 * values run identical code.
 */
package app.gameutil;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import achievement.SubmitCallback;

public final class TaskCompleteListener implements OnCompleteListener
{
  public final PlayGamesHelper helper;
  public final ErrorCallback callback;
  public final int kind;

  /**
   * The SubmitCallback is kept as a plain ErrorCallback, since only onError is used.
   */
  public TaskCompleteListener(PlayGamesHelper helper, SubmitCallback callback, int kind)
  {
    this.kind = kind;
    this.helper = helper;
    this.callback = callback;
  }

  @Override
  public void onComplete(Task finished)
  {
    switch (kind)
    {
      case 0:
        if (!helper.activity.isFinishing())
        {
          Task<Intent> task = (Task<Intent>)finished;
          if (task.isSuccessful())
            helper.activity.startActivityForResult(task.getResult(), 0);
          else
            callback.onError(task.getException());
        }
        break;

      case 1:
        if (!helper.activity.isFinishing())
        {
          Task<Intent> task1 = (Task<Intent>)finished;
          if (task1.isSuccessful())
            helper.activity.startActivityForResult(task1.getResult(), 0);
          else
            callback.onError(task1.getException());
        }
        break;

      default:
        if (!helper.activity.isFinishing())
        {
          Task<Intent> task2 = (Task<Intent>)finished;
          if (task2.isSuccessful())
            helper.activity.startActivityForResult(task2.getResult(), 0);
          else
            callback.onError(task2.getException());
        }
        break;
    }
  }
}
