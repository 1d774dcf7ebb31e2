// Stands in for play-services-base's internal zan, which zao.java beside the app's code calls (the
// served play-services-base carries its own zao, which would clash with that file): whether the
// device is on API 33 or later.
package com.google.android.gms.internal.base;

import android.os.Build;

final class zan {

	static boolean zaa() {
		return Build.VERSION.SDK_INT >= 33;
	}
}
