package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "source" set to 0; stored at once, applied by the apply button. */
class SourceNoListener implements View.OnClickListener {
    private final LearningFragment fragment;

    SourceNoListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.prefs.edit().putInt("learning_display_source", 0).apply();
        ((RadioButton) fragment.getView().findViewById(R.id.display_source_yes)).setChecked(false);
    }
}
