/*
 * Runs one package download in the background and reports its outcome to a TaskCallback on the UI
 * thread. download() works through a series of checks, then either reuses a cached or already
 * present file or hands the transfer to DownloadLauncher, and records each step in the shared
 * state field. The downloader calls back through onProgress, which publishes the state so that
 * onProgressUpdate and onPostExecute can route it through dispatchState to one of the notify
 * methods. The fields downloaded, total, apkFile and startTime are written on the background side
 * and read by those notify methods.
 */
package net.quavavel.android;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

class ApkDownloadTask extends AsyncTask<Void, Integer, Void> implements
		ProgressListener {
	private Context context;
	private UpdateInfo info;
	private TaskCallback callback;
	private File apkFile;
	/**
	 * Byte counts from the latest onProgress call; notifyProgress reads them when the published
	 * update arrives, so they can be newer than the update that triggered it.
	 */
	private int downloaded = 0;
	private int total = 0;
	/**
	 * Set only in notifyStart, so it stays 0 when the file came from the cache (state 3) or when
	 * there is no callback.
	 */
	private long startTime = 0;
	private String key;
	private DownloadCache cache;
	// 0 done, 1 started, 2 progress, 3 file already cached, anything else is an error code
	private int state = -1;
	/**
	 * True only while download() is executing; the finally block clears it on every exit path.
	 */
	private boolean running = false;

	ApkDownloadTask(Context context, UpdateInfo info, DownloadCache cache,
			TaskCallback callback) {
		this.context = context;
		this.info = info;
		this.cache = cache;
		this.callback = callback;
		// Computed once here, so the key given to DownloadLauncher and to every callback is the
		// same for the whole task.
		this.key = this.cache.getKey(info);
	}

	/**
	 * Each early return leaves state as the result that onPostExecute will dispatch: 7 for a
	 * missing context or info or a non-downloadable item, 5 for no network, 3 for a cached file,
	 * and 4 when no source can be created.
	 */
	protected Void download(Void... params) {
		try {
			running = true;
			if (this.context == null) {
				this.state = 7;
				return null;
			}
			if (!NetworkUtils.isNetworkAvailable(this.context)) {
				this.state = 5;
				return null;
			}
			if (this.info == null) {
				this.state = 7;
				return null;
			}
			if (!this.cache.isDownloadable(this.info)) {
				this.state = 7;
				return null;
			}
			// A cached file short-circuits the network entirely, and notifyFileReady later gets
			// this file.
			File f = this.cache.getCachedFile(this.context, this.info);
			if (f != null) {
				this.state = 3;
				this.apkFile = f;
				return null;
			}
			DownloadSource src = this.cache.createSource(this.context, this.info);
			if (src == null) {
				this.state = 4;
				return null;
			}
			// A file already at the source is validated first; if it passes, validateFile has
			// already set state and apkFile, so no download happens.
			if (src.exists()) {
				if (this.validateFile(src.getFile())) {
					return null;
				} else {
					// Publishing 1 before the blocking download call makes the callback get
					// onTaskStart, which also stamps startTime, before any progress updates
					// arrive.
					this.state = 1;
					this.publishProgress(this.state);
					int status = DownloadLauncher.download(this.context, this.key, src,
							this.info.getDownloadInfo(), this,
							5);
					// DownloadLauncher's status becomes the state, and it is then replaced by the
					// validation result when the status is 0.
					this.applyState(status, src.getFile());
					return null;
				}
			} else {
				this.state = 1;
				this.publishProgress(this.state);
				int status = DownloadLauncher.download(this.context, this.key, src,
						this.info.getDownloadInfo(), this,
						5);
				this.applyState(status, src.getFile());
				return null;
			}
		} catch (Throwable tr) {
			// Any unexpected exception is reported as error code 7 rather than reaching the
			// AsyncTask machinery.
			this.state = 7;
		} finally {
			this.running = false;
		}
		return null;
	}

	protected void handleProgress(Integer... progress) {
		try {
			super.onProgressUpdate(progress);
			// Dispatches the published value, not the current field, because the background thread
			// may already have moved state on.
			this.dispatchState(progress[0]);
		} catch (Throwable tr) {

		}
	}

	protected void handleResult(Void result) {
		try {
			super.onPostExecute(result);
			// Runs once on the UI thread after download() returns, so it reports the final state,
			// for example 0 leads to onTaskComplete.
			this.dispatchState(this.state);
		} catch (Throwable tr) {

		}
	}

	/**
	 * A non-zero status is kept as the error code. A status of 0 is accepted only if validateFile
	 * succeeds, and otherwise becomes error 7.
	 */
	private boolean applyState(int status, File downloadedFile) {
		try {
			this.state = status;
			if (status != 0)
				return false;
			if (this.validateFile(downloadedFile))
				return true;
			this.state = 7;
			return false;
		} catch (Throwable tr) {

		}
		return false;
	}

	/**
	 * Returns false when the cache rejects the file. When it accepts the file, it returns true
	 * whether or not a verified file exists, so state (0 with apkFile set, or 4) carries the real
	 * outcome.
	 */
	private boolean validateFile(File f) {
		try {
			boolean ok = this.cache.isValidDownload(this.context, f, this.info);
			if (!ok)
				return false;
			File validFile = this.cache.getVerifiedFile(this.context, f, this.info);
			if (validFile != null && validFile.exists()) {
				this.apkFile = validFile;
				this.state = 0;
				return true;
			} else {
				this.state = 4;
				return true;
			}
		} catch (Throwable tr) {

		}
		return false;
	}

	// the state as it was when published: the task may have moved on since
	private void dispatchState(int state) {
		try {
			switch (state) {
			case 0:
				this.notifyComplete();
				break;
			case 1:
				this.notifyStart();
				break;
			case 2:
				this.notifyProgress();
				break;
			case 3:
				this.notifyFileReady();
				break;
			default:
				this.notifyError(state);
				break;
			}
		} catch (Throwable tr) {

		}
	}

	private void notifyProgress() {
		try {
			if (this.callback == null) {
				return;
			}
			this.callback.onTaskProgress(this.key, this.downloaded, this.total);
		} catch (Throwable tr) {

		}
	}

	private void notifyStart() {
		try {
			if (this.callback == null) {
				return;
			}
			// Recorded here so that complete and failure callbacks can report the start time of
			// the transfer.
			this.startTime = System.currentTimeMillis();
			this.callback.onTaskStart(this.key);
		} catch (Throwable tr) {

		}
	}

	private void notifyFileReady() {
		try {
			if (this.callback == null) {
				return;
			}
			this.callback.onFileReady(this.key, this.apkFile);
		} catch (Throwable tr) {

		}
	}

	private void notifyComplete() {
		try {
			if (this.callback == null) {
				return;
			}
			this.callback.onTaskComplete(this.key, this.apkFile, this.startTime);
		} catch (Throwable tr) {

		}
	}

	private void notifyError(int stateCode) {
		try {
			if (this.callback == null) {
				return;
			}
			this.callback.onTaskFailed(this.key, stateCode, this.startTime);
		} catch (Throwable tr) {

		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Called by the downloader on the background thread. publishProgress hands state 2 to the UI
	 * thread, where notifyProgress reads the stored counts.
	 */
	@Override
	public void onProgress(String taskKey, int downloaded, int total) {
		try {
			this.downloaded = downloaded;
			this.total = total;
			this.state = 2;
			this.publishProgress(this.state);
		} catch (Throwable tr) {
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return this.download(params);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		this.handleProgress(progress);
	}

	@Override
	protected void onPostExecute(Void result) {
		this.handleResult(result);
	}

}
