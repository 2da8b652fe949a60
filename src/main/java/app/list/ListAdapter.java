/*
 * Passes the item list to ItemAdapter and ignores the Context argument.
 */
package app.list;

import android.content.Context;

import app.common.ItemAdapter;

import java.util.List;

public class ListAdapter extends ItemAdapter {

    public ListAdapter(List items, Context context) {
        super(items);
    }

}
