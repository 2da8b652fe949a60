/*
 * Item adapter for lesson lists that passes its items straight to ItemAdapter.
 */
package app.lessons;

import android.content.Context;

import app.common.ItemAdapter;

import java.util.List;

public class LessonListAdapter extends ItemAdapter {

    public LessonListAdapter(List items, Context context) {
        super(items);
    }
}
