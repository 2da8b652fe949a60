package listbase;

import android.content.Context;

import java.util.List;

import app.common.ItemAdapter;

/**
 * Only the item list is handed to the adapter.
 */
public class SimpleListItem extends ItemAdapter {

    public SimpleListItem(List items, Context context) {
        super(items);
    }
}
