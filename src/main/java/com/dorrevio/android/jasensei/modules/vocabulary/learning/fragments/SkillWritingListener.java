package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "skill" set to 1; stored at once, applied by the apply button. */
class SkillWritingListener implements View.OnClickListener {
    private final LearningFragment fragment;

    SkillWritingListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.prefs.edit().putInt("learning_display_skill", 1).apply();
        ((RadioButton) fragment.getView().findViewById(R.id.display_skill_recognition)).setChecked(false);
    }
}
