package app.option;

import android.content.res.Resources;

import java.io.Serializable;

public abstract class Option {
   public final int id;
   public final String name;
   public final Serializable defaultValue;
   public Serializable value;

   public Option(String s, int i, Serializable obj) {
      name = s;
      id = i;
      // Both fields start as the same object. setValue later replaces value but never
      // defaultValue.
      defaultValue = (value = obj);
   }

   public String toDisplayString(Resources resources) { return format(resources, value); }

   public String format(Resources resources, Serializable value) { return String.valueOf(value); }

   /**
    * Stores obj only when isValid accepts it, and reports whether it did.
    */
   public boolean setValue(Serializable obj) {
      boolean result = isValid(obj);
      if (result) { value = obj; }
      return result;
   }

   public boolean isValid(Serializable obj) { return true; }
}
