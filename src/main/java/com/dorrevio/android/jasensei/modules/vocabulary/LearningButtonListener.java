/*
 * A click listener bound to the VocabularyMenu it is built with. Each click starts
 * LearningActivity through an explicit intent, so the learning screen opens above the menu.
 */
package com.dorrevio.android.jasensei.modules.vocabulary;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity;

/**
 * Opens the vocabulary learning screen.
 */
public class LearningButtonListener implements View.OnClickListener {
    /**
     * The menu serves both as the Context for the explicit intent and as the activity that starts
     * it.
     */
    private final VocabularyMenu activity;

    public LearningButtonListener(VocabularyMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, LearningActivity.class);
        activity.startActivity(intent);
    }
}
