/*
 * Click handler that calls returnToMainMenu on the NumbersMenu it was built with; the clicked view
 * is not used.
 */
package com.dorrevio.android.jasensei.modules.numbers;

import android.view.View;

/**
 * Goes back to the main menu.
 */
public class MainMenuButtonListener implements View.OnClickListener {
    private final NumbersMenu activity;

    public MainMenuButtonListener(NumbersMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.returnToMainMenu();
    }
}
