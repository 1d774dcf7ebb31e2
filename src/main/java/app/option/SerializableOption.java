/*
 * A concrete Option for any Serializable, with no validation or custom formatting.
 */
package app.option;

import java.io.Serializable;

public final class SerializableOption extends Option {
   public SerializableOption(String name, int id, Serializable defaultValue) { super(name, id, defaultValue); }
}
