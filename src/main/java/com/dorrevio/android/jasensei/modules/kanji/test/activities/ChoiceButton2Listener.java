/*
 * Hands a tap on the second choice button to the shared answer method with position 1, since
 * positions count from zero.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;

/**
 * Answers the current question with choice 2.
 */
class ChoiceButton2Listener implements View.OnClickListener {
    private final Test test;

    ChoiceButton2Listener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        ChoiceClickListener.answer(test, 1);
    }
}
