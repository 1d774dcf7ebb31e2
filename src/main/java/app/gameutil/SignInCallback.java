/*
 * Adds a callback that takes a player name to the error callback.
 */
package app.gameutil;

public interface SignInCallback extends ErrorCallback
{
  public void onPlayerName(String name);
}
