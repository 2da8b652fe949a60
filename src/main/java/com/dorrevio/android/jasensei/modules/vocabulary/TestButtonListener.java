/*
 * A click listener bound to the VocabularyMenu it is built with. Each click starts the test Setup
 * activity through an explicit intent, so setup opens above the menu.
 */
package com.dorrevio.android.jasensei.modules.vocabulary;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.vocabulary.test.activities.Setup;

/**
 * Opens the setup of the vocabulary test.
 */
public class TestButtonListener implements View.OnClickListener {
    /**
     * The menu serves both as the Context for the explicit intent and as the activity that starts
     * it.
     */
    private final VocabularyMenu activity;

    public TestButtonListener(VocabularyMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Setup.class);
        activity.startActivity(intent);
    }
}
