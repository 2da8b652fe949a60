/*
 * Click listener that starts the Register activity from the community menu it was given.
 */
package com.dorrevio.android.jasensei.modules.community;

import android.content.Intent;

import com.dorrevio.android.jasensei.modules.community.register.activities.Register;

import android.view.View;

/**
 * Create profile button of the community menu: opens the registration page.
 */
public class CreateProfileButtonListener implements View.OnClickListener {

    /**
     * Used both as the context of the explicit intent and to start it.
     */
    private final CommunityMenu activity;

    public CreateProfileButtonListener(CommunityMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Register.class);
        activity.startActivity(intent);
    }
}
