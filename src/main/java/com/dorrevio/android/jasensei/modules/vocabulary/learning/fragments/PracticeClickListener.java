/*
 * Click listener that starts the Setup activity with an explicit intent built from the fragment's
 * activity. No extras are put on the intent, and the activity is started through the fragment.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.content.Intent;
import android.view.View;

import com.dorrevio.android.jasensei.modules.vocabulary.test.activities.Setup;

/** Opens the vocabulary test setup to practise the words. */
class PracticeClickListener implements View.OnClickListener {
    private final LearningFragment fragment;

    PracticeClickListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), Setup.class);
        fragment.startActivity(intent);
    }
}
