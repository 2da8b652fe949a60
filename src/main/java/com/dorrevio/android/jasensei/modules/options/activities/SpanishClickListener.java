package com.dorrevio.android.jasensei.modules.options.activities;

import android.view.View;

import java.util.Locale;

/**
 * Spanish button of the language screen: saves Spanish as the app language.
 */
public class SpanishClickListener implements View.OnClickListener {

    private final LanguageSetup activity;

    public SpanishClickListener(LanguageSetup activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setDefaultLanguage(new Locale("es"));
    }
}
