/*
 * Passes the given list straight to the shared item adapter base class.
 */
package app.adapter2;

import android.content.Context;

import java.util.List;

import app.common.ItemAdapter;

public class WordListAdapter extends ItemAdapter {

    public WordListAdapter(List list, Context context) {
        super(list);
    }
}
