package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "source": yes. Stored at once, applied to the list by the apply button. */
class DisplaySourceYesListener implements View.OnClickListener {
    private final Learning learning;

    DisplaySourceYesListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        learning.prefs.edit().putInt("learning_display_source", 1).apply();
        ((RadioButton) learning.findViewById(R.id.display_source_no)).setChecked(false);
    }
}
