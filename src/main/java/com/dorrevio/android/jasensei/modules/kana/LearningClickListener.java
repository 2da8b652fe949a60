/*
 * Starts LearningSelmeRenActivity from KanaMenu with an explicit intent. The menu is not finished,
 * so pressing back on the learning list returns to it.
 */
package com.dorrevio.android.jasensei.modules.kana;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.kana.learning.activities.LearningSelmeRenActivity;

/**
 * Opens the kana learning list.
 */
public class LearningClickListener implements View.OnClickListener {
    private final KanaMenu activity;

    public LearningClickListener(KanaMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, LearningSelmeRenActivity.class);
        activity.startActivity(intent);
    }
}
