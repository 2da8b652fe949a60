/*
 * Click listener that starts the about activity through an explicit intent, using the options
 * screen both as the context that names the target and as the activity that launches it.
 */
package com.dorrevio.android.jasensei.modules.options.activities;

import android.content.Intent;
import android.view.View;

/**
 * About button of the options: opens the about screen.
 */
public class AboutClickListener implements View.OnClickListener {

    private final OptionsMenu menu;

    public AboutClickListener(OptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(menu, AboutJaSensei.class);
        menu.startActivity(intent);
    }
}
