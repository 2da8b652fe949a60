/*
 * Forwards each click to the static DorbenoQuizResultFragment.startMainMenu, passing the fragment
 * this listener was built with.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.fragments;

import android.view.View;

class MainMenuClickListener implements View.OnClickListener {
    private final DorbenoQuizResultFragment fragment;

    MainMenuClickListener(DorbenoQuizResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DorbenoQuizResultFragment.startMainMenu(fragment);
    }
}
