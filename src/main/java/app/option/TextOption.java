/*
 * setValue converts input to a String, with null becoming "", before base validation. The
 * constructor's default is stored as given.
 */
package app.option;

import java.io.Serializable;

public final class TextOption extends Option {
   @Override
   public final boolean setValue(Serializable obj) { return super.setValue(obj == null ? "" : String.valueOf(obj)); }

   public TextOption(String name, int id, Serializable defaultValue) { super(name, id, defaultValue); }
}
