/*
 * Only dismisses the dialog it is attached to, and the learning screen stays as it was.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.content.DialogInterface;

/**
 * Closes the alert.
 */
class AlertDismissListener implements DialogInterface.OnClickListener {
    private final Learning learning;

    AlertDismissListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
