/*
 * Runs a runnable when a dialog is cancelled. Kind 0 runs it unconditionally; any other kind casts
 * the stored object to an Activity and runs it only while that activity is not finishing.
 */
package app.gameutil;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener
{
  public final Object activity;
  public final Runnable action;
  public final int kind;

  public DialogCancelListener(Object activity, Runnable action, int kind)
  {
    this.kind = kind;
    this.activity = activity;
    this.action = action;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    switch (kind)
    {
      case 0:
        action.run();
        break;

      default:
        if (!((Activity)activity).isFinishing())
          action.run();
        break;
    }
  }
}
