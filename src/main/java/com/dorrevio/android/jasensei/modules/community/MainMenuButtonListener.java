package com.dorrevio.android.jasensei.modules.community;

import android.view.View;

/**
 * Main menu button of the community menu: goes back to the main menu.
 */
public class MainMenuButtonListener implements View.OnClickListener {

    private final CommunityMenu activity;

    public MainMenuButtonListener(CommunityMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.returnToMainMenu();
    }
}
