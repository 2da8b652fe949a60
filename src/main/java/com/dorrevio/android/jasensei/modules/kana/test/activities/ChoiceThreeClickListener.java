/*
 * Passes zero-based position 2 to ChoiceOneClickListener.answer, where taps with no session or on
 * an answered question do nothing.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Answers with the third choice.
 */
class ChoiceThreeClickListener implements View.OnClickListener {
    private final Test test;

    ChoiceThreeClickListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        ChoiceOneClickListener.answer(test, 2);
    }
}
