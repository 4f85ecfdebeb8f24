package net.quavavel.android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class FileUtils {
	/**
	 * Copies the asset to the file; false when the asset is missing or the copy fails.
	 */
	static boolean copyAsset(Context context, String name, File file) {
		try {
			// A copy that fails halfway can leave a partial file; only the return value tells.
			InputStream in = context.getAssets().open(name);
			OutputStream out = new FileOutputStream(file);
			try {
				Base64Codec.copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Throwable tr) {

		}
		return false;
	}

	static boolean chmod(File file, String mode) {
		try {
			// The mode is octal text as chmod takes it: "664" gives others read. True only on exit
			// code 0.
			return Runtime.getRuntime()
					.exec(new String[] { "chmod", mode, file.getAbsolutePath() })
					.waitFor() == 0;
		} catch (Throwable tr) {

		}
		return false;
	}
}
