/*
 * Signs the player in to Play Games on a background thread, fetches the display name, and posts
 * the name and any error to the UI thread as a PuzzleActionRunnable of kind 4. A silent run only
 * checks for an existing session. Otherwise, an interactive sign-in follows when no session
 * exists. If sign-in fails, the name stays null with no error. Nothing is posted once the activity
 * is finishing.
 */
package app.gameutil;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;

import app.solution.ui.PuzzleActionRunnable;

public final class SignInThread extends Thread
{
  public final PlayGamesHelper helper;
  public final SignInCallback callback;
  public final boolean silent;

  public SignInThread(PlayGamesHelper helper, SignInCallback callback, boolean silent)
  {
    this.helper = helper;
    this.callback = callback;
    this.silent = silent;
  }

  @Override
  public void run()
  {
    String name = null;
    PlayGamesHelper helper = this.helper;
    Exception ex = null;
    try
    {
      signin:
      {
        if (!silent)
        {
          GamesSignInClient client = PlayGames.getGamesSignInClient(helper.activity);
          // first check for an existing session, then try an explicit sign-in
          authenticated:
          {
            for (int i = 0; i < 2; ++i)
            {
              Task<AuthenticationResult> task = i == 0 ? client.isAuthenticated() : client.signIn();
              helper.awaitTask(task);
              AuthenticationResult result = task.getResult();
              if (result.isAuthenticated())
                break authenticated;
            }
            break signin;
          }
        }
        else
        {
          Task<AuthenticationResult> task = PlayGames.getGamesSignInClient(helper.activity).isAuthenticated();
          helper.awaitTask(task);
          if (!task.getResult().isAuthenticated())
            break signin;
        }

        // Reached only after authentication; a failure here still leaves the name null and records
        // the exception.
        Task<Player> task = PlayGames.getPlayersClient(helper.activity).getCurrentPlayer();
        helper.awaitTask(task);
        name = task.getResult().getDisplayName();
      }
    }
    catch (Exception e)
    {
      ex = e;
    }
    if (helper.activity.isFinishing())
      return;
    helper.activity.runOnUiThread(new PuzzleActionRunnable(this, name, ex, 4));
  }
}
