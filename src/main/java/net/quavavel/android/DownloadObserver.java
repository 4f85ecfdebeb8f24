/*
 * Told by DownloadManager about each key; percent is 0 to 100 of the bytes, while total is the raw
 * byte count.
 */
package net.quavavel.android;

import java.io.File;

interface DownloadObserver {
	void onDownloadBegin(String key);

	void onDownloadProgress(String key, int percent, long total);

	void onDownloadComplete(String key, File file);

	void onDownloadFailed(String key, int code);
}
