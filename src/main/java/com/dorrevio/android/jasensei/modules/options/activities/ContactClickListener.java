/*
 * Builds a mailto SENDTO intent for the support address read from string resources, so only mail
 * apps can handle it. It then wraps the intent in a chooser titled by another string resource.
 */
package com.dorrevio.android.jasensei.modules.options.activities;

import android.content.Intent;
import android.net.Uri;

import com.dorrevio.android.jasensei.R;

import android.view.View;

/**
 * Contact button of the options: opens a mail to the support address.
 */
public class ContactClickListener implements View.OnClickListener {

    private final OptionsMenu menu;

    public ContactClickListener(OptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", menu.getString(R.string.options_contact_email), null));
        // createChooser shows the app picker on each tap instead of going straight to a remembered
        // default app.
        menu.startActivity(Intent.createChooser(email, menu.getString(R.string.options_contact)));
    }
}
