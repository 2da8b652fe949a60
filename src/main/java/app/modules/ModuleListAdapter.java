/*
 * Item adapter for module lists that passes its items straight to ItemAdapter.
 */
package app.modules;

import android.content.Context;

import app.common.ItemAdapter;

import java.util.List;

public class ModuleListAdapter extends ItemAdapter {

    public ModuleListAdapter(List items, Context context) {
        super(items);
    }
}
