package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Loads the chosen group (groups are numbered from 1) of the current jouyou grade.
 */
class GroupSelectListener implements AdapterView.OnItemSelectedListener {
    private final Learning learning;

    GroupSelectListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        learning.loadKanjiList(learning.jouyouSpinner.getSelectedItemPosition(), position + 1);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
