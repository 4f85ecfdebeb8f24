/*
 * Names each download by the key TaskKeyFactory makes from its url. createSource gives the ".tmp"
 * file that the download is written to, and getVerifiedFile moves it to the ".apk" name.
 * getCachedFile returns that ".apk" only while its md5 still matches, so a finished file can be
 * reused without a download.
 */
package net.quavavel.android;

import android.content.Context;

import java.io.File;

/**
 * Keeps downloaded APKs in the app's cache dir: "key.tmp" while downloading, "key.apk" once its
 * md5 is checked.
 */
class DownloadCache {
	String getKey(UpdateInfo info) {
		return TaskKeyFactory.getInstance().getKey(info.url);
	}

	boolean isDownloadable(UpdateInfo info) {
		// Without both a url and an md5 there is nothing to fetch or to check the result against.
		return info.url != null && info.md5 != null;
	}

	File getCachedFile(Context context, UpdateInfo info) {
		File f = this.getFinalFile(context, info);
		return this.isValidDownload(context, f, info) ? f : null;
	}

	DownloadSource createSource(Context context, UpdateInfo info) {
		File dir = context.getCacheDir();
		// No cache dir gives a null source, which the caller must handle.
		if (dir == null)
			return null;
		return new DownloadSource(new File(dir, this.getKey(info) + ".tmp"));
	}

	boolean isValidDownload(Context context, File f, UpdateInfo info) {
		return Md5Utils.verifyMd5(f, info.md5);
	}

	File getVerifiedFile(Context context, File f, UpdateInfo info) {
		File target = this.getFinalFile(context, info);
		// An older ".apk" is removed first, so the rename does not have to replace an existing
		// file; if the rename still fails, null is returned.
		target.delete();
		if (!f.renameTo(target))
			return null;
		// The exit status of chmod is ignored; the verified file is returned either way.
		FileUtils.chmod(target, "664");
		return target;
	}

	private File getFinalFile(Context context, UpdateInfo info) {
		return new File(context.getCacheDir(), this.getKey(info) + ".apk");
	}
}
