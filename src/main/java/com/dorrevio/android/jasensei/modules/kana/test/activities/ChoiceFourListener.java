/*
 * Passes zero-based position 3 to ChoiceOneClickListener.answer, the shared handler that ignores
 * taps once the current question is answered.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Answers with the fourth choice.
 */
class ChoiceFourListener implements View.OnClickListener {
    private final Test test;

    ChoiceFourListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        ChoiceOneClickListener.answer(test, 3);
    }
}
