// Stands in for Play Games v2's PlayGamesSdk (play-services-games-v2, not served): nothing to set up.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

	public static void initialize(Context context) {
	}
}
