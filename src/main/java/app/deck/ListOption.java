package app.deck;

/**
 * One section of the list screens ("personal", "general", "jlpt"...): its key, the string
 * resource of its title and whether its lists are personal or general.
 */
public class ListOption
{
    public final String key;
    public final int titleRes;
    public final DeckType type;

    public ListOption(String key, int titleRes, DeckType type)
    {
        this.key = key;
        this.titleRes = titleRes;
        this.type = type;
    }

    public String getKey()
    {
        return key;
    }

    public int getTitleRes()
    {
        return titleRes;
    }

    public DeckType getType()
    {
        return type;
    }
}
