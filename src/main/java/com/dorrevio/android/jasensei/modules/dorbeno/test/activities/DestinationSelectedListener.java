/*
 * Saves the spinner position chosen as the quiz destination under test_destination in the
 * dorbeno_module_prefs settings each time a new item is selected.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;
import android.widget.AdapterView;

import app.prefs.AppPreferences;

/**
 * Keeps the chosen quiz destination in the module settings.
 */
class DestinationSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    DestinationSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is stored, not the item's text, so the saved value keeps its meaning
        // only while the spinner's list keeps its order; apply writes in the background.
        AppPreferences.getPreferences(setup, "dorbeno_module_prefs").edit().putInt("test_destination", position).apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
