/*
 * The two deck kinds that DeckFilter tells apart with isGeneral() and isPersonal().
 */
package app.deck;

public enum DeckType
{
    GENERAL, PERSONAL;
}
