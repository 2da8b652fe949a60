/*
 * Click handler on the Result screen that leaves for the main menu instead of going back through
 * the test screens.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.content.Intent;
import android.view.View;

import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

/**
 * Goes back to the main menu, closing the screens above it.
 */
class MainMenuListener implements View.OnClickListener {
    private final Result result;

    MainMenuListener(Result result) {
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // CLEAR_TOP closes the activities above an existing main menu instead of stacking a second
        // menu on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(result, MainMenuActivity.class);
        result.startActivity(intent);
        result.finish();
    }
}
