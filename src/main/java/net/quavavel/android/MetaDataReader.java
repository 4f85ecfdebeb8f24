package net.quavavel.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

class MetaDataReader {
	/**
	 * Reads the app's meta-data as text; a number comes back as its digits.
	 */
	static String read(Context context, String key, String defaultValue) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// A numeric value comes back as an Integer, so 123 reads as "123". A missing key
				// or a failed lookup gives the default.
				Object value = ai.metaData.get(key);
				if (value != null)
					return String.valueOf(value);
			}
		} catch (Throwable tr) {

		}
		return defaultValue;
	}
}
