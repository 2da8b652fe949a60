package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;
import android.widget.BaseAdapter;

/** Closes the display options and shows the list with them (the skill changes the tracking shown, so the list is read again). */
class ApplyOptionsListener implements View.OnClickListener {
    private final LearningFragment fragment;

    ApplyOptionsListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.optionsLayout.setVisibility(View.GONE);
        if (fragment.getActivity().getIntent().getExtras() == null) {
            fragment.refreshWordList(fragment.selectedListId);
        } else if (fragment.getListAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) fragment.getListAdapter()).notifyDataSetChanged();
        }
    }
}
