/*
 * Builds an explicit intent for Install and starts it through the held DorbenoMenu; no extras are
 * passed and the menu is not finished.
 */
package com.dorrevio.android.jasensei.modules.dorbeno;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.dorbeno.installation.activities.Install;

/**
 * Opens the install screen of the phrases module (install or reinstall).
 */
public class DownloadButtonListener implements View.OnClickListener {
    private final DorbenoMenu activity;

    public DownloadButtonListener(DorbenoMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Install.class);
        activity.startActivity(intent);
    }
}
