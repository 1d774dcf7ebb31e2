/*
 * Wraps one immutable int in an AssetLoader subclass.
 */
package app.compat;

import app.util.AssetLoader;

public final class IntHolder extends AssetLoader {
   public final int value;
   public IntHolder(int value) { super(); this.value = value; }
}
