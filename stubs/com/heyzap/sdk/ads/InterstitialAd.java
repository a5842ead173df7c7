// Stand-in for the Heyzap ad SDK, which can't be had here: a displayed interstitial is a toast.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.widget.Toast;

public class InterstitialAd {

	public static void display(Activity activity) {
		Toast.makeText(activity, "Interstitial ad", Toast.LENGTH_SHORT).show();
	}
}
