package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Source and destination (0 kanji, 1 meaning) must differ: choosing a destination moves the source
 * to the other side. A drawing answer (answering mode 1) is a kanji, so a meaning destination
 * goes back to multiple choice.
 */
class DestinationSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    DestinationSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (setup.sourceSpinner.getSelectedItemPosition() == position) {
            setup.sourceSpinner.setSelection(1 - position);
        }
        if (position == 1 && setup.answeringModeSpinner.getSelectedItemPosition() == 1) {
            setup.answeringModeSpinner.setSelection(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
