/*
 * Singleton that keeps one ApkDownloadTask per cache key and acts as the TaskCallback of every
 * task. enqueue starts a task unless the same key is still pending or running. The task's reports
 * go out to every registered observer, with byte counts turned into a percent. A cached file
 * (onFileReady) and a finished download (onTaskComplete) both end in install, which starts the
 * installer and then reports completion.
 */
package net.quavavel.android;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one ApkDownloadTask per key, relays what it reports to the registered observers and starts
 * the installer for each finished APK.
 */
class DownloadManager implements TaskCallback {
	private static DownloadManager instance;
	private final DownloadCache cache = new DownloadCache();
	private final Map<String, ApkDownloadTask> tasks = new HashMap<String, ApkDownloadTask>();
	private final List<DownloadObserver> observers = new ArrayList<DownloadObserver>();
	private Context context;

	static synchronized DownloadManager getInstance() {
		if (instance == null)
			instance = new DownloadManager();
		return instance;
	}

	boolean enqueue(Context context, DownloadRequest request) {
		// Keeping the application context keeps no activity alive; each enqueue replaces the
		// context that install later uses.
		this.context = context.getApplicationContext();
		String key = this.cache.getKey(request);
		ApkDownloadTask task = this.tasks.get(key);
		// A second enqueue for a key whose task is pending or running is ignored; the method
		// returns true either way.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new ApkDownloadTask(this.context, request, this.cache, this);
			this.tasks.put(key, task);
			task.execute();
		}
		return true;
	}

	void register(DownloadObserver observer) {
		// An observer registered twice is still told each event only once.
		if (!this.observers.contains(observer))
			this.observers.add(observer);
	}

	void unregister(DownloadObserver observer) {
		this.observers.remove(observer);
	}

	// observers may unregister while they are told, so each call goes over a copy
	private List<DownloadObserver> observers() {
		return new ArrayList<DownloadObserver>(this.observers);
	}

	@Override
	public void onTaskStart(String key) {
		for (DownloadObserver o : this.observers())
			o.onDownloadBegin(key);
	}

	@Override
	public void onTaskProgress(String key, int downloaded, int total) {
		// The 100L keeps the product in long: 30,000,000 bytes of 60,000,000 gives 3,000,000,000 /
		// 60,000,000 = 50, which would overflow int. An unknown total (-1) gives 0.
		int percent = total > 0 ? (int) (downloaded * 100L / total) : 0;
		for (DownloadObserver o : this.observers())
			o.onDownloadProgress(key, percent, total);
	}

	@Override
	public void onFileReady(String key, File file) {
		this.install(key, file);
	}

	@Override
	public void onTaskComplete(String key, File file, long startTime) {
		this.install(key, file);
	}

	@Override
	public void onTaskFailed(String key, int code, long startTime) {
		for (DownloadObserver o : this.observers())
			o.onDownloadFailed(key, code);
	}

	private void install(String key, File file) {
		// The installer starts before the observers hear of completion.
		PackageUtils.installApk(this.context, file.getAbsolutePath());
		for (DownloadObserver o : this.observers())
			o.onDownloadComplete(key, file);
	}
}
