/*
 * JSON helpers that never throw: parse gives null for text that is not a JSON object, and each
 * getter returns its default when the object is null or the field is absent.
 */
package net.quavavel.android;

import org.json.JSONObject;

class JsonUtils {
	static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (Throwable tr) {

		}
		return null;
	}

	static int getInt(JSONObject json, String name, int defaultValue) {
		return json == null ? defaultValue : json.optInt(name, defaultValue);
	}

	static String getString(JSONObject json, String name, String defaultValue) {
		// A field holding JSON null is checked first, because optString would turn it into the
		// text "null" rather than the default.
		if (json == null || json.isNull(name))
			return defaultValue;
		return json.optString(name, defaultValue);
	}

	static JSONObject getJSONObject(JSONObject json, String name,
			JSONObject defaultValue) {
		JSONObject value = json == null ? null : json.optJSONObject(name);
		return value == null ? defaultValue : value;
	}
}
