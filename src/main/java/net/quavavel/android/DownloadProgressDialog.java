/*
 * Shows a horizontal progress dialog for one package download queued with the shared
 * DownloadManager. The dialog observes the manager only between onStart and onStop, and it ignores
 * events whose key does not match the one derived from its URL. Completion closes the dialog;
 * failure opens a dialog offering retry, network settings or cancel.
 */
package net.quavavel.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;

class DownloadProgressDialog extends ProgressDialog implements
		DownloadObserver {

	Context context;
	private String url;
	private String md5;
	private String taskKey;

	public DownloadProgressDialog(Context context, String url, String md5) {
		super(context);
		this.context = context;
		this.url = url;
		this.md5 = md5;
		// Events are matched against this key, so it has to come from the same factory and URL as
		// the key the manager reports.
		this.taskKey = TaskKeyFactory.getInstance().getKey(url);
		this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.setTitle("安装米掌柜");
		this.setMessage("正在下载");
	}

	public void start() {
		try {
			this.setProgress(0);
			DownloadRequest request = new DownloadRequest(100, this.url,
					this.md5, "米掌柜", false);
			// The dialog is shown only if the request was accepted; otherwise it is cancelled and
			// never appears.
			boolean ok = DownloadManager.getInstance().enqueue(context, request);
			if (ok)
				this.show();
			else
				this.cancel();
		} catch (Throwable tr) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Paired with unregister in onStop so the manager holds this observer only while the
			// dialog is on screen.
			DownloadManager.getInstance().register(this);
		} catch (Throwable tr) {

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			DownloadManager.getInstance().unregister(this);
		} catch (Throwable tr) {

		}
	}

	@Override
	public void onDownloadBegin(String key) {

	}

	@Override
	public void onDownloadComplete(String key, File f) {
		try {
			if (key.equalsIgnoreCase(this.taskKey))
				this.cancel();
		} catch (Throwable tr) {

		}
	}

	@Override
	public void onDownloadFailed(String key, int code) {
		try {
			if (key.equalsIgnoreCase(this.taskKey)) {
				new AlertDialog.Builder(this.context)
						.setTitle("安装米掌柜")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("失败安装包失败,是否重试?")
						.setPositiveButton("重试", new DownloadRetryListener(this))
						.setNeutralButton("设置网络", new DownloadNetworkSettingsListener(this))
						.setNegativeButton("取消", new DialogCancelListener(this))
						.create().show();
			}
		} catch (Throwable tr) {

		}
	}

	@Override
	public void onDownloadProgress(String key, int percent, long total) {
		try {
			if (key.equalsIgnoreCase(this.taskKey)) {
				// The value is applied directly as the progress, which defaults to a maximum of
				// 100.
				this.setProgress(percent);
			}
		} catch (Throwable tr) {

		}
	}

}
