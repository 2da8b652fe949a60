package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.content.DialogInterface;

/**
 * "Stop" in the stop dialog: answers already given are saved and shown, else the quiz closes.
 */
class ConfirmAbortListener implements DialogInterface.OnClickListener {
    private final Test test;

    ConfirmAbortListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        test.stopTimer();
        if (test.quizSession.getQuiz().getAnsweredQuestions().size() > 0) {
            if (!test.finishing && test.markFinishing()) {
                new ResultsTask(test, test.quizSession.getQuiz(), test.source, test.destination, test.answeringMode, test.difficulty, test).execute();
            }
        } else {
            test.finish();
        }
    }
}
