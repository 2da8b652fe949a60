/*
 * On a click, starts LearningValneRenActivity from the held Learning instance with the boolean
 * extra args_force_search_mode set to true.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens the kanji search (the kanji list in search mode).
 */
class SearchClickListener implements View.OnClickListener {
    /**
     * Serves both as the Intent's context and as the object that starts the activity.
     */
    private final Learning learning;

    SearchClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(learning, LearningValneRenActivity.class);
        intent.putExtra("args_force_search_mode", true);
        learning.startActivity(intent);
    }
}
