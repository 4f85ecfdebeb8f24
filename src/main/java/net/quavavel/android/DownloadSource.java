package net.quavavel.android;

import java.io.File;

/**
 * The file a download is written to, possibly partial.
 */
class DownloadSource {
	/**
	 * exists() means only that some bytes were kept, not that the file is whole.
	 */
	private final File file;

	DownloadSource(File file) {
		this.file = file;
	}

	boolean exists() {
		return this.file.exists();
	}

	File getFile() {
		return this.file;
	}
}
