/*
 * Inflates the radicals flashcards layout and pads the window for system insets. It implements the
 * fragment's interaction listener so that the fragment it hosts can call back into it; no other
 * state is kept here.
 */
package com.dorrevio.android.jasensei.modules.radicals.flashcards.activities;

import android.os.Bundle;

import app.base.BaseActivity;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.radicals.flashcards.fragments.RadicalsFlashcardsMainFragment;

/**
 * Radicals flashcards screen: hosts RadicalsFlashcardsMainFragment, which reads the ids to show
 * from this activity's extras.
 */
public class RadicalsFlashcardsMainActivity extends BaseActivity implements RadicalsFlashcardsMainFragment.OnFragmentInteractionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radicals_flashcards_main);
        // Insets are applied to the root of the decor view, so the whole window is padded. The
        // same call with both flags true appears in the other screens of these modules.
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
    }
}
