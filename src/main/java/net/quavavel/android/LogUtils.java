/*
 * Sends debug messages to logcat under the tag "quavavel".
 */
package net.quavavel.android;

import android.util.Log;

class LogUtils {
	static void debug(String msg) {
		Log.d("quavavel", msg);
	}
}
