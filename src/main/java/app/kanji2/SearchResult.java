/*
 * Bundles a VocabMatch, its VocabWord detail and a list of related items into one result. The
 * constructor turns a null list into an empty one, so getItems never returns null. The match and
 * detail are stored as given and may be null.
 */
package app.kanji2;

import app.dictionary.VocabWord;

import java.util.ArrayList;

public class SearchResult
{

    public VocabMatch match;
    public VocabWord detail;
    public ArrayList items;

    public SearchResult(VocabMatch vocabmatch, VocabWord vocabword, ArrayList arraylist)
    {
        match = vocabmatch;
        detail = vocabword;
        if (arraylist == null)
            arraylist = new ArrayList();
        items = arraylist;
    }

    public ArrayList getItems()
    {
        return items;
    }

    public VocabMatch getMatch()
    {
        return match;
    }

    public VocabWord getDetail()
    {
        return detail;
    }
}
