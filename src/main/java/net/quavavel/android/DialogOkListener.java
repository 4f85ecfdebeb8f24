package net.quavavel.android;

import android.content.DialogInterface;

/**
 * Clicking 设置网络 opens the system's network settings from the holder's context rather than the
 * dialog it was handed.
 */
class DialogOkListener implements DialogInterface.OnClickListener {
    final DownloadProgressDialog owner;

    DialogOkListener(DownloadProgressDialog holder) {
        this.owner = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsUtils.openNetworkSettings(this.owner.context);
    }
}
