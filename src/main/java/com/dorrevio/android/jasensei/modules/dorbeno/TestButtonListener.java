/*
 * Builds an explicit intent for the phrases test Setup activity and starts it through the held
 * DorbenoMenu, without extras.
 */
package com.dorrevio.android.jasensei.modules.dorbeno;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.dorbeno.test.activities.Setup;

/**
 * Opens the phrases test setup screen.
 */
public class TestButtonListener implements View.OnClickListener {
    private final DorbenoMenu activity;

    public TestButtonListener(DorbenoMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Setup.class);
        activity.startActivity(intent);
    }
}
