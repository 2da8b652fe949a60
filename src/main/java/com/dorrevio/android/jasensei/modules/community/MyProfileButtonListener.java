package com.dorrevio.android.jasensei.modules.community;

import android.content.Intent;

import com.dorrevio.android.jasensei.modules.community.myprofile.activities.MyProfile;

import android.view.View;

/**
 * My profile button of the community menu: opens the profile of the logged-in user.
 */
public class MyProfileButtonListener implements View.OnClickListener {

    private final CommunityMenu activity;

    public MyProfileButtonListener(CommunityMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, MyProfile.class);
        activity.startActivity(intent);
    }
}
