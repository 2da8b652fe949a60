/*
 * On click, starts ManageMyLists with an explicit intent built from the GrammarMenu activity it
 * holds.
 */
package com.dorrevio.android.jasensei.modules.grammar;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.grammar.lists.activities.ManageMyLists;

/**
 * Opens the grammar lists manager.
 */
public class GrammarManageListener implements View.OnClickListener {
    private final GrammarMenu activity;

    public GrammarManageListener(GrammarMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The intent carries no extras and no flags, so the manager receives no input from the
        // menu.
        Intent intent = new Intent();
        intent.setClass(activity, ManageMyLists.class);
        activity.startActivity(intent);
    }
}
