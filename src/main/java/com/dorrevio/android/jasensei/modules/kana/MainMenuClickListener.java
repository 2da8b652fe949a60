/*
 * Delegates to KanaMenu.goToMainMenu, so the menu activity decides how the main menu is reached.
 */
package com.dorrevio.android.jasensei.modules.kana;

import android.view.View;

/**
 * Goes back to the main menu.
 */
public class MainMenuClickListener implements View.OnClickListener {
    private final KanaMenu activity;

    public MainMenuClickListener(KanaMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goToMainMenu();
    }
}
