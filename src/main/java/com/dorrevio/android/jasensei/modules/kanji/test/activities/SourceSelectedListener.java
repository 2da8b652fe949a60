package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Source and destination (0 kanji, 1 meaning) must differ: choosing a source moves the destination
 * to the other side.
 */
class SourceSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    SourceSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (setup.destinationSpinner.getSelectedItemPosition() == position) {
            setup.destinationSpinner.setSelection(1 - position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
