package net.quavavel.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

class PackageUtils {
	static PackageInfo getInstalledPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Throwable tr) {

		}
		return null;
	}

	static PackageInfo getArchivePackageInfo(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0);
	}

	static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		// Required because DownloadManager passes an application context, which can start an
		// activity only in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
