package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.view.View;

/** Self validation: the user says the answer was right. */
class RightButtonListener implements View.OnClickListener {
    private final Test test;

    RightButtonListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        AnswerHelper.answer(test, Boolean.TRUE);
    }
}
