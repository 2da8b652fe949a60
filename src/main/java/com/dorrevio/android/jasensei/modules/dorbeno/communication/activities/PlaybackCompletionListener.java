package com.dorrevio.android.jasensei.modules.dorbeno.communication.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * When the phrase audio of Showing ends, the volume keys go back to their default stream and the
 * player drops its data source; Showing releases the player in onDestroy.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private final Showing activity;

    public PlaybackCompletionListener(Showing activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        mp.reset();
    }
}
