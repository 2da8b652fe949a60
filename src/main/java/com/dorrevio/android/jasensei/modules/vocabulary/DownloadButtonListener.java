/*
 * A click listener bound to the VocabularyMenu it is built with. Each click builds an explicit
 * intent for the Install activity and starts it from that menu, so install opens above it.
 */
package com.dorrevio.android.jasensei.modules.vocabulary;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.vocabulary.installation.activities.Install;

/**
 * Opens the install screen of the vocabulary module.
 */
public class DownloadButtonListener implements View.OnClickListener {
    /**
     * The menu serves both as the Context that resolves the target class and as the activity that
     * launches it.
     */
    private final VocabularyMenu activity;

    public DownloadButtonListener(VocabularyMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Install.class);
        activity.startActivity(intent);
    }
}
