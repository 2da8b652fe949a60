package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.view.View;

/** Answers the multiple choice question with the choice at the given position. */
class ChoiceListener implements View.OnClickListener {
    private final Test test;
    private final int position;

    ChoiceListener(Test test, int position) {
        this.test = test;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AnswerHelper.answer(test, Integer.valueOf(position));
    }
}
