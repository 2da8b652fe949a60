/*
 * Pairs a numeric id with a display name; toString returns the name, so anything that renders
 * items through toString shows the name.
 */
package app.model;

public class NameIdItem {
    public String name;
    public long id;

    public NameIdItem(long id, String name) {
        this.name = name;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }
}
