/*
 * Gallery tap handler. It moves the learning screen's shared kanji cursor to the tapped row,
 * builds the current kanji from it, and refreshes the details. It then wipes the drawing pad and
 * sets the pad's model to the new kanji when help is checked.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.view.View;
import android.widget.AdapterView;

import com.dorrevio.android.jasensei.models.kanji.Kanji;

/**
 * Shows the details of the kanji picked in the gallery and clears the drawing pad.
 */
class KanjiItemClickListener implements AdapterView.OnItemClickListener {
    private final Learning learning;

    KanjiItemClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        learning.kanjiCursor.moveToPosition(position);
        learning.currentKanji = new Kanji(learning.kanjiCursor);
        learning.updateKanjiDetails();
        learning.drawingView.clear();
        learning.drawingView.setHelpKanji(learning.helpToggle.isChecked() ? learning.currentKanji.getKanji() : null);
    }
}
