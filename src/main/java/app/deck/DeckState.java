/*
 * Lifecycle states of a deck; Deck.isActive() is true only for ACTIVE.
 */
package app.deck;

public enum DeckState
{
    ACTIVE, UNINSTALLED, LOCKED, HIDDEN, DELETED, UNUSED, UNKNOWN;
}
