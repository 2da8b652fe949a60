/*
 * Click handler for the kanji menu that starts the Install activity on top of the menu.
 */
package com.dorrevio.android.jasensei.modules.kanji;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.kanji.installation.activities.Install;

/**
 * Opens the install screen of the kanji module.
 */
public class KanjiActivationClickListener implements View.OnClickListener {
    private final KanjiMenu activity;

    public KanjiActivationClickListener(KanjiMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Install.class);
        // The menu is not finished here, so pressing back on Install returns to it.
        activity.startActivity(intent);
    }
}
