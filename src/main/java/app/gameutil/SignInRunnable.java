package app.gameutil;

import app.solution.ui.PuzzleActionRunnable;

/**
 * Kind 0 retries an interactive sign-in with the same helper and callback; other kinds pass
 * payload to the callback as an error. holder.owner must be a SignInThread.
 */
public final class SignInRunnable implements Runnable
{
  public final PuzzleActionRunnable holder;
  public final int kind;

  public SignInRunnable(PuzzleActionRunnable holder, int kind)
  {
    this.kind = kind;
    this.holder = holder;
  }

  @Override
  public void run()
  {
    switch (kind)
    {
      case 0:
        SignInThread thread = (SignInThread)holder.owner;
        new SignInThread(thread.helper, thread.callback, false).start();
        break;

      default:
        ((SignInThread)holder.owner).callback.onError((Exception)holder.payload);
        break;
    }
  }
}
