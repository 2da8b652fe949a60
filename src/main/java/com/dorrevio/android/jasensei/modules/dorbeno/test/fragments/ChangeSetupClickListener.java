/*
 * Forwards each click to the static DorbenoQuizResultFragment.startSetup, passing the fragment
 * this listener was built with.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.fragments;

import android.view.View;

class ChangeSetupClickListener implements View.OnClickListener {
    private final DorbenoQuizResultFragment fragment;

    ChangeSetupClickListener(DorbenoQuizResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DorbenoQuizResultFragment.startSetup(fragment);
    }
}
