/*
 * Starts ApkFetchTask, UpdateCheckTask and DownloadProgressDialog from a bare Robolectric
 * activity, against a local UpdateServer on port 18931. AsyncTasks run inline, and their
 * main-thread results arrive on idle(). Assertions read the server's request log, the dialogs
 * shown and the intents started. Each test resets DownloadManager's singleton first and stops its
 * server afterwards, so neither state nor the port carries into the next test.
 */
package net.quavavel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;

import stubs.UpdateServer;

/** Each job started as a host starts it, against the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * The file the server serves, and the file the companion's package name is read from.
	 */
	static final File APK = new File("target/stub-apps/assets/quavavel.apk");
	/**
	 * Has to match the port given to startServer and the path the server answers for the APK.
	 */
	static final String APK_URL = "http://127.0.0.1:18931/quavavel.apk";
	Activity activity;
	UpdateServer server;

	@Before
	public void setUp() throws Exception {
		// tasks run in place; what they post to the main thread runs on idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Cleared through reflection because the singleton keeps its tasks, observers and context
		// from one test to the next.
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	void startServer(int versionCode, int forced) throws Exception {
		// Sends the version and the forced flag as text, in UpdateServer's argument order.
		server = UpdateServer.start("18931", APK.getPath(), "2.0", "" + versionCode, "新版", "请升级", "" + forced);
	}

	void installCompanion(int versionCode) {
		// Registers the companion package at the given versionCode, so the check sees it as
		// installed; installCompanion(1) is why the request carries version=1.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.quavavel.android";
		info.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String button(AlertDialog dialog, int which) {
		// An absent or hidden button gives null, so a button the dialog never set reads as
		// missing.
		return dialog.getButton(which) == null || !dialog.getButton(which).isShown() ? null
				: dialog.getButton(which).getText().toString();
	}

	/**
	 * Idles after the click so whatever the click starts has run before the test looks.
	 */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** The one installer intent started, for an APK of the companion; returns its file. */
	File nextInstall() {
		// Each call removes the intent it returns, so a null from the second call proves only one
		// installer was started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("installer started", intent);
		assertNull("installer started once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		File apk = new File(intent.getData().getPath());
		// The package name comes from the archive itself, so this checks that the installed file
		// really is the companion APK.
		assertEquals("com.quavavel.android", activity.getPackageManager()
				.getPackageArchiveInfo(apk.getPath(), 0).packageName);
		return apk;
	}

	/** A failure dialog with its three buttons, whose 设置网络 opens the network settings alone. */
	static void assertFailureDialog(AlertDialog dialog, String message) {
		// Pressing the neutral button must start the wireless settings and nothing else.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		assertEquals(Arrays.asList("重试", "设置网络", "取消"), Arrays.asList(
				button(dialog, AlertDialog.BUTTON_POSITIVE), button(dialog, AlertDialog.BUTTON_NEUTRAL),
				button(dialog, AlertDialog.BUTTON_NEGATIVE)));
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void bundledApkIsCopiedMadeReadableAndInstalled() throws Exception {
		// Copies the bundled asset; no server runs, so the install can only come from that copy.
		new ApkFetchTask(activity).execute();
		idle();
		File apk = nextInstall();
		assertEquals(new File(activity.getCacheDir(), "quavavel.apk"), apk);
		// Read access for others shows that the chmod after the copy ran.
		assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ));
	}

	@Test
	public void fallsBackToTheUpdateCheckWhenTheCopyFails() throws Exception {
		startServer(2, 0);
		// a folder in the APK's place, which can be neither deleted nor written
		assertTrue(new File(activity.getCacheDir(), "quavavel.apk/x").mkdirs());
		new ApkFetchTask(activity).execute();
		idle();
		// The first dialog shown is the update check's progress message, which shows the fallback
		// began.
		assertEquals("连接服务器", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
		assertTrue(server.requests.get(0).startsWith("/api/update.json?"));
	}

	@Test
	public void checkSendsDeviceAndVersionAndOpensTheDownload() throws Exception {
		startServer(2, 0);
		installCompanion(1);
		new UpdateCheckTask(activity, false).execute();
		idle();
		// The query holds Robolectric's model and SDK level and the companion's versionCode.
		assertEquals("/api/update.json?model=robolectric&platform=android&osv=35&version=1",
				server.requests.get(0));
		// With false the check goes straight to the download, with no prompt in between.
		assertEquals("/quavavel.apk", server.requests.get(1));
		nextInstall();
	}

	@Test
	public void noAnswerOffersRetryAndNetworkSettings() throws Exception {
		// No server is running yet, so the check fails.
		new UpdateCheckTask(activity, false).execute();
		idle();
		AlertDialog failed = latestAlert();
		assertFailureDialog(failed, "获取下载信息失败，是否重试?");
		// The server starts only now, so it can be reached only through the retry.
		startServer(2, 0);
		click(failed, AlertDialog.BUTTON_POSITIVE);
		assertTrue(server.requests.get(0).startsWith("/api/update.json?"));
	}

	@Test
	public void forcedUpdateOffersInstallAndItsButtonDownloads() throws Exception {
		startServer(2, 1);
		// With no companion installed, the forced update offers the install wording, and the
		// dialog can still be cancelled.
		new UpdateCheckTask(activity, true).execute();
		idle();
		AlertDialog prompt = latestAlert();
		assertEquals("新版", shadowOf(prompt).getTitle().toString());
		assertEquals("请升级", shadowOf(prompt).getMessage().toString());
		assertEquals("免费安装", button(prompt, AlertDialog.BUTTON_POSITIVE));
		assertEquals("取消", button(prompt, AlertDialog.BUTTON_NEGATIVE));
		assertTrue(shadowOf(prompt).isCancelable());
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		nextInstall();
	}

	@Test
	public void silentUpdateThatIsNotForcedAsksBeforeDownloading() throws Exception {
		startServer(2, 0);
		installCompanion(1);
		new UpdateCheckTask(activity, true).execute();
		idle();
		assertEquals("免费升级", button(latestAlert(), AlertDialog.BUTTON_POSITIVE));
		// Only the check reached the server; the download waits for the user to agree.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void forcedUpgradeOnWifiCannotBeCancelled() throws Exception {
		startServer(2, 1);
		installCompanion(1);
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// On Wi-Fi a forced upgrade drops the negative button and cannot be cancelled.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new UpdateCheckTask(activity, true).execute();
		idle();
		AlertDialog prompt = latestAlert();
		assertEquals("免费升级", button(prompt, AlertDialog.BUTTON_POSITIVE));
		assertNull(button(prompt, AlertDialog.BUTTON_NEGATIVE));
		assertFalse(shadowOf(prompt).isCancelable());
	}

	@Test
	public void downloadShowsPercentChecksMd5AndInstalls() throws Exception {
		startServer(2, 0);
		// The md5 is computed from the file itself, so the download passes the check.
		String md5 = Md5Utils.md5(APK);
		DownloadProgressDialog dialog = new DownloadProgressDialog(activity, APK_URL, md5);
		dialog.start();
		idle();
		// The dialog reaches 100 and is dismissed before the installer starts.
		assertEquals(100, dialog.getProgress());
		assertFalse(dialog.isShowing());
		assertTrue(Md5Utils.verifyMd5(nextInstall(), md5));
		// downloaded and valid: installed again with no request
		server.requests.clear();
		new DownloadProgressDialog(activity, APK_URL, md5).start();
		idle();
		nextInstall();
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void partialFileIsContinued() throws Exception {
		startServer(2, 0);
		String md5 = Md5Utils.md5(APK);
		byte[] bytes = Files.readAllBytes(APK.toPath());
		// Writes the first 100 bytes under the ".tmp" name DownloadCache uses, so the download
		// continues from this partial file.
		try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(),
				TaskKeyFactory.getInstance().getKey(APK_URL) + ".tmp"))) {
			out.write(bytes, 0, 100);
		}
		new DownloadProgressDialog(activity, APK_URL, md5).start();
		idle();
		// The only request is the download with a Range header; the server answers it with 206.
		assertEquals(Arrays.asList("/quavavel.apk bytes=100-"), server.requests);
		assertTrue(Md5Utils.verifyMd5(nextInstall(), md5));
	}

	@Test
	public void wrongMd5EndsInTheFailureDialog() throws Exception {
		startServer(2, 0);
		// The served file cannot match this md5, so the download ends in the failure dialog.
		new DownloadProgressDialog(activity, APK_URL, "0123456789abcdef0123456789abcdef").start();
		idle();
		AlertDialog failed = latestAlert();
		assertFailureDialog(failed, "失败安装包失败,是否重试?");
		server.requests.clear();
		// The retry sends a new request for the APK.
		click(failed, AlertDialog.BUTTON_POSITIVE);
		assertTrue(server.requests.get(0).startsWith("/quavavel.apk"));
	}

	@Test
	public void appIdAndStoredAppKey() throws Exception {
		assertEquals("123", AppConfig.getAppId(activity));
		// The SDK tag is the app id behind a fixed prefix.
		assertEquals("QUAVAVEL_SDK_123", AppConfig.getSdkTag(activity));
		Field appKey = AppConfig.class.getDeclaredField("appKey");
		appKey.setAccessible(true);
		// The key is stored trimmed, and the all-blank second call leaves it in place.
		AppConfig.setAppKey(activity, " key-1 ");
		AppConfig.setAppKey(activity, "   ");
		// With the cached field cleared, getAppKey still gives the trimmed first key.
		appKey.set(null, "");
		assertEquals("key-1", AppConfig.getAppKey(activity));
	}
}
