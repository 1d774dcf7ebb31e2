package androidx.lifecycle;

/**
 * The app's small tasks, told apart by kind, each run on its owner.
 */
public final class a_2 implements Runnable {

	public final int a;
	public final Object b;

	public a_2(int kind, Object owner) {
		a = kind;
		b = owner;
	}

	@Override
	public void run() {
		switch (a) {
		}
	}
}
