/*
 * Starts the kana test Setup screen from KanaMenu with an explicit intent, leaving the menu
 * underneath so the user returns there afterwards.
 */
package com.dorrevio.android.jasensei.modules.kana;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.kana.test.activities.Setup;

/**
 * Opens the kana test setup screen.
 */
public class TestClickListener implements View.OnClickListener {
    private final KanaMenu activity;

    public TestClickListener(KanaMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Setup.class);
        activity.startActivity(intent);
    }
}
