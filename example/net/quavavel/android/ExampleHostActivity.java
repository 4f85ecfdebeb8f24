package net.quavavel.android;

import android.app.Activity;
import android.os.Bundle;

/** A host app's part, as an example: its app key, then both entry points of the library. */
public class ExampleHostActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.setAppKey(this, "example-app-key");
		// ApkFetchTask installs the bundled APK, and falls back to the update check when copying
		// fails.
		new ApkFetchTask(this).execute();
		new UpdateCheckTask(this, true).execute();
	}
}
