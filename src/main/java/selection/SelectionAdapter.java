/*
 * Item adapter that passes a selected index on to an optional listener.
 */
package selection;

import app.common.ItemAdapter;

import java.util.List;

public class SelectionAdapter extends ItemAdapter {
    public final SelectionListener listener;

    public SelectionAdapter(List items) {
        this(items, null);
    }

    public SelectionAdapter(List items, SelectionListener listener) {
        super(items);
        this.listener = listener;
    }

    /**
     * Returns true only when a listener exists to receive the index; with none, the selection is
     * dropped.
     */
    public boolean selectItem(int index) {
        if (listener != null) {
            listener.onSelect(index);
            return true;
        } else {
            return false;
        }
    }

    public interface SelectionListener {
        void onSelect(int index);
    }
}
