/*
 * Handles the install button by starting a progress download with the owner's URL and MD5, then
 * closing the prompt.
 */
package net.quavavel.android;

import android.content.DialogInterface;

class StartDownloadListener implements DialogInterface.OnClickListener {
	final UpdateCheckTask owner;

	StartDownloadListener(UpdateCheckTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			new DownloadProgressDialog(this.owner.context, this.owner.downloadUrl,
					this.owner.md5).start();
		} catch (Throwable tr) {

		}
		dialog.cancel();
	}
}
