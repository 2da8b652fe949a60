/*
 * Passes the given item list straight to the ItemAdapter constructor as its data.
 */
package app.vocabulary.adapter;

import android.content.Context;

import app.common.ItemAdapter;

import java.util.List;

public class ExpandableListAdapter extends ItemAdapter
{
    public ExpandableListAdapter(List data, Context context)
    {
        super(data);
    }
}
