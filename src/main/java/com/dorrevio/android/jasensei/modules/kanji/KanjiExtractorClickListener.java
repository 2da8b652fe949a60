/*
 * Click handler for the kanji menu that starts the Extractor activity on top of the menu.
 */
package com.dorrevio.android.jasensei.modules.kanji;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.Extractor;

/**
 * Opens the kanji extractor.
 */
public class KanjiExtractorClickListener implements View.OnClickListener {
    private final KanjiMenu activity;

    public KanjiExtractorClickListener(KanjiMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Extractor.class);
        // The menu is not finished here, so pressing back on Extractor returns to it.
        activity.startActivity(intent);
    }
}
