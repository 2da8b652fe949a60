package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.content.DialogInterface;

/**
 * Closes the warning shown when the chosen kanji list is empty.
 */
class WarningDismissListener implements DialogInterface.OnClickListener {
    private final Learning learning;

    WarningDismissListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
