package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "skill" set to 0; stored at once, applied by the apply button. */
class SkillRecognitionListener implements View.OnClickListener {
    private final LearningFragment fragment;

    SkillRecognitionListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.prefs.edit().putInt("learning_display_skill", 0).apply();
        ((RadioButton) fragment.getView().findViewById(R.id.display_skill_writing)).setChecked(false);
    }
}
