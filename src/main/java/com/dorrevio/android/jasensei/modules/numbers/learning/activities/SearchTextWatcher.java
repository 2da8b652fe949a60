/*
 * Text watcher that refreshes the numbers list after each edit. An empty field reloads the group,
 * and any other text is searched in the activity's database.
 */
package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;

import com.dorrevio.android.jasensei.modules.numbers.learning.adapters.NumbersLearningAdapter;

/**
 * Lists the numbers matching the typed value or romaji; an empty field lists the selected group again.
 */
public class SearchTextWatcher implements TextWatcher {
    private final Learning activity;

    public SearchTextWatcher(Learning activity) {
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
        // Trimming makes a field that holds only spaces count as empty.
        String search = s.toString().trim();
        if (search.isEmpty()) {
            activity.loadNumbers();
        } else if (activity.getListAdapter() instanceof NumbersLearningAdapter) {
            // The search runs only when the list uses NumbersLearningAdapter. changeCursor closes
            // the previous cursor, so a new cursor per keystroke does not leave old ones open.
            Cursor cursor = activity.database.searchNumbers(search);
            ((NumbersLearningAdapter) activity.getListAdapter()).changeCursor(cursor);
        }
    }
}
