package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "kana" set to 1; stored at once, applied by the apply button. */
class KanaYesListener implements View.OnClickListener {
    private final LearningFragment fragment;

    KanaYesListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.prefs.edit().putInt("learning_display_kana", 1).apply();
        ((RadioButton) fragment.getView().findViewById(R.id.display_kana_no)).setChecked(false);
    }
}
