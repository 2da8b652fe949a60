package com.dorrevio.android.jasensei.modules.options.activities;

import android.view.View;

/**
 * Language button of the options: opens the language screen.
 */
public class SelectLanguageClickListener implements View.OnClickListener {

    private final OptionsMenu menu;

    public SelectLanguageClickListener(OptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        OptionsMenu.openLanguageSetup(menu);
    }
}
