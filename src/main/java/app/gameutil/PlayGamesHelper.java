/*
 * Shared plumbing for the Play Games threads. It holds the activity they report to, blocks a
 * worker thread on a task and throws the task's failure, starts sign-in after a one-time SDK
 * setup, merges server achievements into local progress, and builds the error dialog with retry
 * and cancel. awaitTask must run off the main thread, because Tasks.await refuses to block it.
 */
package app.gameutil;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.calnozo.dodo.R;

import achievement.AchievementItem;
import achievement.AchievementStore;
import achievement.Progress;

import java.util.Iterator;

public final class PlayGamesHelper
{
  /**
   * Static, so PlayGamesSdk.initialize runs only once per process, on the first signIn.
   */
  public static boolean sdkInitialized;

  public final Activity activity;
  public boolean signInStarted;

  public PlayGamesHelper(Activity activity)
  {
    signInStarted = false;
    this.activity = activity;
  }

  /**
   * Any failure, whether thrown by Tasks.await or found in the task afterwards, escapes as an
   * unchecked throw through rethrow, so callers see the original exception type. If the task holds
   * no exception, a generic localized one is thrown.
   */
  public final void awaitTask(Task task)
  {
    Exception ex;
    try
    {
      Tasks.await(task);
      if (!task.isSuccessful())
      {
        ex = task.getException();
        if (ex == null)
          ex = new Exception(activity.getResources().getString(R.string.msgUnidentifiedErr));
        throw ex;
      }
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public final void signIn(SignInCallback callback)
  {
    if (!sdkInitialized)
    {
      PlayGamesSdk.initialize(activity.getApplication());
      sdkInitialized = true;
    }
    new SignInThread(this, callback, false).start();
  }

  /**
   * Pushes local gains to the server and pulls server gains back, for each server achievement that
   * has a matching AchievementItem. Returns true when any local count was raised. The store is
   * saved when anything changed, including cleared active or fresh flags. Every server call
   * blocks.
   */
  public static boolean applyAchievements(PlayGamesHelper helper,
                                          AchievementsClient client,
                                          AchievementStore progressPool,
                                          AchievementBuffer buffer)
  {
    boolean save = false;
    boolean submitted = false;
    Iterator<Achievement> it = buffer.iterator();
    while (it.hasNext())
    {
      Achievement achievement = it.next();
      String gameId = achievement.getAchievementId();
      AchievementItem lib = null;
      // Server achievements with no matching AchievementItem are skipped.
      for (AchievementItem entry : AchievementItem.values())
      {
        if (gameId.equals(entry.gameId))
        {
          lib = entry;
          break;
        }
      }
      if (lib == null)
        continue;
      int goal;
      int current;
      int type;
      // Unlock-style achievements are treated as having a goal of 1 step.
      if ((type = achievement.getType()) == Achievement.TYPE_INCREMENTAL)
      {
        goal = achievement.getTotalSteps();
        current = achievement.getCurrentSteps();
      }
      else
      {
        goal = 1;
        current = achievement.getState() == Achievement.STATE_UNLOCKED ? 1 : 0;
      }

      Progress progress = progressPool.getOrCreate(lib);
      // The local count is rescaled to server steps: count 3 of a local goal of 10 on a 50-step
      // achievement gives 15. An active Progress then adds the server's current steps, and the sum
      // is capped at the server goal.
      int displayed = (int)((long)progress.count * goal / lib.goal);
      if (progress.active)
        displayed += current;
      displayed = Math.min(displayed, goal);
      // Only a surplus is sent: with 15 displayed and 12 current steps, 3 steps are incremented.
      if (displayed > current)
      {
        Task task = (type == Achievement.TYPE_INCREMENTAL) ?
                      client.incrementImmediate(gameId, displayed - current) : client.unlockImmediate(gameId);
        helper.awaitTask(task);
      }
      if (progress.active || progress.fresh)
      {
        submitted = true;
        progress.active = false;
        progress.fresh = false;
      }
      // The larger of both sides, converted back to the local scale and truncated. The count
      // below is only ever raised, never lowered.
      displayed = (int)((double)Math.max(displayed, current) * lib.goal / goal);
      // With 20 of 50 server steps and a local goal of 10, the count becomes 4, so a server lead
      // reaches the store. The first unlock seen also records the server's update time.
      if (displayed > progress.count)
      {
        progress.count = displayed;
        if (progress.unlockTime == 0L && achievement.getState() == Achievement.STATE_UNLOCKED)
          progress.unlockTime = achievement.getLastUpdatedTimestamp();
        save = true;
        submitted = true;
      }
    }
    if (submitted)
      progressPool.save();
    return save;
  }

  /**
   * The message is taken from the cause first, then from the exception, then from a generic text.
   * Retry appears only when there is a positive action, and Cancel only when both actions exist. A
   * negative action also runs on cancel.
   */
  public void showErrorDialog(int title, Exception ex, SignInRunnable positive, SignInRunnable negative)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);
    String message = null;
    if (ex != null)
    {
      Throwable cause = ex.getCause();
      if (cause != null)
      {
        message = cause.getLocalizedMessage();
        if (message == null)
          message = cause.getMessage();
      }
      if (message == null)
      {
        message = ex.getLocalizedMessage();
        if (message == null)
          message = ex.getMessage();
      }
    }
    if (message == null)
      message = activity.getResources().getString(R.string.msgUnidentifiedErr);
    builder.setMessage(message);

    if (positive != null)
    {
      DialogButtonListener listener = new DialogButtonListener(positive, negative);
      builder.setPositiveButton(R.string.retry, listener);
      if (negative != null)
        builder.setNegativeButton(R.string.cancel, listener);
    }

    if (negative != null)
      builder.setOnCancelListener(new DialogCancelListener(this, negative, 0));
    builder.show();
  }

  // throws any throwable without it having to be declared
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
