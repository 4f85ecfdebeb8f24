/*
 * Opens the wireless settings screen from any context, using a new task so a non-activity context
 * works; any failure, such as no screen to open, is ignored.
 */
package net.quavavel.android;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

class SettingsUtils {
	static void openNetworkSettings(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable tr) {

		}
	}
}
