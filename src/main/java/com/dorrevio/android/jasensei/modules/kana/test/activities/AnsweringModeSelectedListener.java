package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Drawing answers (answering mode 1) draw a kana: a romaji destination becomes hiragana, and a
 * hiragana source then becomes romaji.
 */
class AnsweringModeSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    AnsweringModeSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1 && setup.destinationSpinner.getSelectedItemPosition() == 2) {
            setup.destinationSpinner.setSelection(0);
            if (setup.sourceSpinner.getSelectedItemPosition() == 0) {
                setup.sourceSpinner.setSelection(2);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
