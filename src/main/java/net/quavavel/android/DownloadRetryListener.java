/*
 * Handles the retry button of the download failure dialog by starting the same download again.
 */
package net.quavavel.android;

import android.content.DialogInterface;

class DownloadRetryListener implements DialogInterface.OnClickListener {
	final DownloadProgressDialog owner;

	DownloadRetryListener(DownloadProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.start();
	}

}
