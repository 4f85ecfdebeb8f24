/*
 * Gets the active network from ConnectivityManager; with no such service or no active network the
 * result is null.
 */
package net.quavavel.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkUtils {
	static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that is present but not yet connected, for example one still connecting,
		// counts as unavailable.
		return info != null && info.isConnected();
	}
}
