/*
 * Pairs a phrase with an index. Its id falls back to 0 when the phrase is null.
 */
package reading;

import app.audiocache.Phrase;

public class SentenceRef {
    public final Phrase sentence;
    public final int index;

    public SentenceRef(Phrase sentence, int index) {
        this.sentence = sentence;
        this.index = index;
    }

    public Long getSentenceId() {
        return sentence != null ? sentence.getPhraseId() : 0L;
    }
}
