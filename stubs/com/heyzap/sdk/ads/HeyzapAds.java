// Stand-in for the Heyzap ad SDK, which can't be had here: the called members only; no ads served.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {

	public static void start(String publisherId, Activity activity) {
	}
}
