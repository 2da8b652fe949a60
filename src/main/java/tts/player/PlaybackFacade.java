/*
 * Wraps a PlaybackQueue so callers can control playback without null checks. Each method forwards
 * to the queue, and when the queue reference is null it does nothing or returns null or zero.
 */
package tts.player;

import android.media.MediaPlayer;

public class PlaybackFacade
{
    public final PlaybackQueue playback;


    public PlaybackFacade(PlaybackQueue playback) {
        this.playback = playback;
    }

    public MediaPlayer getPlayer() {
        if (playback == null) return null;
        return playback.getCurrentPlayer();
    }

    public int getQueueSize() {
        if (playback == null) return 0;
        return playback.getQueueSize();
    }

    public void release() {
        if (playback == null) return;
        playback.release();
    }

    public void seekTo(int ms) {
        if (playback == null) return;
        playback.seekTo(ms);
    }

    public void play() {
        if (playback == null) return;
        playback.play();
    }

    /**
     * This ends the current run rather than pausing it, so a later play() starts again from the
     * first queued item with its play count reset.
     */
    public void stop() {
        if (playback == null) return;
        playback.stopAll();
    }

}
