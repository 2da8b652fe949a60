/*
 * Wraps one Deck and answers combined questions about it by pairing its DeckType with whether its
 * state is ACTIVE.
 */
package app.deck;

import androidx.annotation.NonNull;

public class DeckFilter
{

    @NonNull
    public final Deck deck;

    public DeckFilter(@NonNull Deck deck)
    {
        this.deck = deck;
    }

    public boolean isGeneralActive()
    {
        return isGeneral() && isActive();

    }

    public boolean isPersonalDeckActive()
    {
        return isPersonal() && isActive();
    }

    /**
     * True exactly when the deck is PERSONAL and its state is ACTIVE; the deck's lock flag is not
     * consulted.
     */
    public boolean isPersonalDeckUsable()
    {
        return isPersonal() && isActive();
    }

    public boolean isActive()
    {
        return deck.isActive();
    }

    @NonNull
    public Deck getDeck()
    {
        return deck;
    }

    public boolean isGeneral()
    {
        return (deck.getType() == DeckType.GENERAL);
    }


    public boolean isPersonal()
    {
        return (deck.getType() == DeckType.PERSONAL);
    }
}
