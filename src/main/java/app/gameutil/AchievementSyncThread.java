/*
 * Reloads the player's achievements from Play Games on a background thread, merges them into the
 * local AchievementStore through PlayGamesHelper.applyAchievements, and posts the outcome to the
 * UI thread. Any exception from loading or merging is caught and handed on rather than thrown.
 * SyncResultRunnable receives that error, or null, plus the flag telling whether local progress
 * changed; nothing is posted once the activity is finishing.
 */
package app.gameutil;

import android.accounts.NetworkErrorException;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.calnozo.dodo.R;

import achievement.AchievementStore;
import achievement.SubmitCallback;

public final class AchievementSyncThread extends Thread
{
  public final PlayGamesHelper helper;
  public final SubmitCallback listener;
  public final AchievementsClient client;
  public final AchievementStore progressStore;

  public AchievementSyncThread(PlayGamesHelper helper,
                               AchievementsClient client,
                               AchievementStore store,
                               SubmitCallback listener)
  {
    this.helper = helper;
    this.client = client;
    this.progressStore = store;
    this.listener = listener;
  }

  @Override
  public void run()
  {
    boolean save = false;
    AchievementsClient client = this.client;
    PlayGamesHelper helper = this.helper;
    Exception ex = null;
    try
    {
      // load(true) forces a fresh load from the server, and awaitTask blocks this thread and
      // throws the task's failure.
      Task<AnnotatedData<AchievementBuffer>> task = client.load(true);
      helper.awaitTask(task);
      AnnotatedData<AchievementBuffer> result = task.getResult();
      // Stale data means the server was not reached, so it is reported as an error with a
      // localized message instead of being merged.
      if (result.isStale())
        throw new NetworkErrorException(helper.activity.getResources().getString(R.string.ttlNoGlobal));
      AchievementBuffer buffer = result.get();
      if (buffer != null)
      {
        // The achievement buffer has to be released once the merge is done, or has failed.
        try
        {
          save = PlayGamesHelper.applyAchievements(helper, client, progressStore, buffer);
        }
        finally
        {
          buffer.release();
        }
      }
    }
    catch (Exception e)
    {
      ex = e;
    }

    if (helper.activity.isFinishing())
      return;
    helper.activity.runOnUiThread(new SyncResultRunnable(this, ex, save));
  }
}
