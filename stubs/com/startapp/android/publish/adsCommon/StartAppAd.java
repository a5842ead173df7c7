// Stand-in for the StartApp ad SDK, which can't be had here: the called members only; no ads served.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

	public static void disableSplash() {
	}

	public static void onBackPressed(Context context) {
	}
}
