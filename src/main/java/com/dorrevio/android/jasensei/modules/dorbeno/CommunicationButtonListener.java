/*
 * Starts SearchThemeListActivity through an explicit intent, using the held DorbenoMenu as both
 * context and starter, which is left on the back stack.
 */
package com.dorrevio.android.jasensei.modules.dorbeno;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.activities.SearchThemeListActivity;

/**
 * Opens the phrase search (live communication) screen of the phrases module.
 */
public class CommunicationButtonListener implements View.OnClickListener {
    private final DorbenoMenu activity;

    public CommunicationButtonListener(DorbenoMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, SearchThemeListActivity.class);
        activity.startActivity(intent);
    }
}
