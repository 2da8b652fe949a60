/*
 * Click handler that opens the adjectives ManageLists activity from the given menu activity
 * through an explicit intent without extras. The menu stays open beneath it, so back returns
 * there.
 */
package com.dorrevio.android.jasensei.modules.adjectives;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.adjectives.lists.activities.ManageLists;

/**
 * Opens the adjectives lists.
 */
public class ManageListsClickListener implements View.OnClickListener {
    private final AdjectivesMenu activity;

    public ManageListsClickListener(AdjectivesMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, ManageLists.class);
        activity.startActivity(intent);
    }
}
