/*
 * Saves the spinner position chosen as the quiz source under test_source in the
 * dorbeno_module_prefs settings each time a new item is selected.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;
import android.widget.AdapterView;

import app.prefs.AppPreferences;

/**
 * Keeps the chosen quiz source in the module settings.
 */
class SourceSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    SourceSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the index is kept, so the saved value matches the same entry only while the
        // spinner's list keeps its order; apply writes in the background.
        AppPreferences.getPreferences(setup, "dorbeno_module_prefs").edit().putInt("test_source", position).apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
