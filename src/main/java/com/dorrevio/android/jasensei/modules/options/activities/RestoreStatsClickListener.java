/*
 * Starts the stats restore activity from the options screen through an explicit intent, with the
 * screen as context and no extras set on the intent.
 */
package com.dorrevio.android.jasensei.modules.options.activities;

import android.content.Intent;
import android.view.View;

/**
 * Restore button of the options: opens the stats restore screen.
 */
public class RestoreStatsClickListener implements View.OnClickListener {

    private final OptionsMenu menu;

    public RestoreStatsClickListener(OptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(menu, RestoreStats.class);
        menu.startActivity(intent);
    }
}
