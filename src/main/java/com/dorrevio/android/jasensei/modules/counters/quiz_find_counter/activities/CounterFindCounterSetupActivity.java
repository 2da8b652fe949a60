/*
 * Hosts the setup screen for the find-the-counter quiz by setting its layout and applying window
 * insets. It implements the setup fragment's listener with an empty callback. The background image
 * is set and released only when the screen_is_large resource is true.
 */
package com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.activities;

import android.net.Uri;
import android.os.Bundle;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.fragments.CounterFindCounterSetupFragment;

import app.base.BaseActivity;

public class CounterFindCounterSetupActivity extends BaseActivity implements CounterFindCounterSetupFragment.FragmentInteractionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counters_quiz_find_counter_setup);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
    }

    /**
     * Required by the listener interface; it takes no action here.
     */
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onStart() {
        super.onStart();
        //set big background if applicable
        if (getResources().getBoolean(R.bool.screen_is_large)) {
            JaSenseiApplication.setBackgroundImage(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same resource check as onStart, so a release happens only where a set was made.
        if (getResources().getBoolean(R.bool.screen_is_large)) {
            JaSenseiApplication.releaseBackgroundImage(this);
        }
    }
}
