package com.dorrevio.android.jasensei.modules.options.activities;

import android.view.View;

import java.util.Locale;

/**
 * French button of the language screen: saves French as the app language.
 */
public class FrenchClickListener implements View.OnClickListener {

    private final LanguageSetup activity;

    public FrenchClickListener(LanguageSetup activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setDefaultLanguage(Locale.FRENCH);
    }
}
