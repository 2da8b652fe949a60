package com.dorrevio.android.jasensei.modules.dorbeno.communication.activities;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;

import com.dorrevio.android.jasensei.modules.dorbeno.communication.adapters.PhraseCursorAdapter;

/**
 * Refreshes the phrase list of Searching as the search text changes: an empty text shows all
 * phrases again, any other text shows the phrases whose meaning contains it.
 */
public class SearchTextWatcher implements TextWatcher {
    private final Searching activity;

    public SearchTextWatcher(Searching activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.database == null || !(activity.getListAdapter() instanceof PhraseCursorAdapter)) {
            return;
        }
        String text = s.toString().trim();
        if (text.length() == 0) {
            activity.refreshList();
        } else {
            // changeCursor closes the cursor shown before
            Cursor cursor = activity.database.searchPhrases(text);
            ((PhraseCursorAdapter) activity.getListAdapter()).changeCursor(cursor);
        }
    }
}
