package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "source" set to 1; stored at once, applied by the apply button. */
class SourceYesListener implements View.OnClickListener {
    private final LearningFragment fragment;

    SourceYesListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.prefs.edit().putInt("learning_display_source", 1).apply();
        ((RadioButton) fragment.getView().findViewById(R.id.display_source_no)).setChecked(false);
    }
}
