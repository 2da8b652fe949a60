/*
 * Immutable entry describing one list: a key, an integer kind, a DeckType category, a name, a
 * description and an optional extra string. All fields are final and set once by the constructor.
 */
package app.lists.model;

import app.deck.DeckType;

public class ListEntry {
    public final String key;
    public final int kind;
    public final DeckType category;
    public final String name;
    public final String description;
    public final String extra;

    public ListEntry(String key, int kind, DeckType category,
                             String name, String description) {
        // extra is null when the five-argument form is used.
        this(key, kind, category, name, description, null);
    }

    public ListEntry(String key, int kind, DeckType category,
                             String name, String description, String extra) {
        this.key         = key;
        this.kind        = kind;
        this.category    = category;
        this.name        = name;
        this.description = description;
        this.extra       = extra;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
}
