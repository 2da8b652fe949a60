/*
 * Reacts to the theme spinner: each selection saves the position and the item's text, then reloads
 * the list for that theme.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.view.View;
import android.widget.AdapterView;

/** Keeps the chosen theme (position and label) in the module settings and lists its words. */
class ThemeSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Learning learning;

    ThemeSelectedListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after sees the new theme. String.valueOf turns a null item into the text null.
        learning.prefs.edit()
                .putInt("learning_selected_theme_position", position)
                .putString("learning_selected_theme_value", String.valueOf(parent.getItemAtPosition(position)))
                .apply();
        learning.refreshList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
