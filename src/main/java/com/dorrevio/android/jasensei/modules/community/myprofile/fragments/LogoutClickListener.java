package com.dorrevio.android.jasensei.modules.community.myprofile.fragments;

import android.view.View;

/**
 * Logout button of the profile: asks the user to confirm.
 */
public class LogoutClickListener implements View.OnClickListener {

    private final MyProfileFragment fragment;

    public LogoutClickListener(MyProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MyProfileFragment.showLogoutConfirmDialog(fragment);
    }
}
