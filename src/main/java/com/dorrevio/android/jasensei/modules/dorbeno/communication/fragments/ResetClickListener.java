package com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments;

import android.view.View;

/**
 * Clears the search text of SearchingFragment; its text watcher then shows all phrases again.
 */
public class ResetClickListener implements View.OnClickListener {
    private final SearchingFragment fragment;

    public ResetClickListener(SearchingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.searchText.setText("");
    }
}
