package net.quavavel.android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Every call blocks on the network, so it must run off the main thread.
 */
class DownloadLauncher {
	/**
	 * Returned when every try failed; codes 1 to 3 are ApkDownloadTask's states.
	 */
	static final int ERROR_DOWNLOAD = 6;

	/**
	 * Downloads the url into the source's file, continuing a partial file, in up to the given
	 * number of tries. Returns 0 when the whole file is there.
	 */
	static int download(Context context, String key, DownloadSource source,
			String url, ProgressListener listener, int tries) {
		// A tries of zero or less fails at once with ERROR_DOWNLOAD.
		for (int i = 0; i < tries; i++) {
			if (fetch(key, source.getFile(), url, listener))
				return 0;
		}
		return ERROR_DOWNLOAD;
	}

	private static boolean fetch(String key, File file, String url,
			ProgressListener listener) {
		HttpURLConnection conn = null;
		try {
			// Bytes kept from an earlier try are asked for no more.
			long done = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (done > 0)
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// A 200 carries the whole file, so it is written over from byte 0, not appended.
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				// a partial file the server can't continue is started again on the next try
				file.delete();
				return false;
			}
			int length = conn.getContentLength();
			// With 100 bytes kept and a 206 of length 900, total is 1000; with no length it is -1.
			long total = length < 0 ? -1 : done + length;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, done > 0);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					listener.onProgress(key, (int) done, (int) total);
				}
			} finally {
				in.close();
				out.close();
			}
			// With no length, any clean end of stream counts as whole; a short body fails this try
			// and keeps its bytes.
			return total < 0 || done == total;
		} catch (Throwable tr) {

		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return false;
	}
}
