/*
 * Answers whether a connected active network exists, asking the system connectivity service afresh
 * on each call.
 */
package zenvirel.app.weather_forecast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells refresh() whether the active network is connected.
 */
final class NetworkChecker {

	private Context context;

	public NetworkChecker(Context context) {
		this.context = context;
	}

	final boolean isConnected() {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}
}
