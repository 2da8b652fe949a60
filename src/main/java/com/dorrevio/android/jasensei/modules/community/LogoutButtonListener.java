package com.dorrevio.android.jasensei.modules.community;

import com.dorrevio.android.jasensei.R;

import app.model2.SessionHelper;

import android.view.View;

/**
 * Logout button of the community menu: clears the stored user, then shows the login button in its place.
 */
public class LogoutButtonListener implements View.OnClickListener {

    private final CommunityMenu activity;

    public LogoutButtonListener(CommunityMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SessionHelper.clearUserData(activity.getApplicationContext());
        v.setVisibility(View.GONE);
        activity.findViewById(R.id.ButtonLogin).setVisibility(View.VISIBLE);
    }
}
