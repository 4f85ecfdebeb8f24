package net.quavavel.android;

import android.content.DialogInterface;

/**
 * Clicking 设置网络 opens the system's network settings from the owner's context rather than the
 * dialog it was handed.
 */
class DownloadNetworkSettingsListener implements DialogInterface.OnClickListener {
    final DownloadProgressDialog owner;

    DownloadNetworkSettingsListener(DownloadProgressDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button it is set on, the same settings screen opens.
        SettingsUtils.openNetworkSettings(this.owner.context);
    }
}
