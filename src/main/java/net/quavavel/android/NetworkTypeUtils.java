package net.quavavel.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkTypeUtils {
	/**
	 * "wifi" on Wi-Fi, "mobile" on any other network, null with no network.
	 */
	static String getNetworkType(Context context) {
		NetworkInfo info = NetworkUtils.getActiveNetwork(context);
		if (info == null)
			return null;
		// Unlike isNetworkAvailable, this does not check isConnected, so a network still
		// connecting has a type.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
