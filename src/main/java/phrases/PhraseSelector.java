/*
 * Callbacks for reporting a chosen phrase id and reading the selected text id.
 */
package phrases;

public interface PhraseSelector {
	void onSelectPhrase(Long phraseId);
	Long getSelectedTextId();
}
