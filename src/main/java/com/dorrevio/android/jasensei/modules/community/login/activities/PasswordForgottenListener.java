package com.dorrevio.android.jasensei.modules.community.login.activities;

import android.content.Intent;
import android.net.Uri;

import app.prefs.AppPreferences;

import android.view.View;

/**
 * Password forgotten button of the login form: opens the password reminder page of the site, in the app language.
 */
public class PasswordForgottenListener implements View.OnClickListener {

    private final Login activity;

    public PasswordForgottenListener(Login activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String language = AppPreferences.getLanguage(activity.getApplicationContext());
        String url = language.equals("fr") ? "https://www.learning-site.example/fr/public/login/remindpass" : "https://www.learning-site.example/en/public/login/remindpass";
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
