/*
 * Handles the cancel button of the failure dialog by cancelling that dialog.
 */
package net.quavavel.android;

import android.content.DialogInterface;

class DismissUpdateListener implements DialogInterface.OnClickListener {
	final UpdateCheckTask owner;

	DismissUpdateListener(UpdateCheckTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
