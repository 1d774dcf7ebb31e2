package androidx.lifecycle;

/**
 * The app's small listeners, told apart by kind, each on its owner.
 */
public final class b_2 {

	public final int a;
	public final Object b;

	public b_2(int kind, Object owner) {
		a = kind;
		b = owner;
	}
}
