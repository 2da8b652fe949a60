package inflection;

import java.util.List;

import app.common.ItemAdapter;

/**
 * The list adapter of the verb inflection dialogs: their category, tense and conjugation rows
 * get it back when they build their view holders. It keeps the dialog that listens to it.
 */
public class InflectionAdapter extends ItemAdapter {

    public InflectionAdapterListener listener;

    public InflectionAdapter(List items, InflectionAdapterListener listener) {
        super(items, listener);
        this.listener = listener;
    }

    /**
     * Implemented by the dialog that shows the list.
     */
    public interface InflectionAdapterListener { }
}
