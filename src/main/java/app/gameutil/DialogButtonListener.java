/*
 * Routes an alert dialog's button presses to two runnables: the positive button runs the first,
 * the negative button the second, and any other button or a missing runnable does nothing.
 */
package app.gameutil;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener
{
  public final Runnable positiveAction;
  public final Runnable negativeAction;

  public DialogButtonListener(SignInRunnable positive, SignInRunnable negative)
  {
    this.positiveAction = positive;
    this.negativeAction = negative;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Runnable action = null;
    switch (which)
    {
      case DialogInterface.BUTTON_POSITIVE:
        action = positiveAction;
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        action = negativeAction;
        break;
    }
    if (action != null)
      action.run();
  }
}
