package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "kanji": yes. Stored at once, applied to the list by the apply button. */
class DisplayKanjiYesListener implements View.OnClickListener {
    private final Learning learning;

    DisplayKanjiYesListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        learning.prefs.edit().putInt("learning_display_kanji", 1).apply();
        ((RadioButton) learning.findViewById(R.id.display_kanji_no)).setChecked(false);
    }
}
