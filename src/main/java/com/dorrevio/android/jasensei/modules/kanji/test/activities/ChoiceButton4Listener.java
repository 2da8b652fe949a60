/*
 * Hands a tap on the fourth choice button to the shared answer method with position 3, since
 * positions count from zero.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;

/**
 * Answers the current question with choice 4.
 */
class ChoiceButton4Listener implements View.OnClickListener {
    private final Test test;

    ChoiceButton4Listener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        ChoiceClickListener.answer(test, 3);
    }
}
