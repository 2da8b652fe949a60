package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "comment" set to 1; stored at once, applied by the apply button. */
class CommentYesListener implements View.OnClickListener {
    private final LearningFragment fragment;

    CommentYesListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.prefs.edit().putInt("learning_display_comment", 1).apply();
        ((RadioButton) fragment.getView().findViewById(R.id.display_comment_no)).setChecked(false);
    }
}
