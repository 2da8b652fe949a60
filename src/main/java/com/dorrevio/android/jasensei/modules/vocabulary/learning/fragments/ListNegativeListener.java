/*
 * Dismisses the dialog whose button was pressed and does nothing else; which is not checked, so
 * any button it is set on only closes that dialog.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.content.DialogInterface;

/** Closes the message about the unusable list. */
class ListNegativeListener implements DialogInterface.OnClickListener {
    private final LearningFragment fragment;

    ListNegativeListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
