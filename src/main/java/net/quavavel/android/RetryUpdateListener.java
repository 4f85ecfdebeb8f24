/*
 * Handles the retry button by running a new UpdateCheckTask with the owner's context and silent
 * flag, since an AsyncTask runs only once.
 */
package net.quavavel.android;

import android.content.DialogInterface;

class RetryUpdateListener implements DialogInterface.OnClickListener {

	final UpdateCheckTask owner;

	RetryUpdateListener(UpdateCheckTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new UpdateCheckTask(this.owner.context,
				this.owner.silent).execute();
	}
}
