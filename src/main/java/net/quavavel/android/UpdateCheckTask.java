/*
 * Asks an update server whether the target package should be installed or upgraded, then drives
 * the user interface from the answer. onPreExecute shows a progress dialog unless silent;
 * checkUpdate builds the request from device details and the installed version, then fills the
 * download fields and the forced and updateAvailable flags. showResult uses those fields on the UI
 * thread, and the listener classes read context, downloadUrl, md5 and silent from this object.
 */
package net.quavavel.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;

import org.json.JSONObject;

class UpdateCheckTask extends AsyncTask<Void, Integer, Boolean> {
	Context context;
	String downloadUrl = null;
	String md5 = null;
	boolean silent = false;
	private ProgressDialog dlgProgressCheckUpdate = null;
	private String title = null;
	private String message = null;
	/**
	 * Changes to the upgrade label in checkUpdate when the package is already installed.
	 */
	private String buttonLabel = "免费安装";
	/**
	 * If it is forced to upgrade the package
	 */
	private boolean forced = true;
	/**
	 * Set only when the package is missing or older than the server's versionCode; a successful
	 * check without an update shows nothing.
	 */
	private boolean updateAvailable = false;
	private int remoteVersionCode = 0;
	private String remoteVersionName = null;
	private int retryCount = 0;

	UpdateCheckTask(Context context, boolean silent) {
		this.context = context;
		this.silent = silent;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (!this.silent) {
				if (this.dlgProgressCheckUpdate == null)
					this.dlgProgressCheckUpdate = new ProgressDialog(
							this.context);
				this.dlgProgressCheckUpdate.setTitle("安装米掌柜");
				this.dlgProgressCheckUpdate.setIcon(android.R.drawable.ic_dialog_info);
				this.dlgProgressCheckUpdate.setMessage("连接服务器");
				this.dlgProgressCheckUpdate.show();
			}
		} catch (Throwable tr) {

		}
	}

	protected Boolean checkUpdate(Void... params) {
		try {
			// A null result means the package is not installed, which keeps forced true and omits
			// the version parameter.
			PackageInfo pInfo = PackageUtils.getInstalledPackageInfo(this.context,
					"com.quavavel.android");
			StringBuilder sb = new StringBuilder();
			// The base URL comes from manifest meta-data, with a built-in default; the model is
			// URL-encoded because it is free text.
			sb.append(MetaDataReader.read(this.context, "QUAVAVEL_UPDATE_URL",
					"https://updates.example/api/update.json"));
			sb.append("?");
			sb.append("model=");
			sb.append(UrlEncoder.encode(Build.MODEL));
			sb.append("&");
			sb.append("platform=android");
			sb.append("&");
			sb.append("osv=");
			sb.append(Build.VERSION.SDK_INT);
			if (pInfo != null) {
				this.forced = false;
				this.buttonLabel = "免费升级";
				sb.append("&");
				sb.append("version=" + pInfo.versionCode);
			}
			String response = HttpClient.get(this.context, sb.toString());
			if (response == null)
				return false;
			LogUtils.debug(response);
			JSONObject jsonRoot = JsonUtils.parse(response);
			JsonUtils.getInt(jsonRoot, "code", -999);
			JsonUtils.getString(jsonRoot, "message", null);
			JSONObject jsonUpdate = JsonUtils.getJSONObject(jsonRoot, "quavavel", null);
			// A missing update object, URL or MD5 counts as a failed check, which leads to the
			// retry dialog in non-silent mode.
			if (jsonUpdate == null)
				return false;
			this.downloadUrl = JsonUtils.getString(jsonUpdate, "url", null);
			if (this.downloadUrl == null)
				return false;
			this.md5 = JsonUtils.getString(jsonUpdate, "md5", null);
			if (this.md5 == null)
				return false;
			this.remoteVersionName = JsonUtils.getString(jsonUpdate, "versionName", null);
			this.remoteVersionCode = JsonUtils.getInt(jsonUpdate, "versionCode", 0);
			this.title = JsonUtils.getString(jsonUpdate, "title", null);
			this.message = JsonUtils.getString(jsonUpdate, "msg", null);
			int forcedToUpgrade = JsonUtils.getInt(jsonUpdate, "forcedToUpgrade", 0);
			// The server flag can only force an upgrade of an older installed copy. For example,
			// installed 5 and remote 7 with the flag set to 1 gives forced true, while installed 7
			// and remote 7 leaves it false and reports no update.
			try {
				if (forcedToUpgrade == 1) {
					if (pInfo != null
							&& (pInfo.versionCode < this.remoteVersionCode))
						this.forced = true;
				}
				if (pInfo == null)//not installed
					this.updateAvailable = true;
				else if (pInfo.versionCode < this.remoteVersionCode)//older version
					this.updateAvailable = true;
			} catch (Throwable tr) {

			}
			return true;
		} catch (Throwable tr) {

		}
		return false;
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		try {
			try {
				// The checking dialog is closed before any result dialog, whatever the outcome.
				if (this.dlgProgressCheckUpdate != null)
					this.dlgProgressCheckUpdate.cancel();
			} catch (Throwable tr) {

			}
			try {
				if (result) {
					if (this.updateAvailable) {
						// In silent mode the user is asked first through a prompt; otherwise the
						// download starts at once with its progress dialog.
						if (this.silent) {
							AlertDialog.Builder dlgSelector = new AlertDialog.Builder(
									this.context)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(this.title)
									.setMessage(this.message)
									.setPositiveButton(buttonLabel,
											new StartDownloadListener(this));
							try {
								String nt = NetworkTypeUtils.getNetworkType(this.context);
								// The prompt cannot be dismissed only for a forced upgrade on
								// wifi; otherwise it can be cancelled and gets a cancel button.
								if (this.forced && "wifi".equals(nt)) {
									dlgSelector.setCancelable(false);//forced upgrade on wifi cannot be dismissed
								} else {
									dlgSelector.setCancelable(true);
									dlgSelector.setNegativeButton("取消",
											new CancelUpdateListener(this));
								}
							} catch (Throwable tr) {

							}
							dlgSelector.create().show();
						} else
							// show progress
							new DownloadProgressDialog(this.context,
									this.downloadUrl, this.md5).start();
					}
				} else {

					// Failures are reported only in non-silent mode; a silent check that fails
					// shows nothing.
					if (!this.silent) {
						new AlertDialog.Builder(this.context)
								.setTitle("安装米掌柜")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage("获取下载信息失败，是否重试?")
								.setPositiveButton("重试",
										new RetryUpdateListener(this))
								.setNeutralButton("设置网络",
										new NetworkSettingsListener(this))
								.setNegativeButton("取消",
										new DismissUpdateListener(this))
								.create().show();
					}
				}
			} catch (Throwable tr) {

			}
		} catch (Throwable tr) {

		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return this.checkUpdate(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		this.showResult(result);
	}

}
