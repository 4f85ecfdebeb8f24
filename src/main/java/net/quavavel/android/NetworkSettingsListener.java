/*
 * Handles the network-settings button by opening the system network settings screen from the
 * owner's context.
 */
package net.quavavel.android;

import android.content.DialogInterface;

class NetworkSettingsListener implements DialogInterface.OnClickListener {
	final UpdateCheckTask owner;

	NetworkSettingsListener(UpdateCheckTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SettingsUtils.openNetworkSettings(this.owner.context);
	}

}
