package com.dorrevio.android.jasensei.modules.options.activities;

import android.content.Intent;
import android.net.Uri;

import com.dorrevio.android.jasensei.R;

import android.view.View;

/**
 * FAQ button of the options: opens the FAQ page in the browser.
 */
public class FaqClickListener implements View.OnClickListener {

    private final OptionsMenu menu;

    public FaqClickListener(OptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(menu.getString(R.string.options_faq_url))));
    }
}
