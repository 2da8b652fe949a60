package app.list.adapter;

import android.content.Context;

import java.util.List;
import app.common.ItemAdapter;


/**
 * List adapter over the given items; the context is not used.
 */
public class ContextListAdapter extends ItemAdapter {
    /**
     * The context argument is accepted but never stored; only the models reach the superclass.
     */
    public ContextListAdapter(List models, Context context) {
        super(models);
    }
}
