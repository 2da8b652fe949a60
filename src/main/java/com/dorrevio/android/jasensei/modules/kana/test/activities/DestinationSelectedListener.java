package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Source and destination must differ: choosing the source's writing as destination moves the
 * source to romaji, or to hiragana when the destination is romaji. A drawing answer (answering
 * mode 1) is a kana, so a romaji destination goes back to multiple choice.
 */
class DestinationSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    DestinationSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (setup.sourceSpinner.getSelectedItemPosition() == position) {
            setup.sourceSpinner.setSelection(position == 2 ? 0 : 2);
        }
        if (position == 2 && setup.answeringModeSpinner.getSelectedItemPosition() == 1) {
            setup.answeringModeSpinner.setSelection(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
