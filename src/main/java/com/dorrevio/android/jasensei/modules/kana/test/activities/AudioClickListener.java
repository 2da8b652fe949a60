/*
 * Click handler bound to one test screen; it calls that test's playQuestionSound and ignores which
 * view was clicked.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Plays the sound of the question again.
 */
class AudioClickListener implements View.OnClickListener {
    private final Test test;

    AudioClickListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.playQuestionSound();
    }
}
