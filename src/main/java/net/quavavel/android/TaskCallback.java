package net.quavavel.android;

import java.io.File;

/**
 * What an ApkDownloadTask reports, on the main thread.
 */
interface TaskCallback {
	void onTaskStart(String key);

	void onTaskProgress(String key, int downloaded, int total);

	/**
	 * DownloadManager handles onFileReady and onTaskComplete alike; both start the installer.
	 */
	void onFileReady(String key, File file);

	void onTaskComplete(String key, File file, long startTime);

	void onTaskFailed(String key, int code, long startTime);
}
