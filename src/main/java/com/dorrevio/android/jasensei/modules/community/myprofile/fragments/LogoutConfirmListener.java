package com.dorrevio.android.jasensei.modules.community.myprofile.fragments;

import android.content.DialogInterface;

import app.model2.SessionHelper;

/**
 * "Yes" of the logout confirmation: clears the stored user, then moves to the profile info screen.
 */
public class LogoutConfirmListener implements DialogInterface.OnClickListener {

    private final MyProfileFragment fragment;

    public LogoutConfirmListener(MyProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SessionHelper.clearUserData(fragment.getActivity().getApplicationContext());
        fragment.openProfileInfo();
    }
}
