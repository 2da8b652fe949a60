/*
 * Forwards each click to the static DorbenoQuizResultFragment.startTest, passing the fragment this
 * listener was built with.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.fragments;

import android.view.View;

class TestAgainClickListener implements View.OnClickListener {
    private final DorbenoQuizResultFragment fragment;

    TestAgainClickListener(DorbenoQuizResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DorbenoQuizResultFragment.startTest(fragment);
    }
}
