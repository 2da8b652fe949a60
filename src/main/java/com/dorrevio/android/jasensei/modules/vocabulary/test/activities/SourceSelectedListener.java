/*
 * Spinner listener that writes the picked position under test_source in the private
 * vocabulary_module_prefs file on each selection.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/** Keeps the chosen test source in the module settings. */
class SourceSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    SourceSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is saved, so its meaning depends on the spinner's entry order; apply
        // returns at once and writes to disk in the background.
        setup.getSharedPreferences("vocabulary_module_prefs", Context.MODE_PRIVATE).edit().putInt("test_source", position).apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
