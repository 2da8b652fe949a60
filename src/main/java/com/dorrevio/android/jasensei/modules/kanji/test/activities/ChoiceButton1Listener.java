/*
 * Hands a tap on the first choice button to the shared answer method with position 0, since
 * positions count from zero.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;

/**
 * Answers the current question with choice 1.
 */
class ChoiceButton1Listener implements View.OnClickListener {
    private final Test test;

    ChoiceButton1Listener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        ChoiceClickListener.answer(test, 0);
    }
}
