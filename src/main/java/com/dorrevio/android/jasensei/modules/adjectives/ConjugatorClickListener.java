/*
 * Click handler that starts ConjugatorActivity by an explicit intent with no extras. The menu
 * activity given to the constructor serves as both the intent's context and the activity that
 * starts it.
 */
package com.dorrevio.android.jasensei.modules.adjectives;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.adjectives.conjugator.activities.ConjugatorActivity;

/**
 * Opens the adjectives conjugator.
 */
public class ConjugatorClickListener implements View.OnClickListener {
    private final AdjectivesMenu activity;

    public ConjugatorClickListener(AdjectivesMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, ConjugatorActivity.class);
        activity.startActivity(intent);
    }
}
