/*
 * A range option over indexes into values, defaulting to index 0 and displayed as that element's
 * toString. An empty array gives a max of -1, so no index passes isValid.
 */
package app.option;

import android.content.res.Resources;

public final class ObjectArrayOption extends RangeOption {
   public final Object[] values;

   public ObjectArrayOption(String name, int id, Object[] values) {
      super(name, id, 0, 0, 0, values.length - 1);
      this.values = values;
   }

   @Override
   public final String formatValue(Resources res, int value) { return values[value].toString(); }
}
