package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/**
 * Saves the display choices of Learning (1 for Yes, 0 for No, the values read back in onCreate)
 * and hides the options panel.
 */
public class ApplyClickListener implements View.OnClickListener {
    private final Learning activity;

    public ApplyClickListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.prefs.edit()
                .putInt("learning_display_source", isChecked(R.id.display_source_yes) ? 1 : 0)
                .putInt("learning_display_romaji", isChecked(R.id.display_romaji_yes) ? 1 : 0)
                .putInt("learning_display_kanji", isChecked(R.id.display_kanji_yes) ? 1 : 0)
                .apply();

        // Hide panel
        activity.optionsLayout.setVisibility(View.GONE);
    }

    private boolean isChecked(int radioId) {
        return ((RadioButton) activity.findViewById(radioId)).isChecked();
    }
}
