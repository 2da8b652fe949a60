/*
 * Handles clicks on the community menu's login button. Each click builds an explicit intent for
 * the Login activity and starts it from the menu activity, which this listener does not finish.
 */
package com.dorrevio.android.jasensei.modules.community;

import android.content.Intent;

import com.dorrevio.android.jasensei.modules.community.login.activities.Login;

import android.view.View;

/**
 * Login button of the community menu: opens the login form.
 */
public class LoginButtonListener implements View.OnClickListener {

    private final CommunityMenu activity;

    public LoginButtonListener(CommunityMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The intent has an explicit target class, with no action or extras, so nothing is passed
        // on to the login form.
        intent.setClass(activity, Login.class);
        activity.startActivity(intent);
    }
}
