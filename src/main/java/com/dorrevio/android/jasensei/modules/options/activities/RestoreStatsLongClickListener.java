package com.dorrevio.android.jasensei.modules.options.activities;

import android.view.View;

/**
 * Long press on the restore button: clears the stored licence values and checks the licence again.
 */
public class RestoreStatsLongClickListener implements View.OnLongClickListener {

    private final OptionsMenu menu;

    public RestoreStatsLongClickListener(OptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean onLongClick(View v) {
        OptionsMenu.resetLicense(menu);
        return true;
    }
}
