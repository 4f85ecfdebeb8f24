package net.quavavel.android;

import java.net.URLEncoder;

class UrlEncoder {
	/**
	 * URL-encodes the text as UTF-8, writing spaces as %20.
	 */
	static String encode(String text) {
		try {
			String result = URLEncoder.encode(text, "UTF-8");
			// URLEncoder writes spaces as '+' and a literal '+' as %2B, so only spaces are
			// replaced. Any failure, such as null text, returns "".
			if (result.indexOf("+") > -1) {
				result = result.replace("+", "%20");
			}
			return result;
		} catch (Throwable tr) {

		}
		return "";
	}

}
