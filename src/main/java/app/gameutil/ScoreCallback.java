/*
 * Adds a callback for a numeric score result to the error callback.
 */
package app.gameutil;

public interface ScoreCallback extends ErrorCallback
{
  public void onScore(long score);
}
