package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.media.MediaPlayer;

/**
 * Releases the player of a kana sound once it has played.
 */
class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    private final Learning learning;

    SoundCompletionListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
