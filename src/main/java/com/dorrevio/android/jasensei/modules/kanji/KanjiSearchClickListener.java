package com.dorrevio.android.jasensei.modules.kanji;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.LearningValneRenActivity;

/**
 * Opens the kanji list in search mode, where kanji are searched by strokes, radical, level or meaning.
 */
public class KanjiSearchClickListener implements View.OnClickListener {
    private final KanjiMenu activity;

    public KanjiSearchClickListener(KanjiMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("args_force_search_mode", true);
        intent.setClass(activity, LearningValneRenActivity.class);
        activity.startActivity(intent);
    }
}
