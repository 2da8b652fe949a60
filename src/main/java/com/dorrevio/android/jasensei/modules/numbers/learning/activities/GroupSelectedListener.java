/*
 * Spinner selection handler that saves the picked group in the activity's preferences and then
 * reloads the numbers list.
 */
package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen group of numbers and lists it.
 */
public class GroupSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Learning activity;

    public GroupSelectedListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position and item text are saved in one commit, which writes them synchronously before
        // returning.
        activity.preferences.edit()
                .putInt("learning_selected_group_position", position)
                .putString("learning_selected_group_value", String.valueOf(parent.getItemAtPosition(position)))
                .commit();
        // The reload comes after the save.
        activity.loadNumbers();
    }

    /**
     * With no selection, the last saved group is kept and the list is not touched.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
