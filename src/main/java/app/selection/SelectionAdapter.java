/*
 * Wraps a list in an ItemAdapter and holds one SelectionListener, read and replaced through its
 * accessors. The listener's onSelected callback receives an int position.
 */
package app.selection;

import android.content.Context;

import app.common.ItemAdapter;

import java.util.List;

public class SelectionAdapter extends ItemAdapter {

    public SelectionListener listener;

    public SelectionAdapter(List list, Context context) {
        super(list);
    }

    public SelectionListener getListener() {
        return listener;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        public abstract void onSelected(int position);
    }
    
}
