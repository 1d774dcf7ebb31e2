/*
 * Receives the exception from a failed background operation.
 */
package app.gameutil;

public interface ErrorCallback
{
  public void onError(Exception exception);
}
