/*
 * Receives byte counts as a download runs; DownloadLauncher passes -1 as the total when the length
 * is unknown.
 */
package net.quavavel.android;

interface ProgressListener {
	void onProgress(String taskKey, int downloaded, int total);
}
