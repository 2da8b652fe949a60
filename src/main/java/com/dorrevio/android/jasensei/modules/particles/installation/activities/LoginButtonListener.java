package com.dorrevio.android.jasensei.modules.particles.installation.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorrevio.android.jasensei.modules.community.CommunityActivity;

/**
 * The button of the "not identified" dialog: opens the community screen, where the user logs in
 * before installing.
 */
public class LoginButtonListener implements DialogInterface.OnClickListener {
    private final Install install;

    public LoginButtonListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(install, CommunityActivity.class);
        install.startActivity(intent);
        install.finish();
    }
}
