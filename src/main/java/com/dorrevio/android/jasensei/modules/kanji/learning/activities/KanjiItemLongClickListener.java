/*
 * Long-press handler for the kanji gallery. It reads the pressed row from the learning screen's
 * shared cursor, leaving the cursor on that row. It then opens the kanji list activity with that
 * character as its custom query.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorrevio.android.jasensei.models.kanji.Kanji;

/**
 * Opens the kanji held down in the kanji list, where its full sheet is one tap away.
 */
class KanjiItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final Learning learning;

    KanjiItemLongClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        learning.kanjiCursor.moveToPosition(position);
        Kanji kanji = new Kanji(learning.kanjiCursor);
        Intent intent = new Intent(learning, LearningValneRenActivity.class);
        intent.putExtra("args_selected_custom_query", kanji.getKanji());
        learning.startActivity(intent);
        // Returning true consumes the long press, so no item click is delivered after it.
        return true;
    }
}
