/*
 * Runs ExampleHostActivity under Robolectric against a local UpdateServer on port 18931, with
 * AsyncTasks executed inline. After each round of main-thread work it prints every dialog shown
 * and every installer intent started. It then presses the positive button of the latest alert and
 * prints again. Shown dialogs are counted across both rounds, so each one is printed once.
 */
package net.quavavel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.UpdateServer;

/**
 * Runs ExampleHostActivity under Robolectric against the stand-in update server, presses the first
 * button of the dialog it ends in, and prints what a user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		// Arguments follow UpdateServer's order: port, APK file, versionName, versionCode, title,
		// message, forcedToUpgrade.
		UpdateServer server = UpdateServer.start("18931", "target/stub-apps/assets/quavavel.apk",
				"2.0", "2", "米掌柜有新版本", "新版本更稳定，请安装。", "1");
		try {
			// Must come before the activity is set up, because onCreate already executes both
			// tasks; each background part then runs on this thread at execute().
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			Robolectric.buildActivity(ExampleHostActivity.class).setup();
			idleAndPrint();
			// The latest alert is taken to be the prompt; its positive button is the one pressed.
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("press: " + prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idleAndPrint();
		} finally {
			server.stop();
		}
	}

	/**
	 * Kept between calls to idleAndPrint, so the second call starts at the first dialog not yet
	 * printed.
	 */
	private int dialogsPrinted = 0;

	private void idleAndPrint() {
		shadowOf(Looper.getMainLooper()).idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogsPrinted < shown.size(); dialogsPrinted++) {
			// Each shown dialog is cast to AlertDialog, so any other kind of dialog would throw
			// here.
			AlertDialog d = (AlertDialog) shown.get(dialogsPrinted);
			List<String> buttons = new ArrayList<String>();
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
					AlertDialog.BUTTON_NEGATIVE }) {
				Button b = d.getButton(which);
				// Buttons the dialog never set are not shown, so only real choices are listed.
				if (b != null && b.isShown())
					buttons.add(b.getText().toString());
			}
			System.out.println("dialog: " + shadowOf(d).getTitle() + " | " + shadowOf(d).getMessage()
					+ " | buttons " + buttons
					+ (d instanceof ProgressDialog ? " | progress " + ((ProgressDialog) d).getProgress() + "%" : ""));
		}
		Intent intent;
		// getNextStartedActivity removes each intent it returns, so the loop drains the queue and
		// no intent is printed twice.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			String path = intent.getData().getPath();
			System.out.println("installer: " + intent.getAction() + " " + intent.getType() + " " + path
					+ " | package " + RuntimeEnvironment.getApplication().getPackageManager()
							.getPackageArchiveInfo(path, 0).packageName);
		}
	}
}
