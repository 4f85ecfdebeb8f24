/*
 * Handles the cancel button of the update prompt by cancelling that dialog.
 */
package net.quavavel.android;

import android.content.DialogInterface;

class CancelUpdateListener implements DialogInterface.OnClickListener {
	final UpdateCheckTask owner;

	CancelUpdateListener(UpdateCheckTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
