/*
 * On each click, plays the audio of the quiz's current question through FavoriteRow, using the
 * Test activity as the context.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;

import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;

/**
 * Plays the audio of the phrase asked.
 */
class AudioListener implements View.OnClickListener {
    private final Test test;

    AudioListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View view) {
        // The current question is looked up at click time, so the sound belongs to whichever
        // question is on screen when the user taps.
        FavoriteRow.playAudio(test, test.quizSession.getQuiz().currentQuestion().getPhraseId().longValue());
    }
}
