/*
 * An Option holding a Boolean, read back unboxed, so a null value throws on read.
 */
package app.option;

public class BooleanOption extends Option {
   public BooleanOption(String name, int id, boolean defaultValue) { super(name, id, defaultValue); }

   public final boolean getBooleanValue() { return (Boolean) value; }
}
