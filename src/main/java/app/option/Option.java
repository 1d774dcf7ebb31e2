/*
 * Base for a named setting with a numeric id, a default value and a current value, both starting
 * as the same object. setValue stores a value only if isValid accepts it, which this base always
 * does. Subclasses narrow isValid, reshape input in setValue, or override format and
 * toDisplayString to render the value.
 */
package app.option;

import android.content.res.Resources;

import java.io.Serializable;

public abstract class Option {
   public final int id;
   public final String name;
   public final Serializable defaultValue;
   public Serializable value;

   public Option(String name, int id, Serializable defaultValue) {
      this.name = name;
      this.id = id;
      this.defaultValue = (value = defaultValue);
   }

   public String toDisplayString(Resources resources) { return format(resources, value); }

   public String format(Resources resources, Serializable value) { return String.valueOf(value); }

   public boolean setValue(Serializable obj) {
      boolean result = isValid(obj);
      if (result) { value = obj; }
      return result;
   }

   public boolean isValid(Serializable obj) { return true; }
}
