/*
 * On click, starts LearningActivity with an explicit intent built from the GrammarMenu activity it
 * holds.
 */
package com.dorrevio.android.jasensei.modules.grammar;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.grammar.learning.activities.LearningActivity;

/**
 * Opens the grammar reference list.
 */
public class GrammarLearningListener implements View.OnClickListener {
    private final GrammarMenu activity;

    public GrammarLearningListener(GrammarMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The intent carries no extras and no flags, so the list screen receives no input from the
        // menu.
        Intent intent = new Intent();
        intent.setClass(activity, LearningActivity.class);
        activity.startActivity(intent);
    }
}
