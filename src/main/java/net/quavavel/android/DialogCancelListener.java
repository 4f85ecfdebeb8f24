/*
 * Dialog button listener that cancels whichever dialog was clicked; onClick never touches the
 * stored owner.
 */
package net.quavavel.android;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final DownloadProgressDialog owner;

    DialogCancelListener(DownloadProgressDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
