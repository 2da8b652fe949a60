package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "kana" set to 0; stored at once, applied by the apply button. */
class KanaNoListener implements View.OnClickListener {
    private final LearningFragment fragment;

    KanaNoListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.prefs.edit().putInt("learning_display_kana", 0).apply();
        ((RadioButton) fragment.getView().findViewById(R.id.display_kana_yes)).setChecked(false);
    }
}
