package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "comment" set to 0; stored at once, applied by the apply button. */
class CommentNoListener implements View.OnClickListener {
    private final LearningFragment fragment;

    CommentNoListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.prefs.edit().putInt("learning_display_comment", 0).apply();
        ((RadioButton) fragment.getView().findViewById(R.id.display_comment_yes)).setChecked(false);
    }
}
