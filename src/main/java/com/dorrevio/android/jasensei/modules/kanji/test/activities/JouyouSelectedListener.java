package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Each Jouyou grade has its own number of groups: the group spinner is filled again for the chosen
 * grade.
 */
class JouyouSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    JouyouSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setup.populateGroups();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
