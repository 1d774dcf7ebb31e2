/*
 * Adapts gamepad input for the UI. translateKey turns certain gamepad buttons into clicks on two
 * caller-set views or into other key codes, and firstAxisValue reads the first listed axis that
 * lies outside its dead zone. create returns null below API level 21, so callers must check the
 * result.
 */
package app.gameutil;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.compat.Compat;

import java.util.ArrayList;

public final class GamepadClickHelper
{
  public final ArrayList pendingEvents;
  public Integer lastDeviceId;
  public InputDevice gameDevice;
  public View primaryView;
  public View secondaryView;

  public static float firstAxisValue(MotionEvent event, InputDevice gamepadDevice, int[] codes)
  {
    for (int code : codes)
    {
      InputDevice.MotionRange range = gamepadDevice.getMotionRange(code, event.getSource());
      float value = 0.0f;
      // An axis counts only if the device reports a range for it and its absolute value exceeds
      // that range's flat value; otherwise it is treated as 0 and the next code is tried.
      if (range != null && Math.abs(value = event.getAxisValue(code)) > range.getFlat())
        ;
      else
        value = 0.0f;
      if (value != 0.0f)
        return value;
    }
    return 0.0f;
  }

  public static GamepadClickHelper create()
  {
    if (Compat.SDK_INT < 21)
      return null;
    return new GamepadClickHelper();
  }

  public GamepadClickHelper()
  {
    pendingEvents = new ArrayList(2);
    gameDevice = null;
  }

  public KeyEvent translateKey(KeyEvent event)
  {
    switch (event.getKeyCode())
    {
      // When a primary view is set, the event is swallowed with a null return, even if the view is
      // hidden or disabled, and the view is clicked only on key-up. Without a primary view, the
      // event becomes a button-1 event. The device id is recorded in both cases.
      case KeyEvent.KEYCODE_BUTTON_3:
        lastDeviceId = event.getDeviceId();
        View v = primaryView;
        if (v != null)
        {
          if (v.getVisibility() == View.VISIBLE && v.isEnabled())
            if (event.getAction() == KeyEvent.ACTION_UP)
              v.performClick();
          return null;
        }
        return new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BUTTON_1);

      case KeyEvent.KEYCODE_BUTTON_4:
        v = secondaryView;
        if (v != null)
        {
          if (v.getVisibility() == View.VISIBLE && v.isEnabled())
            if (event.getAction() == KeyEvent.ACTION_UP)
              v.performClick();
          return null;
        }
        break;

      case KeyEvent.KEYCODE_BUTTON_2:
        return new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK);

      case KeyEvent.KEYCODE_BUTTON_1:
        lastDeviceId = event.getDeviceId();
        break;
    }
    return event;
  }
}
