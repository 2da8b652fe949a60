package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.view.View;

/** The user disagrees with the scoring of the character: it counts as passed. */
class DisagreeListener implements View.OnClickListener {
    private final Test test;

    DisagreeListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        if (test.testController == null || test.testController.getSession().getCurrentQuestion().isAnswered()) {
            return;
        }
        Test.cancelTimer(test);
        ValidateListener.characterPassed(test);
    }
}
