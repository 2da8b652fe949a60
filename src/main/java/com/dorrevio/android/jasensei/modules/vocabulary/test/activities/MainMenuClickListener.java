/*
 * Click handler on the result screen that returns to the main menu activity and then finishes the
 * result screen.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.content.Intent;
import android.view.View;

import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

/** Goes back to the main menu. */
class MainMenuClickListener implements View.OnClickListener {
    private final Result result;

    MainMenuClickListener(Result result) {
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // CLEAR_TOP closes any activities above an existing main menu in the task, so going back
        // does not pile screens on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(result, MainMenuActivity.class);
        result.startActivity(intent);
        result.finish();
    }
}
