/*
 * Installs a package bundled in the app's assets, using the network update check as a fallback. In
 * the background it copies the asset into the cache directory, makes the copy readable, checks
 * that the archive declares the expected package name and starts installation. If any of this
 * fails, the UI-thread callback starts a non-silent UpdateCheckTask.
 */
package net.quavavel.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import java.io.File;

class ApkFetchTask extends AsyncTask<Void, Integer, Boolean> {
	private Context context;

	ApkFetchTask(Context context) {
		this.context = context;
	}

	protected Boolean fetchApk(Void... params) {
		try {
			File cacheDir = this.context.getCacheDir();
			File apkFile = new File(cacheDir.getAbsolutePath() + "/"
					+ "quavavel.apk");
			// Deletes any earlier copy first so the asset is written into an empty target.
			if (apkFile.exists())
				apkFile.delete();
			boolean success = FileUtils.copyAsset(this.context,
					"quavavel.apk", apkFile);
			if (success) {
				// Mode 664 lets other users read the file, which another process needs in order to
				// open a file in this app's private cache directory.
				FileUtils.chmod(apkFile, "664");
				if (apkFile.exists()) {
					PackageInfo i = PackageUtils.getArchivePackageInfo(this.context,
							apkFile.getPath());
					// The install is requested only if the archive parses and its package name
					// matches; any other outcome returns false and triggers the fallback.
					if (i != null
							&& i.packageName
									.equals("com.quavavel.android")) {
						PackageUtils.installApk(this.context,
								apkFile.getAbsolutePath());
						return true;
					}
				}
			}
		} catch (Throwable tr) {

		}
		return false;
	}

	protected void handleFetchResult(Boolean res) {
		super.onPostExecute(res);
		try {
			if (res) {
				return;
			}
			// A new task is created because an AsyncTask instance can be executed only once.
			new UpdateCheckTask(this.context, false).execute();
		} catch (Throwable tr) {

		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return this.fetchApk(params);
	}

	@Override
	protected void onPostExecute(Boolean res) {
		this.handleFetchResult(res);
	}

}
