/*
 * Runs a text search over the vocabulary each time the search field changes and swaps the result
 * into the list adapter; only afterTextChanged does any work. Surrounding whitespace is trimmed
 * first, so a field holding only spaces counts as empty and restores the theme list through
 * learning.refreshList.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CursorAdapter;

/**
 * Lists the words matching the typed text (kana, kanji, romaji or meaning); an empty text lists
 * the chosen theme again.
 */
class SearchTextWatcher implements TextWatcher {
    private final Learning learning;

    SearchTextWatcher(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        if (text.length() == 0) {
            learning.refreshList();
            return;
        }
        // Search results are applied only to a cursor-backed list; with any other adapter the
        // typed text is ignored.
        if (!(learning.getListAdapter() instanceof CursorAdapter)) {
            return;
        }
        Cursor cursor = learning.database.vocabularyDao.searchByText(text, false);
        // changeCursor closes the previous cursor; a null result leaves the current rows in place.
        if (cursor != null) {
            ((CursorAdapter) learning.getListAdapter()).changeCursor(cursor);
        }
    }
}
