package com.calnozo.dodo;

public final class R$drawable {

	/**
	 * Private constructor: this class holds no state and is never instantiated.
	 */
	private R$drawable() {}
}
