/*
 * Fetches a url with 15-second connect and read timeouts and returns the body as UTF-8 text. Any
 * status other than 200, and any exception, gives null. The connection is disconnected on every
 * path.
 */
package net.quavavel.android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpClient {
	/**
	 * GETs the url; the body on 200, else null.
	 */
	static String get(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Base64Codec.copy(in, out);
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Throwable tr) {

		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}
}
