/*
 * Pairs a numeric id with a text label, and toString returns the label itself.
 */
package app.kanji2;

public class IdLabel
{

    public long id;
    public String label;

    public IdLabel(long l, String s)
    {
        id = l;
        label = s;
    }

    public String getLabel()
    {
        return label;
    }

    public long getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return getLabel();
    }
}
