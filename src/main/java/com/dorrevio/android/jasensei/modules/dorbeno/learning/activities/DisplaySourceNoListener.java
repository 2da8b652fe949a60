package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/**
 * Checks No and unchecks Yes for the display of the phrase in the user's language. Nothing is saved until the apply button is pressed.
 */
public class DisplaySourceNoListener implements View.OnClickListener {
    private final Learning activity;

    public DisplaySourceNoListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((RadioButton) activity.findViewById(R.id.display_source_yes)).setChecked(false);
        ((RadioButton) activity.findViewById(R.id.display_source_no)).setChecked(true);
    }
}
