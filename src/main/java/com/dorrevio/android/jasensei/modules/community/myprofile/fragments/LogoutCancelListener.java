package com.dorrevio.android.jasensei.modules.community.myprofile.fragments;

import android.content.DialogInterface;

/**
 * "No" of the logout confirmation: the user stays logged in.
 */
public class LogoutCancelListener implements DialogInterface.OnClickListener {

    private final MyProfileFragment fragment;

    public LogoutCancelListener(MyProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do: the dialog closes itself
    }
}
