/*
 * Flips the favourite flag of a long-tapped gallery kana in the database and confirms the change
 * with a short toast. The kana is looked up by the adapter's item id, not by its position.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.kana.KanaEntry;

/**
 * A long tap on a kana of the gallery adds it to the user's kana list, or removes it.
 */
class KanaLongClickListener implements AdapterView.OnItemLongClickListener {
    private final Learning learning;

    KanaLongClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = learning.kanaDatabase.fetchKana(id);
        // An id with no row changes nothing, but its cursor is still closed below; the flag is
        // written as 1 to add and 0 to remove.
        if (cursor.getCount() > 0) {
            KanaEntry entry = new KanaEntry(cursor);
            if (entry.isFavorite()) {
                learning.kanaDatabase.setFavorite(0, entry.getId());
                Toast.makeText(learning, R.string.kana_learning_kana_removed_from_your_list, Toast.LENGTH_SHORT).show();
            } else {
                learning.kanaDatabase.setFavorite(1, entry.getId());
                Toast.makeText(learning, R.string.kana_learning_kana_added_to_your_list, Toast.LENGTH_SHORT).show();
            }
        }
        cursor.close();
        // Returning true consumes the long tap, so no ordinary click follows it.
        return true;
    }
}
