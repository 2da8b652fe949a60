/*
 * Holds a numeric id paired with a name; toString returns the name, so anything that prints the
 * object shows only the name.
 */
package app.kanji;

public class IdName {

    public long id;
    public String name;

    public IdName(long vId, String vName)
    {
        this.id = vId;
        this.name = vName;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString(){
        return getName();
    }
}
