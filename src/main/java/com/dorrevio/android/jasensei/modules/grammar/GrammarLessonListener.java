/*
 * On click, starts the Explanation activity with an explicit intent built from the GrammarMenu
 * activity it holds.
 */
package com.dorrevio.android.jasensei.modules.grammar;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.grammar.explanation.activities.Explanation;

/**
 * Opens the grammar explanations.
 */
public class GrammarLessonListener implements View.OnClickListener {
    private final GrammarMenu activity;

    public GrammarLessonListener(GrammarMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The intent carries no extras and no flags, so Explanation starts from its saved or first
        // step.
        Intent intent = new Intent();
        intent.setClass(activity, Explanation.class);
        activity.startActivity(intent);
    }
}
