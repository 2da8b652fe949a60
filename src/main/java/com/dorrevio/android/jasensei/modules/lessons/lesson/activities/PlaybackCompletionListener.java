package com.dorrevio.android.jasensei.modules.lessons.lesson.activities;

import android.media.MediaPlayer;

/**
 * Frees the player of a lesson audio file once it has played to its end; each playAudio call makes
 * its own player.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private final LessonJavascriptInterface jsInterface;

    public PlaybackCompletionListener(LessonJavascriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
