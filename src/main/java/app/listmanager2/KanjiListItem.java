/*
 * Category entry for one kanji in a list, adding its kangxiNumber, stroke count, readings and
 * meaning to the id, count, kanji and example it passes to CategoryInfo.
 */
package app.listmanager2;

import app.deck.CategoryInfo;

public class KanjiListItem extends CategoryInfo
{
    public final int kangxiNumber;
    public final String meaning;
    public final String onyomi;
    public final String kunyomi;
    public final int strokeCount;

    public KanjiListItem(
        long id,
        int count,
        String kanji,
        String normalizedExample,
        int kangxiNumber,
        int strokeCount,
        String onyomi,
        String kunyomi,
        String meaning
    )
    {
        super(id, count, kanji, normalizedExample);
        this.kangxiNumber = kangxiNumber;
        this.strokeCount = strokeCount;
        // Null readings and meaning become empty strings, so these fields are never null.
        this.onyomi = onyomi != null ? onyomi : "";
        this.kunyomi = kunyomi != null ? kunyomi : "";
        this.meaning = meaning != null ? meaning : "";
    }

    public int getKangxiNumber()
    {
        return kangxiNumber;
    }

    public int getStrokeCount()
    {
        return strokeCount;
    }

    public String getMeaning()
    {
        return meaning;
    }
}
