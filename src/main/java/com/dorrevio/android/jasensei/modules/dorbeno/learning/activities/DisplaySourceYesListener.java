package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/**
 * Checks Yes and unchecks No for the display of the phrase in the user's language. Nothing is saved until the apply button is pressed.
 */
public class DisplaySourceYesListener implements View.OnClickListener {
    private final Learning activity;

    public DisplaySourceYesListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((RadioButton) activity.findViewById(R.id.display_source_no)).setChecked(false);
        ((RadioButton) activity.findViewById(R.id.display_source_yes)).setChecked(true);
    }
}
