package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Drawing answers (answering mode 1) ask for the kanji of a meaning: the source is set to the
 * meaning (1) and the destination to the kanji (0).
 */
class AnsweringModeSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    AnsweringModeSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1) {
            setup.sourceSpinner.setSelection(1);
            setup.destinationSpinner.setSelection(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
