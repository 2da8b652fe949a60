package app.callbacks;

import java.util.List;

import app.common.ItemAdapter;

/**
 * The adapter of the word details list. Its rows' view holders keep it to reach the screen that
 * shows them: the audio player for the kana and phrase rows, the listener for the word's top info
 * (audio, SRS, personal note).
 */
public class AdapterCallback extends ItemAdapter {

    /**
     * Plays the audio of a row's kana or phrase.
     */
    public interface AudioPlayer {
        void playKanaAudio(Long kanaId);

        void playPhraseAudio(Long phraseId);
    }

    /**
     * Receives the clicks of the word's top info row.
     */
    public interface Listener {
        void onAudioClick(long wordId);

        void onSrsClick();

        void onRecognitionLongClick();

        void onWritingLongClick();

        void onPersonalNoteClick();
    }

    public final AudioPlayer audioPlayer;
    public final Listener listener;

    public AdapterCallback(List items, AudioPlayer audioPlayer, Listener listener) {
        super(items);
        this.audioPlayer = audioPlayer;
        this.listener = listener;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public Listener getListener() {
        return listener;
    }
}
