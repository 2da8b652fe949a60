/*
 * Spinner listener that writes the picked theme to the private vocabulary_module_prefs file on
 * each selection, saving both its position and its text.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/** Keeps the chosen theme (its position and its label) in the module settings. */
class ThemeSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    ThemeSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both values go in one edit and one apply; String.valueOf turns a null item into the text
        // "null" instead of failing.
        setup.getSharedPreferences("vocabulary_module_prefs", Context.MODE_PRIVATE).edit()
                .putInt("test_theme", position)
                .putString("test_theme_value", String.valueOf(parent.getItemAtPosition(position)))
                .apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
