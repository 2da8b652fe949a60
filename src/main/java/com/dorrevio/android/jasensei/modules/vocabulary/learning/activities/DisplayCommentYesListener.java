package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.view.View;
import android.widget.RadioButton;

import com.dorrevio.android.jasensei.R;

/** Display option "comment": yes. Stored at once, applied to the list by the apply button. */
class DisplayCommentYesListener implements View.OnClickListener {
    private final Learning learning;

    DisplayCommentYesListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        learning.prefs.edit().putInt("learning_display_comment", 1).apply();
        ((RadioButton) learning.findViewById(R.id.display_comment_no)).setChecked(false);
    }
}
