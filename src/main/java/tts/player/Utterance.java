/*
 * Represents one queued item: either a MediaPlayer source chosen by engine, or text for a
 * TextToSpeech engine, along with delay, repeat and rate settings. play() counts each attempt and
 * starts the matching source. Any MediaPlayer it gets back is handed to a PlaybackQueue listener
 * through attachPlayer. When there is no activity for a media item, the engine value is unknown,
 * there is no TTS engine, or speaking fails, it reports completion or an error instead, so the
 * queue keeps advancing.
 */
package tts.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import app.audiocache.Phrase;
import app.dictionary.VocabWord;
import app.display.UiUtils;
import app.kana.KanaEntry2;

import java.util.HashMap;
import java.util.Locale;

public class Utterance
{
    public String text = "";
    public Locale locale = Locale.ENGLISH;

    public TextToSpeech tts = null;


    // 1, 2, 3: MediaPlayer sources; 101: Android native TTS
    public int engine = 1;
    public long startPosition = -1;
    public int delayMs = 0;

    public int repeatCount = 0;
    public float playbackRate = 1.0f;
    public int playCount = 0;

    /**
     * Media constructor: negative delay and repeat values clamp to 0, and a non-positive rate
     * becomes 1, so a rate of -2 gives 1.0.
     */
    public Utterance(int ref, long pos, int delayMs, int repeatCount, float playbackRate)
    {
        this.engine = ref;
        this.startPosition = pos;
        this.delayMs = Math.max(0, delayMs);
        this.repeatCount = Math.max(0, repeatCount);
        this.playbackRate = playbackRate <= 0f ? 1f : playbackRate;
    }
    /**
     * The id combines the object's identity hash with playCount, so each repeat of the same item
     * gets a distinct id. play() increments playCount before speak reads it, so the first spoken
     * id ends in -1.
     */
    public final String getUtteranceId() {
        return "utt-" + System.identityHashCode(this) + "-" + playCount;
    }

    public int getPlayCount() { return playCount; }
    public int getDelayMs() { return repeatCount; }
    public int getRepeatCount() { return delayMs; }

    public void play(Activity activity, MediaPlayer.OnCompletionListener listener, UtteranceProgressListener utteranceListener)
    {
        // The count is incremented before any branch, so skipped or failed attempts still count
        // toward the limit checked in playFromQueue.
        playCount++;

        // Speech does not need the activity, so only media engines take this early exit.
        if (activity == null && engine != 101) {
            // still call completion so queue doesn’t stall
            if (listener != null) try { listener.onCompletion(null); } catch (Throwable ignored) {}
            return;
        }

        switch (engine)
        {
            case 1: {
                MediaPlayer player = VocabWord.playAudio(activity, startPosition, true, listener, playbackRate);
                // The queue may reject this player if its run has since been stopped or restarted.
                attachPlayer(listener, player);
            } break;

            case 2: {
                MediaPlayer player = Phrase.play(activity, startPosition, true, listener, playbackRate);
                attachPlayer(listener, player);
            } break;

            case 3: {
                MediaPlayer player = KanaEntry2.playKana(activity, startPosition, listener);
                attachPlayer(listener, player);
            } break;

            case 101:
                speak(utteranceListener);
                break;

            default:
                if (listener != null) try { listener.onCompletion(null); } catch (Throwable ignored) {}
                break;
        }
    }

    /**
     * Only a PlaybackQueue listener is given the player; a listener of any other type never
     * receives it.
     */
    public final void attachPlayer(MediaPlayer.OnCompletionListener listener, MediaPlayer player)
    {
        if (listener instanceof PlaybackQueue) {
            ((PlaybackQueue) listener).attachPlayer(player);
        }
    }

    public void resetPlayCount() { playCount = 0; }


    /**
     * One TextToSpeech may serve several utterances, so rate, language and listener are set again
     * on every call before speaking.
     */
    public final void speak(final UtteranceProgressListener utteranceListener)
    {
        if (tts == null) {
            if (utteranceListener != null) try { utteranceListener.onDone(getUtteranceId()); } catch (Throwable ignored) {}
            return;
        }

        final float rate = playbackRate <= 0f ? 1f : playbackRate;
        final String utteranceId = getUtteranceId();

        try
        {
            tts.setSpeechRate(rate);
            // Prefer current locale; fall back to default
            Locale useLocale = (locale != null) ? locale : Locale.getDefault();
            int langResult = tts.setLanguage(useLocale);
            // if locale missing, fallback
            if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.getDefault());
            }

            if (utteranceListener != null) {
                tts.setOnUtteranceProgressListener(utteranceListener);
            }

            int result;
            // From API 21 the id is passed as an argument; older versions receive it through the
            // params map.
            if (UiUtils.isAtLeastLollipop())
            {
                // QUEUE_FLUSH drops anything the engine still has queued, so only this utterance
                // is spoken.
                result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            }
            else
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("utteranceId", utteranceId);
                result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            }

            // If the engine rejected it, treat as error so queue still advances
            if (result == TextToSpeech.ERROR && utteranceListener != null) {
                try { utteranceListener.onError(utteranceId); } catch (Throwable ignored) {}
            }
        }
        catch (Throwable t)
        {
            // Never crash; always advance
            if (utteranceListener != null) {
                try { utteranceListener.onError(utteranceId); } catch (Throwable ignored) {}
            }
        }
    }



    /**
     * Speech constructor: engine is fixed at 101, a null text or locale is replaced, and delay,
     * repeat and rate are clamped the same way as in the media constructor.
     */
    public Utterance(TextToSpeech tts, String text, Locale locale, int delayMs, int repeatCount, float playbackRate)
    {
        this.engine = 101;
        this.tts = tts;
        this.text = (text == null) ? "" : text;
        this.locale = (locale == null) ? Locale.ENGLISH : locale;

        this.delayMs = Math.max(0, delayMs);
        this.repeatCount = Math.max(0, repeatCount);
        this.playbackRate = playbackRate <= 0f ? 1f : playbackRate;
    }
}
