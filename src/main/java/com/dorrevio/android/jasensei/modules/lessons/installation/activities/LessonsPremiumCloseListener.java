/*
 * Dialog button that only dismisses the dialog. Nothing is started or finished, so the install
 * screen stays in front exactly as it was before the dialog opened.
 */
package com.dorrevio.android.jasensei.modules.lessons.installation.activities;

import android.content.DialogInterface;

/**
 * Closes the premium information dialog; the install screen stays.
 */
public class LessonsPremiumCloseListener implements DialogInterface.OnClickListener {
    private final Install install;

    public LessonsPremiumCloseListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
