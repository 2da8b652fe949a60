package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Source (0 hiragana, 1 katakana, 2 romaji, 3 audio) and destination (0 hiragana, 1 katakana,
 * 2 romaji) must differ: choosing the destination's writing as source moves the destination to
 * romaji, or to hiragana when the source is romaji.
 */
class SourceSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    SourceSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (setup.destinationSpinner.getSelectedItemPosition() == position) {
            setup.destinationSpinner.setSelection(position == 2 ? 0 : 2);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
