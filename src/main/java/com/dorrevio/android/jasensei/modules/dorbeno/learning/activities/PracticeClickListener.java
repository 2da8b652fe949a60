/*
 * Click handler that opens the phrases test setup from Learning, leaving Learning open beneath it.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

import android.content.Intent;
import android.view.View;

import com.dorrevio.android.jasensei.modules.dorbeno.test.activities.Setup;

/**
 * Opens the phrases test setup to practice the phrases.
 */
public class PracticeClickListener implements View.OnClickListener {
    private final Learning activity;

    public PracticeClickListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This is the test package's Setup, not the quiz subclass of the same name, so the review
        // subtitle and stats button are never added.
        Intent intent = new Intent(activity, Setup.class);
        activity.startActivity(intent);
    }
}
