package com.dorrevio.android.jasensei.modules.dorbeno.learning.fragments;

import android.view.View;

/**
 * Implemented by the activity hosting LearningFragment: the phrase row buttons call these
 * handlers with the phrase id (Long) in the view tag, and the practice button calls
 * onLearningPractice.
 */
public interface LearningListener {

    void kanjiInfoHandler(View view);

    void listenToSpeech(View view);

    void playAudioHandler(View view);

    void setFavoriteHandler(View view);

    void startAudioPlayingHandler(View view);

    void startAudioRecordingHandler(View view);

    void onLearningPractice();
}
