package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.view.View;

/** Self validation: the user says the answer was wrong. */
class WrongButtonListener implements View.OnClickListener {
    private final Test test;

    WrongButtonListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        AnswerHelper.answer(test, Boolean.FALSE);
    }
}
