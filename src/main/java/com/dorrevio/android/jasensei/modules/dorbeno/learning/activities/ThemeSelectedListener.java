package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Saves the theme chosen in the spinner of Learning, by position and label, and reloads the list:
 * refreshList decides by position and queries by label.
 */
public class ThemeSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Learning activity;

    public ThemeSelectedListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.prefs.edit()
                .putInt("learning_selected_theme_position", position)
                .putString("learning_selected_theme_value", parent.getItemAtPosition(position).toString())
                .apply();
        activity.refreshList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
