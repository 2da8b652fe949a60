/*
 * Extends ItemAdapter with a constructor that hands the given item models to the base adapter.
 */
package ui.listadapter;

import android.content.Context;

import java.util.List;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;

public class ListFlexAdapter extends ItemAdapter {
    public ListFlexAdapter(List<BaseItem2> models, Context context) {
        super(models);
    }
}
