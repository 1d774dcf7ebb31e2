/*
 * An Option holding a Long. kind is fixed by the constructor: the one-argument form shows the raw
 * number, and the (name, id) form formats it as time. getLongValue returns the stored Long for
 * either kind.
 */
package app.option;

import app.util.AssetLoader;

import android.content.res.Resources;

public final class LongOption extends Option {

   /**
    * 0 shows the raw number, and 1 formats it through AssetLoader.formatTime.
    */
   public final int kind;

   public LongOption(String name) {
      super(name, 0, Long.valueOf(0));
      kind = 0;
   }

   @Override
   public final String toDisplayString(Resources res) {
      switch (kind) {
         // The value is narrowed to int before formatting, so longs outside the int range wrap.
         case 1: return AssetLoader.formatTime((int) getLongValue());
         default: return String.valueOf(value);
      }
   }

    public final long getLongValue() {
        switch (kind) {
            case 0: {
                return (Long) value;
            }
            default: return (Long) value;
        }
    }

   public LongOption(String name, int id) {
      super(name, id, Long.valueOf(0));
      kind = 1;
   }
}
