/*
 * Runs a romaji search on every text change and submit and stores the result as the fragment's
 * particles cursor. It swaps that cursor into the adapter and only then closes the cursor it
 * replaced.
 */
package com.dorrevio.android.jasensei.modules.particles.learning.fragments;

import android.database.Cursor;

import androidx.appcompat.widget.SearchView;

/**
 * Filters LearningFragment's list by romaji as the user types; a search shows all particles again,
 * not only the favourites.
 */
public class QueryTextListener implements SearchView.OnQueryTextListener {
    private final LearningFragment fragment;

    public QueryTextListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filter(newText);
        return true;
    }

    private void filter(String text) {
        fragment.showingFavorites = false;
        Cursor old = fragment.particlesCursor;
        fragment.particlesCursor = fragment.database.searchByRomaji(text);
        fragment.adapter.swapCursor(fragment.particlesCursor);
        // Closed after the swap so the adapter is never left holding a closed cursor. The identity
        // check keeps the cursor just installed open if the search returned the same object.
        if (old != null && old != fragment.particlesCursor) {
            old.close();
        }
    }
}
