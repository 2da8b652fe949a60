package com.dorrevio.android.jasensei.modules.options.activities;

import android.content.Intent;
import android.view.View;

/**
 * Text to speech button of the options: opens the text to speech setup.
 */
public class TextToSpeechClickListener implements View.OnClickListener {

    private final OptionsMenu menu;

    public TextToSpeechClickListener(OptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(menu, TextToSpeechSetup.class);
        menu.startActivity(intent);
    }
}
