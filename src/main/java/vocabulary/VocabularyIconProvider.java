package vocabulary;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.deck.Deck;
import app.deck.DeckType;
import app.dictionary.WordList;
import app.icons.IconProvider;

/**
 * Icons of the vocabulary lists: the icon of the word list the deck was read from. A vocabulary
 * deck carries the list's cloud id as its name and its group as its description; a personal deck
 * is a "private" list, any other a "general" one.
 */
public final class VocabularyIconProvider implements IconProvider {

    @Override
    public Drawable getDrawable(Context context, Deck deck) {
        String category = deck.getType() == DeckType.PERSONAL ? "private" : "general";
        String group = deck.getDescription() != null ? deck.getDescription() : "";
        WordList wordList = new WordList(deck.getId(), deck.getName(), deck.getSubtitle(), deck.getSubtitle(),
                deck.getSubtitle(), category, group, "", deck.getCardCount(), 1, 0, deck.getPosition(), 1);
        return wordList.loadIcon(context);
    }
}
