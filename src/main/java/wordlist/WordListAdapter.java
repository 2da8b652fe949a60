/*
 * Adapter that hands only its item list to the base constructor.
 */
package wordlist;

import android.content.Context;

import java.util.List;

import app.common.ItemAdapter;

public class WordListAdapter extends ItemAdapter
{
    public WordListAdapter(List items, Context context)
    {
        super(items);
    }
}
