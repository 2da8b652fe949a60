/*
 * Starts the kana module's install screen from KanaMenu. The menu is not finished, so backing out
 * of the install screen returns to it.
 */
package com.dorrevio.android.jasensei.modules.kana;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.kana.installation.activities.Install;

/**
 * Opens the install screen of the kana module.
 */
public class ActivationClickListener implements View.OnClickListener {
    private final KanaMenu activity;

    public ActivationClickListener(KanaMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Install.class);
        activity.startActivity(intent);
    }
}
