package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.view.View;

/** Closes the options panel and shows the list with the chosen display options. */
class ApplyClickListener implements View.OnClickListener {
    private final Learning learning;

    ApplyClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        learning.optionsLayout.setVisibility(View.GONE);
        learning.refreshList();
    }
}
