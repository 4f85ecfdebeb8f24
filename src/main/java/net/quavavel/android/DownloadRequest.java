package net.quavavel.android;

/**
 * A download as DownloadProgressDialog asks for it; only its url and md5 steer the download.
 */
class DownloadRequest extends UpdateInfo {
	DownloadRequest(int id, String url, String md5, String name, boolean silent) {
		// id, name and silent are dropped here.
		super(url, md5);
	}
}
