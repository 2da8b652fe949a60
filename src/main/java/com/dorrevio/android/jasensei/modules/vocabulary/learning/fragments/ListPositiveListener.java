/*
 * Dialog button listener that closes the current dialog and then shows the fragment's list manager
 * dialog through the application helper, so the message and the list selector are never on screen
 * together.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.content.DialogInterface;

import com.dorrevio.android.jasensei.JaSenseiApplication;

/** Opens the list selector, where lists are installed and chosen. */
class ListPositiveListener implements DialogInterface.OnClickListener {
    private final LearningFragment fragment;

    ListPositiveListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The activity and the dialog both come from the fragment, so the fragment must still be
        // attached when the button is pressed.
        JaSenseiApplication.showDialogFragment(fragment.getActivity(), fragment.listManagerDialog, false);
    }
}
