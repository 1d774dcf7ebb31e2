/*
 * Submits a score to one leaderboard on a background thread, loads the player's all-time public
 * entry for it, and posts the rank or the error to the UI thread as a PuzzleActionRunnable of kind
 * 5. Every call is blocked on through awaitTask, so the first failure skips the remaining calls
 * and becomes the reported exception.
 */
package app.gameutil;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;

import app.solution.ui.PuzzleActionRunnable;

public final class ScoreSubmitThread extends Thread
{
  public final PlayGamesHelper helper;
  public final ScoreCallback callback;
  public final String leaderboardId;
  public final long score;

  public ScoreSubmitThread(PlayGamesHelper helper, String leaderboardId, long score, ScoreCallback callback)
  {
    this.helper = helper;
    this.leaderboardId = leaderboardId;
    this.score = score;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    String id = leaderboardId;
    PlayGamesHelper helper = this.helper;
    Long startRank = null;
    Exception ex = null;
    try
    {
      LeaderboardsClient client = PlayGames.getLeaderboardsClient(helper.activity);
      helper.awaitTask(client.submitScoreImmediate(id, score));
      Task<AnnotatedData<LeaderboardScore>> task = client.loadCurrentPlayerLeaderboardScore(id, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
      helper.awaitTask(task);
      AnnotatedData<LeaderboardScore> result = task.getResult();
      LeaderboardScore entry = result.get();
      // A missing entry is reported as rank -1; the rank stays null when an error occurred.
      if (entry == null)
        startRank = -1L;
      else
        startRank = Long.valueOf(entry.getRank());
    }
    catch (Exception e)
    {
      ex = e;
    }
    // Nothing is posted once the activity is finishing, so the result is then dropped.
    if (helper.activity.isFinishing())
      return;
    helper.activity.runOnUiThread(new PuzzleActionRunnable(this, startRank, ex, 5));
  }
}
