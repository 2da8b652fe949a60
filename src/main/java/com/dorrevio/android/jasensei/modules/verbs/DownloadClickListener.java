/*
 * Click handler for the verbs menu that starts the install screen with an explicit intent, using
 * the menu activity it was built with both as context and as the activity that launches it.
 */
package com.dorrevio.android.jasensei.modules.verbs;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.verbs.installation.activities.Install;

/**
 * Opens the install screen of the verbs module.
 */
public class DownloadClickListener implements View.OnClickListener {
    private final VerbsMenu activity;

    public DownloadClickListener(VerbsMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Install.class);
        activity.startActivity(intent);
    }
}
