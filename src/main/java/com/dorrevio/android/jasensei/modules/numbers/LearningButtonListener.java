/*
 * Click handler that starts the Learning activity, with the NumbersMenu it was built with as the
 * launching context.
 */
package com.dorrevio.android.jasensei.modules.numbers;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.numbers.learning.activities.Learning;

/**
 * Opens the numbers learning screen.
 */
public class LearningButtonListener implements View.OnClickListener {
    private final NumbersMenu activity;

    public LearningButtonListener(NumbersMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the target class is set on this intent; no extras are passed to Learning.
        Intent intent = new Intent();
        intent.setClass(activity, Learning.class);
        activity.startActivity(intent);
    }
}
