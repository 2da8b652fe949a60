/*
 * Spinner listener that writes the picked position under test_destination in the private
 * vocabulary_module_prefs file on each selection.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/** Keeps the chosen test destination in the module settings. */
class DestinationSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    DestinationSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is saved, so its meaning depends on the spinner's entry order; apply
        // returns at once and writes to disk in the background.
        setup.getSharedPreferences("vocabulary_module_prefs", Context.MODE_PRIVATE).edit().putInt("test_destination", position).apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
