package com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorrevio.android.jasensei.modules.dorbeno.communication.adapters.PhraseCursorAdapter;

/**
 * Refreshes the phrase list of SearchingFragment as the search text changes: an empty text shows
 * all phrases again, any other text shows the phrases whose meaning contains it.
 */
public class SearchTextWatcher implements TextWatcher {
    private final SearchingFragment fragment;

    public SearchTextWatcher(SearchingFragment fragment) {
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
        // The database is opened in onActivityCreated, before the watcher is added
        if (fragment.database == null || !(fragment.getListAdapter() instanceof PhraseCursorAdapter)) {
            return;
        }
        String text = s.toString().trim();
        if (text.length() == 0) {
            fragment.refreshAdapter();
        } else {
            // changeCursor closes the cursor shown before, pendingCursor included
            fragment.pendingCursor = fragment.database.searchPhrases(text);
            ((PhraseCursorAdapter) fragment.getListAdapter()).changeCursor(fragment.pendingCursor);
        }
    }
}
