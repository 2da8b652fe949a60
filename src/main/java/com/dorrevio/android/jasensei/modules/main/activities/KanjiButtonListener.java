/*
 * Starts the kanji menu activity from the main menu. No intent flags are set and the main menu is
 * not finished, so back returns to it.
 */
package com.dorrevio.android.jasensei.modules.main.activities;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.kanji.KanjiMenu;

/**
 * Opens the kanji module menu.
 */
public class KanjiButtonListener implements View.OnClickListener {
    private final MainMenu activity;

    public KanjiButtonListener(MainMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, KanjiMenu.class);
        activity.startActivity(intent);
    }
}
