package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;

import com.dorrevio.android.jasensei.JaSenseiApplication;

/** Opens the list selector; the chosen list comes back through onListSelected. */
class ThemesClickListener implements View.OnClickListener {
    private final LearningFragment fragment;

    ThemesClickListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        JaSenseiApplication.showDialogFragment(fragment.getActivity(), fragment.listManagerDialog, false);
    }
}
