/*
 * Plays a list of queued utterances one after another, each through a MediaPlayer or a
 * TextToSpeech engine. play() resets all asynchronous state, bumps the generation counter and
 * starts the first item. Completion callbacks then post playFromQueue to a main-looper handler:
 * onCompletion for media, the shared UtteranceProgressListener for speech. playFromQueue repeats
 * the current item, advances the index, or schedules the host's finish callback. Each posted
 * runnable captures the generation when it is posted and drops itself if the value has changed, so
 * stopAll or a new play() cancels callbacks already in flight. The current MediaPlayer is shared
 * state guarded by playerLock.
 */
package tts.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import app.content.TempFileCache;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

/**
 * Non-looping playback queue.
 *
 * Key points:
 * - Uses a generation token so stale callbacks from cancelled audio can't advance the queue.
 * - Supports MediaPlayer utterances and Android native TTS utterances.
 */
public class PlaybackQueue implements MediaPlayer.OnCompletionListener
{
    /**
     * The host supplies the Activity used to start media items and receives onPlaybackFinished
     * when a run ends through scheduleFinish.
     */
    public interface PlaybackHost
    {
        Activity getActivity();
        void onPlaybackFinished();
    }

    /**
     * Rewound to 0 by play() and moved forward only by advanceIndex, which never moves it past the
     * last element.
     */
    public int index = 0;

    // 0 idle, 1 active, 2 finished
    public volatile int state = 0;

    public final LinkedList<Utterance> queue;
    /**
     * Set to null by release(). The scheduling methods treat a null host as the end of playback
     * and mark the state finished without notifying anyone.
     */
    public PlaybackHost host;

    /**
     * Bound to the main looper, so queue advancement, delayed starts and the finish callback all
     * run on the UI thread, whichever thread delivered the completion.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final UtteranceProgressListener utteranceListener;
    /**
     * Holds every non-null TextToSpeech passed to enqueueSpeech, so stopAll and play() can stop
     * each engine. The set keeps each engine once, however many utterances share it.
     */
    public final Set engines = new HashSet();

    // Invalidates any in-flight/queued callbacks.
    public int generation = 0;


    /**
     * Every read and write of currentPlayer happens while holding this lock.
     */
    public final Object playerLock = new Object();

    /**
     * Set by attachPlayer and cleared by clearPlayer or releaseCurrentPlayer.
     */
    public MediaPlayer currentPlayer = null;



    // Generation of the run that is allowed to attach a player.
    public volatile int activeGeneration = 0;


    /**
     * The queue starts idle with an empty list. The one listener created here is passed to every
     * speech utterance.
     */
    public PlaybackQueue(PlaybackHost host)
    {
        this.host = host;
        this.queue = new LinkedList<>();
        index = 0;
        state = 0;
        utteranceListener = createListener();
    }


    public void seekTo(int positionMs)
    {
        // Only an attached MediaPlayer can seek, so this does nothing during speech or a delay
        // gap. Negative positions are clamped, so -500 becomes 0.
        MediaPlayer player = getCurrentPlayer();
        if (player == null) return;

        try
        {
            player.seekTo(Math.max(0, positionMs));
        }
        catch (IllegalStateException ignored)
        {
            // Player is in a bad state; ignore.
        }
    }
    /**
     * Accepts a player only while a run is active and activeGeneration still equals generation, so
     * a player started by a run that was later stopped or restarted is not stored. A different
     * player already attached is released before it is replaced. Attaching the same instance again
     * changes nothing.
     */
    public void attachPlayer(final MediaPlayer player)
    {
        // Only attach if we are still playing the same queue run
        if (state != 1) return;
        if (activeGeneration != generation) return;

        synchronized (playerLock)
        {
            // If something is already attached, release it safely
            if (currentPlayer != null && currentPlayer != player)
            {
                releasePlayer(currentPlayer);
            }

            currentPlayer = player;

        }
    }


    public MediaPlayer getCurrentPlayer()
    {
        synchronized (playerLock)
        {
            return currentPlayer;
        }
    }

    public int getQueueSize()
    {
        return queue.size();
    }

    /**
     * engine selects the branch that Utterance.play takes for this item.
     */
    public void enqueueMedia(int engine, long startPosition, int delayMs, int repeatCount, float playbackRate)
    {
        queue.add(new Utterance(engine, startPosition, delayMs, repeatCount, playbackRate));
    }

