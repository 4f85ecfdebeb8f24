package net.quavavel.android;

import android.content.DialogInterface;

/**
 * Clicking OK dismisses through DialogHelper using the holder's context rather than the dialog it
 * was handed.
 */
class DialogOkListener implements DialogInterface.OnClickListener {
    final DialogHolder owner;

    DialogOkListener(DialogHolder holder) {
        this.owner = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogHelper.dismiss(this.owner.context);
    }
}
