/*
 * Callback contract to receive a chosen phrase id and to report the current one.
 */
package callbacks;

public interface PhraseSelectionListener {
    void onSelectPhrase(Long phraseId);

    Long getPhraseId();
}
