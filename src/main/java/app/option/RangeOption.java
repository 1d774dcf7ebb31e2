/*
 * An Integer option limited to the range [min, max] with step 1. isValid rejects values outside
 * the range, so setIntValue and next change the value only inside it.
 */
package app.option;

import android.content.res.Resources;

import java.io.Serializable;

public class RangeOption extends Option {
   public final int min;
   public final int max;
   public final int step;

   public RangeOption(String name, int id, int nameResId, int defaultValue, int lower, int upper) {
      super(name, id, defaultValue);
      min = lower;
      max = upper;
      step = 1;
   }

   @Override
   public String format(Resources res, Serializable ser) { return formatValue(res, (Integer) ser); }

   public String formatValue(Resources res, int value) { return String.valueOf(value); }

   @Override
   public final boolean isValid(Serializable ser) {
      // A non-Integer argument throws ClassCastException here rather than returning false.
      int value = (Integer) ser;
      return value >= min && value <= max;
   }

   public final int getValue() { return ((Integer) value).intValue(); }

   // Advances by one step, wrapping around to the minimum after the maximum.
   public final void next() {
      // With min 0 and max 3, a value of 3 steps to 4, which is above max, so it wraps to 0.
      int value = getValue() + step;
      if (value > max) { value = min; }
      setIntValue(value);
   }

   public final boolean setIntValue(int value) { return setValue(value); }
}
