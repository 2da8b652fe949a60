/*
 * Runs after each edit of the search field. A query left empty after trimming reloads the full
 * list through loadLessons. Any other query swaps a search cursor into the list's adapter.
 */
package com.dorrevio.android.jasensei.modules.lessons.list.activities;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;

import com.dorrevio.android.jasensei.modules.lessons.list.adapters.LessonsListAdapter;

/**
 * Filters the lessons list by the keywords typed in the search field; an empty field shows all
 * lessons again.
 */
public class SearchTextWatcher implements TextWatcher {
    private final LessonsList activity;

    public SearchTextWatcher(LessonsList activity) {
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
        // Trimming makes a field holding only spaces count as empty, so it shows all lessons.
        String search = s.toString().trim();
        if (search.isEmpty()) {
            activity.loadLessons();
        } else if (activity.getListAdapter() instanceof LessonsListAdapter) {
            // Only reached when the list holds a LessonsListAdapter; with any other adapter the
            // typed text changes nothing. changeCursor also closes the cursor it replaces.
            Cursor cursor = activity.database.searchLessons(search);
            ((LessonsListAdapter) activity.getListAdapter()).changeCursor(cursor);
        }
    }
}
