/*
 * Click handler that starts the Install activity of the numbers module, with the NumbersMenu it
 * was built with as the launching context.
 */
package com.dorrevio.android.jasensei.modules.numbers;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.numbers.installation.activities.Install;

/**
 * Opens the install screen of the numbers module.
 */
public class DownloadButtonListener implements View.OnClickListener {
    private final NumbersMenu activity;

    public DownloadButtonListener(NumbersMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The target is named by class, so the intent needs no action and carries no extras.
        intent.setClass(activity, Install.class);
        activity.startActivity(intent);
    }
}
