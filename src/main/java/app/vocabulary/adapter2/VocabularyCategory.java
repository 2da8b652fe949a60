/*
 * Plain serializable data for one vocabulary category: a title, a subtitle, a premium flag and an
 * ordered list of groups, each group being an ordered list of entries that carry kanji, kana and
 * romaji text plus a highlight flag. Content is built by calling addGroup and then chaining
 * addEntry on the returned group. getGroups and getEntries return the live lists held in the
 * fields.
 */
package app.vocabulary.adapter2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Une Catégorie est une section qui a des sous-sections.
 */
public class VocabularyCategory implements Serializable
{


    public String title;
    public String subtitle;
    /**
     * Defaults to false until setPremium is called.
     */
    public boolean premium;
    /**
     * Holds VocabularyGroup objects in insertion order, which is the order in which they are
     * displayed.
     */
    public ArrayList groups;

    public VocabularyCategory(final String title, final String subtitle)
    {
        this.groups = new ArrayList();
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * The returned group is already in the list, so entries added to it afterwards belong to this
     * category.
     */
    public VocabularyGroup addGroup()
    {
        VocabularyGroup group = new VocabularyGroup();
        this.groups.add(group);

        return group;
    }

    public List getGroups()
    {
        return groups;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public boolean isPremium()
    {
        return premium;
    }

    public void setPremium(boolean premium)
    {
        this.premium = premium;
    }

    public static class VocabularyEntry implements Serializable
    {
        public String kanji;
        public String kana;
        public String romaji;
        public boolean highlighted;

        /**
         * The positional arguments map in order to kanji, kana and romaji.
         */
        public VocabularyEntry(final String entry, final String columnTwo, final String columnThree, boolean highlighted)
        {

            this.kanji = entry;
            this.kana = columnTwo;
            this.romaji = columnThree;
            this.highlighted = highlighted;
        }

        public String getKanji()
        {
            return kanji;
        }

        public String getRomaji()
        {
            return romaji;
        }

        public boolean isHighlighted()
        {
            return highlighted;
        }
    }

    public static class VocabularyGroup implements Serializable
    {

        /**
         * Holds VocabularyEntry objects in the order addEntry appended them.
         */
        public ArrayList entries;

        public VocabularyGroup()
        {
            entries = new ArrayList();
        }

        /**
         * Returns this so that calls can be chained, as in group.addEntry(a, b, c,
         * true).addEntry(d, e, f, false).
         */
        public VocabularyGroup addEntry(final String entry, final String columnTwo, final String columnThree, boolean highlighted)
        {
            this.entries.add(new VocabularyEntry(entry, columnTwo, columnThree, highlighted));

            return this;
        }

        public List getEntries()
        {
            return entries;
        }
    }
}
