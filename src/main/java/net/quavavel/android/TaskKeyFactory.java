package net.quavavel.android;

class TaskKeyFactory {
	private static TaskKeyFactory instance;

	static synchronized TaskKeyFactory getInstance() {
		if (instance == null)
			instance = new TaskKeyFactory();
		return instance;
	}

	/**
	 * One key per url, also the name of its file in the cache.
	 */
	String getKey(String url) {
		// The same url always gives the same key, so a .tmp left by an earlier run is found and
		// continued.
		return Md5Utils.md5(url);
	}
}
