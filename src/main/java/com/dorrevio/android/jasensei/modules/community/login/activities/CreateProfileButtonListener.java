/*
 * Handles clicks on the login form's create-profile button. Each click starts the Register
 * activity from the login activity with an explicit intent, and leaves the login activity open.
 */
package com.dorrevio.android.jasensei.modules.community.login.activities;

import android.content.Intent;

import com.dorrevio.android.jasensei.modules.community.register.activities.Register;

import android.view.View;

/**
 * Create profile button of the login form: opens the registration page.
 */
public class CreateProfileButtonListener implements View.OnClickListener {

    private final Login activity;

    public CreateProfileButtonListener(Login activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The login activity is the context, so the registration page opens on top of the login
        // form.
        intent.setClass(activity, Register.class);
        activity.startActivity(intent);
    }
}
