/*
 * Passes zero-based position 4 to the shared ChoiceOneClickListener.answer, which drops the tap if
 * the question is already answered.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Answers with the fifth choice.
 */
class ChoiceFiveClickListener implements View.OnClickListener {
    private final Test test;

    ChoiceFiveClickListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        ChoiceOneClickListener.answer(test, 4);
    }
}
