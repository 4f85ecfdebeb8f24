package net.quavavel.android;

/**
 * One APK to download: where from, and the md5 it must have.
 */
class UpdateInfo {
	final String url;
	final String md5;

	UpdateInfo(String url, String md5) {
		this.url = url;
		this.md5 = md5;
	}

	/**
	 * What DownloadLauncher fetches.
	 */
	String getDownloadInfo() {
		// The url alone; the md5 stays here to check the finished file.
		return this.url;
	}
}
