/*
 * Text watcher that acts only after each edit: it trims the typed text, reloads the selected list
 * when nothing is left, and otherwise gives the fragment's cursor adapter a new cursor of matching
 * words.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CursorAdapter;

/**
 * Lists the words matching the typed text (kana, kanji, romaji or meaning); an empty text lists
 * the chosen list again.
 */
class SearchTextWatcher implements TextWatcher {
    private final LearningFragment fragment;

    SearchTextWatcher(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means text of only spaces counts as empty, so "  " reloads the full list
        // instead of searching.
        String text = s.toString().trim();
        if (text.length() == 0) {
            fragment.refreshWordList(fragment.selectedListId);
            return;
        }
        // With any other adapter type the search leaves the list unchanged.
        if (!(fragment.getListAdapter() instanceof CursorAdapter)) {
            return;
        }
        Cursor cursor = fragment.vocabularyDatabase.vocabularyDao.searchByText(text, false);
        // A null cursor keeps the previous results on screen.
        if (cursor != null) {
            ((CursorAdapter) fragment.getListAdapter()).changeCursor(cursor);
        }
    }
}
