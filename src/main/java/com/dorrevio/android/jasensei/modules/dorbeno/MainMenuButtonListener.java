/*
 * Hands each click straight to DorbenoMenu.returnToMainMenu.
 */
package com.dorrevio.android.jasensei.modules.dorbeno;

import android.view.View;

/**
 * Returns to the main menu.
 */
public class MainMenuButtonListener implements View.OnClickListener {
    private final DorbenoMenu activity;

    public MainMenuButtonListener(DorbenoMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.returnToMainMenu();
    }
}
