/*
 * Immutable description of one deck, covering identity, display text, type, lifecycle state,
 * level, lock flag, list position and card count. All of it is set once in the constructor.
 * Callers such as DeckFilter read it through the getters or through the public final fields, which
 * hold the same values.
 */
package app.deck;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Deck
{

    public final int cardCount;

    @NonNull
    public final String name;

    @NonNull
    public final String subtitle;

    @Nullable
    public final String description;

    /**
     * This flag is independent of state. A deck can have locked true while its state is ACTIVE,
     * and isLocked reads only this flag, never DeckState.LOCKED.
     */
    public final boolean locked;

    public final int position;

    public final long id;

    @NonNull
    public final DeckType type;

    @NonNull
    public final DeckState state;


    public Deck(long deckId,
                @NonNull String name,
                @NonNull String subtitle,
                @NonNull DeckType deckType,

                @NonNull DeckState deckState,
                @Nullable String description,
                int level,
                boolean locked,
                int position,
                int cardCount)
    {

        this.id = deckId;

        this.name = name;
        this.subtitle = subtitle;
        this.type = deckType;

        this.state = deckState;
        // Unlike name and subtitle, description may be null and is stored as given.
        this.description = description;

        this.level = level;
        this.locked = locked;
        this.position = position;

        this.cardCount = cardCount;
    }

    /**
     * Although it is declared after the constructor, this is still a final field, so the
     * constructor must assign it exactly once.
     */
    public final int level;


    public boolean isActive()
    {
        // Only ACTIVE counts; every other DeckState, including LOCKED and HIDDEN, gives false.
        return state == DeckState.ACTIVE;
    }


    public boolean isLocked()
    {
        return locked;
    }


    @NonNull
    public String getName()
    {
        return name;
    }

    @Nullable
    public String getDescription()
    {
        return description;
    }

    public long getId()
    {
        return id;
    }

    public int getLevel()
    {
        return level;
    }


    @NonNull
    public String getSubtitle()
    {
        return subtitle;
    }

    public int getCardCount()
    {
        return cardCount;
    }

    @NonNull
    public DeckState getState()
    {
        return state;
    }

    public int getPosition()
    {
        return position;
    }

    @NonNull
    public DeckType getType()
    {
        return type;
    }


}
