/*
 * Handles the dialog button that sends the user from the install screen to the community screen.
 * It starts CommunityActivity, then finishes the install activity.
 */
package com.dorrevio.android.jasensei.modules.counters.installation.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorrevio.android.jasensei.modules.community.CommunityActivity;

/**
 * Opens the community screen, where the user logs in before installing.
 */
public class InstallLoginListener implements DialogInterface.OnClickListener {
    private final Install install;

    public InstallLoginListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(install, CommunityActivity.class);
        // The new activity is started before finish, so the install activity is still a valid
        // context when it launches CommunityActivity.
        install.startActivity(intent);
        // After the login the user is not returned to this install screen; it has to be opened
        // again.
        install.finish();
    }
}
