/*
 * Click handler for the audio button that plays the current question's word through ExampleWord.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.view.View;

import com.dorrevio.android.jasensei.core.words.ExampleWord;

/** Plays the recording of the word asked. */
class AudioListener implements View.OnClickListener {
    private final Test test;

    AudioListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        // A click before the test controller exists returns here instead of throwing a
        // NullPointerException on getSession.
        if (test.testController == null) {
            return;
        }
        ExampleWord.playAudio(test, test.testController.getSession().getCurrentQuestion().getWordId());
    }
}
