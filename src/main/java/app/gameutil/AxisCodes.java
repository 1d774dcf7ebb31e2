/*
 * Lists, for each direction, the MotionEvent axis codes that carry stick and hat movement; such an
 * array can be passed to GamepadClickHelper.firstAxisValue.
 */
package app.gameutil;

import android.view.MotionEvent;

public abstract class AxisCodes
{
  // horizontal axes
  public static final int[] horizontalAxes =
  {
    MotionEvent.AXIS_X,
    MotionEvent.AXIS_HAT_X,
    MotionEvent.AXIS_Z
  };

  // vertical axes
  public static final int[] verticalAxes =
  {
    MotionEvent.AXIS_Y,
    MotionEvent.AXIS_HAT_Y,
    MotionEvent.AXIS_RZ
  };
}
