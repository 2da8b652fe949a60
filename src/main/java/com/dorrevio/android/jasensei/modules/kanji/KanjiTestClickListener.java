/*
 * Click handler that starts the kanji test setup activity from the kanji menu through an explicit
 * intent with no extras. It uses startActivity, so no result comes back to the menu.
 */
package com.dorrevio.android.jasensei.modules.kanji;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.kanji.test.activities.Setup;

/**
 * Opens the setup of the kanji test.
 */
public class KanjiTestClickListener implements View.OnClickListener {
    private final KanjiMenu activity;

    public KanjiTestClickListener(KanjiMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Setup.class);
        activity.startActivity(intent);
    }
}
