/*
 * Passes zero-based position 1 to ChoiceOneClickListener.answer, which stops the timer, records
 * the choice and marks the answers.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Answers with the second choice.
 */
class ChoiceTwoClickListener implements View.OnClickListener {
    private final Test test;

    ChoiceTwoClickListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        ChoiceOneClickListener.answer(test, 1);
    }
}
