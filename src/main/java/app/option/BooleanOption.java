package app.option;

public class BooleanOption extends Option {
   public BooleanOption(String s, int i, boolean defaultValue) { super(s, i, defaultValue); }

   /**
    * Throws if value is null or was set to a non-Boolean through setValue.
    */
   public final boolean getBooleanValue() { return (Boolean) value; }
}
