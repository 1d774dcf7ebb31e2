package androidx.fragment.app;

/**
 * Holds an object for a listener that needs it later.
 */
public final class d_2 {

	public final Object c;

	public d_2(Object held) {
		c = held;
	}
}
