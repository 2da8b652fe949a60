package com.dorrevio.android.jasensei.modules.main.activities;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.dorbeno.DorbenoMenu;

/**
 * Opens the dorbeno module menu.
 */
public class DorbenoButtonListener implements View.OnClickListener {
    private final MainMenu activity;

    public DorbenoButtonListener(MainMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, DorbenoMenu.class);
        activity.startActivity(intent);
    }
}
