package com.dorrevio.android.jasensei.modules.options.activities;

import android.view.View;

import java.util.Locale;

/**
 * English button of the language screen: saves English as the app language.
 */
public class EnglishClickListener implements View.OnClickListener {

    private final LanguageSetup activity;

    public EnglishClickListener(LanguageSetup activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setDefaultLanguage(Locale.ENGLISH);
    }
}
