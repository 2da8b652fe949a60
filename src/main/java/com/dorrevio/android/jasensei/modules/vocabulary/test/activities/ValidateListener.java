package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Scores the character drawn and keeps its picture in the gallery. A passed character moves to
 * the next one, and the last one answers the question right; for a failed one the faults are
 * told, and the user may erase and draw again or disagree.
 */
class ValidateListener implements View.OnClickListener {
    private final Test test;

    ValidateListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        if (test.testController == null || test.testController.getSession().getCurrentQuestion().isAnswered()) {
            return;
        }
        if (test.drawingView.getWidth() > 0 && test.drawingView.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(test.drawingView.getWidth(), test.drawingView.getHeight(), Bitmap.Config.ARGB_8888);
            test.drawingView.draw(new Canvas(bitmap));
            Test.addDrawnBitmap(test, bitmap);
        }
        if (Test.validateDrawing(test)) {
            characterPassed(test);
        }
    }

    /** Moves to the next character, or answers the question right after the last one. */
    static void characterPassed(Test test) {
        if (test.strokeIndex + 1 < test.strokeCount) {
            Test.nextStroke(test);
        } else {
            AnswerHelper.answer(test, Boolean.TRUE);
        }
    }
}
