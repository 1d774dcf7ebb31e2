/*
 * A range option over indexes 0 to length-1 of resourceIds. It is displayed as the string resource
 * at the current index.
 */
package app.option;

import android.content.res.Resources;

public class ResIdOption extends RangeOption {
   public final int[] resourceIds;

   public ResIdOption(String name, int id, int defaultValue, int[] resourceIds) {
      super(name, id, 0, defaultValue, 0, resourceIds.length - 1);
      this.resourceIds = resourceIds;
   }

   @Override
   public final String formatValue(Resources res, int value) { return res.getString(resourceIds[value]); }
}
