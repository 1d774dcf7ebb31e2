// Stands in for Play Games v2's AnnotatedData (not served): loaded data, stale when only cached.
package com.google.android.gms.games;

public final class AnnotatedData<T> {

	private final T data;
	private final boolean stale;

	AnnotatedData(T data, boolean stale) {
		this.data = data;
		this.stale = stale;
	}

	public T get() {
		return data;
	}

	public boolean isStale() {
		return stale;
	}
}
