/*
 * Saves the chosen phrase list to the dorbeno_module_prefs settings on each selection, as both its
 * position and its shown text.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;
import android.widget.AdapterView;

import app.prefs.AppPreferences;

/**
 * Keeps the chosen phrase list (position and shown name) in the module settings.
 */
class ThemeSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    ThemeSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // String.valueOf turns the adapter's item into its text, so test_theme_value holds the
        // shown name and test_theme holds the index; both keys go in one apply.
        AppPreferences.getPreferences(setup, "dorbeno_module_prefs").edit()
                .putInt("test_theme", position)
                .putString("test_theme_value", String.valueOf(parent.getItemAtPosition(position)))
                .apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
