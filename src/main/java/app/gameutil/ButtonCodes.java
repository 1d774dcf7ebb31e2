package app.gameutil;

import android.view.MotionEvent;

/**
 * Axis lists scanned in order; the first axis outside its flat zone wins.
 */
public abstract class ButtonCodes
{
  // horizontal axes
  public static final int[] primaryCodes =
  {
    MotionEvent.AXIS_X,
    MotionEvent.AXIS_HAT_X,
    MotionEvent.AXIS_Z
  };

  // vertical axes
  public static final int[] secondaryCodes =
  {
    MotionEvent.AXIS_Y,
    MotionEvent.AXIS_HAT_Y,
    MotionEvent.AXIS_RZ
  };
}
