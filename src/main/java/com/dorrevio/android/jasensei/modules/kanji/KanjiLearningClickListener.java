/*
 * Click handler for the kanji menu that starts the Learning activity on top of the menu.
 */
package com.dorrevio.android.jasensei.modules.kanji;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.Learning;

/**
 * Opens the kanji learning screen.
 */
public class KanjiLearningClickListener implements View.OnClickListener {
    private final KanjiMenu activity;

    public KanjiLearningClickListener(KanjiMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Learning.class);
        // The menu is not finished here, so pressing back on Learning returns to it.
        activity.startActivity(intent);
    }
}
