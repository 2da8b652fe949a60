/*
 * Flips the fragment's favourites flag, then opens a fresh cursor for the new mode and hands it to
 * the adapter. The previous cursor of that same mode is closed first, and its field is set to the
 * new cursor. The cursor of the other mode stays in its field untouched.
 */
package com.dorrevio.android.jasensei.modules.particles.learning.fragments;

import android.database.Cursor;
import android.view.View;

import com.dorrevio.android.jasensei.R;

import app.display.IconTintHelper;

/**
 * Switches LearningFragment's list between all particles and the favourite ones; the button is
 * yellow while the favourites are shown.
 */
public class FavoriteClickListener implements View.OnClickListener {
    private final LearningFragment fragment;

    public FavoriteClickListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Flipped first so the branch below follows the mode being switched to; a tap while
        // showing all particles enters the favourites branch.
        fragment.showingFavorites = !fragment.showingFavorites;
        Cursor cursor;
        if (fragment.showingFavorites) {
            if (fragment.favoritesCursor != null) {
                fragment.favoritesCursor.close();
            }
            cursor = fragment.database.findFavorites();
            fragment.favoritesCursor = cursor;
            IconTintHelper.tintImageView(fragment.getActivity(), fragment.favoritesButton, R.color.ja_yellow);
        } else {
            if (fragment.particlesCursor != null) {
                fragment.particlesCursor.close();
            }
            cursor = fragment.database.findAllSorted();
            fragment.particlesCursor = cursor;
            IconTintHelper.tintImageView(fragment.getActivity(), fragment.favoritesButton, R.color.ja_white);
        }
        fragment.adapter.swapCursor(cursor);
    }
}
