/*
 * Starts the kana menu activity from the main menu. No intent flags are set and the main menu is
 * not finished, so back returns to it.
 */
package com.dorrevio.android.jasensei.modules.main.activities;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.kana.KanaMenu;

/**
 * Opens the kana module menu.
 */
public class KanaButtonListener implements View.OnClickListener {
    private final MainMenu activity;

    public KanaButtonListener(MainMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, KanaMenu.class);
        activity.startActivity(intent);
    }
}
