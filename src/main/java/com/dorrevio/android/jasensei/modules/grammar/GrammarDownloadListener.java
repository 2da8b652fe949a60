/*
 * On click, starts the grammar Install activity with an explicit intent built from the GrammarMenu
 * activity it holds.
 */
package com.dorrevio.android.jasensei.modules.grammar;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.grammar.installation.activities.Install;

/**
 * Opens the install screen of the grammar module.
 */
public class GrammarDownloadListener implements View.OnClickListener {
    private final GrammarMenu activity;

    public GrammarDownloadListener(GrammarMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The intent carries no extras and no flags, so Install receives no input from the menu.
        Intent intent = new Intent();
        intent.setClass(activity, Install.class);
        activity.startActivity(intent);
    }
}
