/*
 * Builds the current kana from the tapped gallery position of the activity's shared cursor, then
 * refreshes the kana display and afterwards the drawing help, so the help follows the new kana.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.view.View;
import android.widget.AdapterView;

import com.dorrevio.android.jasensei.models.kana.KanaEntry;

/**
 * Shows the kana tapped in the gallery.
 */
class KanaItemClickListener implements AdapterView.OnItemClickListener {
    private final Learning learning;

    KanaItemClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A missing cursor or a position past its end leaves the shown kana unchanged.
        if (learning.cursor != null && learning.cursor.moveToPosition(position)) {
            learning.currentKana = new KanaEntry(learning.cursor);
            learning.updateKanaDisplay();
            DrawHelpToggleListener.showHelp(learning);
        }
    }
}
