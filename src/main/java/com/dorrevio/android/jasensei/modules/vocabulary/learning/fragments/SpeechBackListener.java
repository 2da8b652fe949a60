/*
 * Dismisses the dialog whose button was pressed and nothing more; which is not checked, so any
 * button it is set on just closes the dialog.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.content.DialogInterface;

/** Closes the message asking for a connection. */
class SpeechBackListener implements DialogInterface.OnClickListener {
    private final LearningFragment fragment;

    SpeechBackListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