    /**
     * A speech item is queued even when tts is null. When played, that item reports done without
     * speaking.
     */
    public void enqueueSpeech(TextToSpeech tts, String text, Locale locale, int delayMs, int repeatCount, float playbackRate)
    {
        queue.add(new Utterance(tts, text, locale, delayMs, repeatCount, playbackRate));
        if (tts != null) engines.add(tts);



    }

    /**
     * Clears the field only if it still holds the given player, so a late completion from an older
     * player cannot drop a newer one.
     */
    public final void clearPlayer(MediaPlayer player)
    {
        synchronized (playerLock)
        {
            if (currentPlayer == player) currentPlayer = null;
        }
    }

    /**
     * Utterance also calls this directly with null when it cannot start an item; releasePlayer and
     * clearPlayer both ignore null. The next step is posted instead of called inline. It then runs
     * on the main looper after this callback returns, and the captured generation drops it if
     * stopAll or play() ran in between.
     */
    @Override
    public void onCompletion(MediaPlayer player)
    {
        releasePlayer(player);
        clearPlayer(player);

        // Temp-file cleanup runs on every completion, before the state check, so it also runs
        // after a stop.
        runActivityTask();


        if (state != 1) return;

        final int completedGen = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (completedGen != generation) return;
                playFromQueue();
            }
        });
    }

    /**
     * Out-of-range indices, including any index into an empty queue, return null instead of
     * throwing.
     */
    public Utterance getUtteranceAt(int i)
    {
        if (i < 0 || i >= queue.size()) return null;
        return queue.get(i);
    }

    public Utterance getCurrentUtterance()
    {
        return getUtteranceAt(index);
    }

    // Cancels whatever is currently speaking/playing and invalidates any completion callbacks.
    public void stopAll()
    {
        // With state 2, playFromQueue, attachPlayer and both speech callbacks return early.
        state = 2;
        generation++; // invalidate all in-flight callbacks immediately

        // Removing every pending message drops queued replays and finish runnables, so
        // onPlaybackFinished is not called after a stop.
        handler.removeCallbacksAndMessages(null);

        for (Object o : engines)
        {
            TextToSpeech tts = (TextToSpeech) o;
            if (tts == null) continue;
            try { tts.stop(); } catch (Throwable ignored) {}
        }

        // Stop MediaPlayer (if available)
        releaseCurrentPlayer();
    }

    /**
     * Takes the player and nulls the field under the lock, then releases it outside the lock, so
     * the lock is never held during MediaPlayer calls.
     */
    public final void releaseCurrentPlayer()
    {
        MediaPlayer toRelease;
        synchronized (playerLock)
        {
            toRelease = currentPlayer;
            currentPlayer = null;
        }

        releasePlayer(toRelease);
    }


    /**
     * Called after each item ends. With an empty queue or an invalid index it schedules the
     * finish. Once the current item's play count exceeds getRepeatCount(), it moves to the next
     * item, or schedules the finish if this was the last item. Otherwise the same item plays
     * again. For example, when getRepeatCount() returns 0, the first play leaves the count at 1,
     * which is greater, so the queue advances.
     */
    public final void playFromQueue()
    {
        // Safety: if not active, do nothing.
        if (state != 1) return;

        if (queue.isEmpty())
        {
            scheduleFinish(0);
            return;
        }

        Utterance u = getCurrentUtterance();
        if (u == null)
        {
            scheduleFinish(0);
            return;
        }

        int delay = Math.max(0, u.getDelayMs());

        if (u.getPlayCount() > u.getRepeatCount())
        {
            Utterance next = advanceIndex();
            if (next == null)
            {
                scheduleFinish(delay);
                return;
            }
        }

        // scheduleUtterance reads the item at index when it fires, so this plays either the newly
        // advanced item or the same item again.
        scheduleUtterance(delay);
    }

    /**
     * onDone and onError both advance the queue, so a failed utterance does not stall the run.
     * These callbacks can arrive off the main thread, so the step is handed to the main handler
     * with the generation captured first.
     */
    public final UtteranceProgressListener createListener()
    {
        return new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId)
            {
                Log.d("TEST", "onStart TTS");
            }

            @Override
            public void onDone(String utteranceId)
            {
                // The state check stops advancement after stopAll. The generation check inside the
                // runnable covers a stop or restart that happens after posting.
                if (state != 1) return;
                final int done = generation;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done != generation) return;
                        playFromQueue();
                    }
                });
            }

            @Override
            public void onError(String utteranceId)
            {
                Log.d("TEST", "onError TTS");
                if (state != 1) return;
                final int err = generation;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (err != generation) return;
                        playFromQueue();
                    }
                });
            }
        };
    }

    /**
     * Always leaves index at 0. Returns the first item, or null for an empty queue.
     */
    public Utterance rewindIndex()
    {
        if (queue.isEmpty())
        {
            index = 0;
            return null;
        }
        index = 0;
        return getCurrentUtterance();
    }

    /**
     * At the last item, index stays unchanged and null is returned, which playFromQueue treats as
     * the end of the run.
     */
    public Utterance advanceIndex()
    {
        int nextIndex = index + 1;
        if (nextIndex < queue.size())
        {
            index = nextIndex;
            return getCurrentUtterance();
        }
        return null;
    }

    /**
     * Needs a host and a non-empty queue; otherwise the call does nothing and the host is never
     * notified. Engines are stopped, generation bumped and the handler cleared before the player
     * is released, so no callback from the previous run can act on this one. Play counts are then
     * reset and the index rewound.
     */
    public void play()
    {
        if (host == null) return;
        if (queue.isEmpty()) return;

        //  Atomic-ish reset of all asynchronous state.
        for (Object o : engines)
        {
            TextToSpeech tts = (TextToSpeech) o;
            if (tts == null) continue;
            try { tts.stop(); } catch (Throwable ignored) {}
        }

        generation++;
        handler.removeCallbacksAndMessages(null);

        releaseCurrentPlayer();

        // Reset play counts
        for (Utterance u : queue)
        {
            if (u != null) u.resetPlayCount();
        }

        rewindIndex();

        state = 1;

        // Set after state becomes 1 so that attachPlayer accepts the player created by the first
        // item's play call below.
        activeGeneration = generation;

        Utterance first = getCurrentUtterance();
        // The first item starts immediately, without a delay. Later items go through
        // scheduleUtterance.
        if (first != null) first.play(host.getActivity(), this, utteranceListener);
        else scheduleFinish(0);
    }

    public final void runActivityTask()
    {
        if (host == null) return;

        final Activity activity = host.getActivity();
        if (activity == null) return;

        // The cleanup runs on its own thread so file work does not block the main looper, and any
        // error it throws is swallowed.
        Thread activityTask = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    TempFileCache.clearTempFiles(activity);
                }
                catch (Throwable ignored)
                {
                    // Intentionally ignored: cleanup should never break playback.
                }
            }
        });

        activityTask.start();
    }

    /**
     * Each call is wrapped so that a player in an illegal or released state cannot throw out of
     * cleanup. stop() is tried only while the player is playing; release() is always attempted.
     */
    public final void releasePlayer(MediaPlayer player)
    {
        if (player == null) return;

        try
        {
            if (player.isPlaying())
            {
                try { player.stop(); } catch (IllegalStateException ignored) {}
            }
        }
        catch (Throwable ignored) {}

        try { player.release(); } catch (Throwable ignored) {}
    }



    // Always guarded by generation, so a stale schedule can't fire after stop/play/completion.
    public final void scheduleUtterance(int delayMs)
    {
        // Without a host, the run is marked finished without scheduling anything.
        if (host == null)
        {
            state = 2;
            return;
        }

        final int gen = generation;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Validity gates
                if (gen != generation) return;
                if (state != 1) return;
                if (host == null) return;

                // Ensure any previous MediaPlayer is released before starting the next.
                activeGeneration = gen;
                releaseCurrentPlayer(); // synchronous, ensures no overlap

                // The item is read when the runnable fires, not when it was posted.
                Utterance u = getCurrentUtterance();
                if (u == null) {
                    scheduleFinish(0);
                    return;
                }

                u.play(host.getActivity(), PlaybackQueue.this, utteranceListener);
            }
        }, Math.max(0, delayMs));
    }

    public final void scheduleFinish(int delayMs)
    {
        // The local copy is what the runnable calls, so the check and the notification use the
        // same host reference.
        PlaybackHost h = host;
        if (h == null)
        {
            state = 2;
            return;
        }

        final int gen = generation;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A changed generation means a stop or restart happened after this was posted. In
                // that case the state is left alone and no finish is reported.
                if (gen != generation) return;
                state = 2;

                releaseCurrentPlayer();

                try { h.onPlaybackFinished(); } catch (Throwable ignored) {}
            }
        }, Math.max(0, delayMs));
    }


    public void release()
    {
        stopAll();
        // After this, play() returns at once because the host is null.
        host = null;
    }
}
