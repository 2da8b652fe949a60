package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * A new jouyou grade fills the group spinner again and loads the grade's first group.
 */
class JouyouSelectListener implements AdapterView.OnItemSelectedListener {
    private final Learning learning;

    JouyouSelectListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        learning.fillGroupSpinner();
        learning.loadKanjiList(position, 1);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
