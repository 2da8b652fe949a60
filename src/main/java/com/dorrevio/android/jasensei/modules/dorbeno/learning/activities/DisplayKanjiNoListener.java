package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/**
 * Checks No and unchecks Yes for the display of the kanji. Nothing is saved until the apply button is pressed.
 */
public class DisplayKanjiNoListener implements View.OnClickListener {
    private final Learning activity;

    public DisplayKanjiNoListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((RadioButton) activity.findViewById(R.id.display_kanji_yes)).setChecked(false);
        ((RadioButton) activity.findViewById(R.id.display_kanji_no)).setChecked(true);
    }
}
