package app.gameutil;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import achievement.SubmitCallback;

/**
 * Launches the Intent from a finished Play Games task for result, with request code 0, or reports
 * the task's failure; every kind currently does the same.
 */
public final class TaskCompleteListener implements OnCompleteListener
{
  public final PlayGamesHelper activity;
  public final ErrorCallback callback;
  public final int kind;

  /**
   * Only onError is ever used, so the callback is stored as an ErrorCallback.
   */
  public TaskCompleteListener(PlayGamesHelper activity, SubmitCallback callback, int kind)
  {
    this.kind = kind;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void onComplete(Task _task)
  {
    switch (kind)
    {
      case 0:
        // Once the activity is finishing, neither a launch nor an error report happens.
        if (!activity.activity.isFinishing())
        {
          Task<Intent> task = (Task<Intent>)_task;
          if (task.isSuccessful())
            activity.activity.startActivityForResult(task.getResult(), 0);
          else
            callback.onError(task.getException());
        }
        break;

      case 1:
        if (!activity.activity.isFinishing())
        {
          Task<Intent> task1 = (Task<Intent>)_task;
          if (task1.isSuccessful())
            activity.activity.startActivityForResult(task1.getResult(), 0);
          else
            callback.onError(task1.getException());
        }
        break;

      default:
        if (!activity.activity.isFinishing())
        {
          Task<Intent> task2 = (Task<Intent>)_task;
          if (task2.isSuccessful())
            activity.activity.startActivityForResult(task2.getResult(), 0);
          else
            callback.onError(task2.getException());
        }
        break;
    }
  }
}
