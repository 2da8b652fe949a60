package inflection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.common.ItemAdapter;

/**
 * The list adapter of the verb inflection dialogs: their category, tense and conjugation rows
 * get it back when they build their view holders. It keeps the dialog that listens to it.
 */
public class InflectionAdapter extends ItemAdapter {

    public InflectionAdapterListener listener;

    /**
     * When set, setItems keeps only the first of equal items.
     */
    public boolean uniqueItems = false;

    /**
     * Whether a click on a category row expands or collapses it.
     */
    public boolean expandOnHeaderClick = true;

    public InflectionAdapter(List items, InflectionAdapterListener listener) {
        super(items, listener);
        this.listener = listener;
    }

    public void setUniqueItems(boolean uniqueItems) {
        this.uniqueItems = uniqueItems;
    }

    /**
     * 0 shows rows without animation; any other mode animates them while scrolling.
     */
    public void setAnimationMode(int mode) {
        setAnimationOnForwardScrolling(mode != 0);
        setAnimationOnReverseScrolling(mode != 0);
    }

    public void setShowCurrentCategoryHeadersOnly(boolean currentOnly) {
        setDisplayHeadersAtStartUp(!currentOnly);
    }

    public void setExpandOnHeaderClick(boolean expandOnHeaderClick) {
        this.expandOnHeaderClick = expandOnHeaderClick;
    }

    public void setSelectionEnabled(boolean enabled) {
        setMode(enabled ? Mode.MULTI : Mode.IDLE);
    }

    public void setItems(List items) {
        if (uniqueItems && items != null) {
            items = new ArrayList(new LinkedHashSet(items));
        }
        updateDataSet(items);
    }

    /**
     * Implemented by the dialog that shows the list.
     */
    public interface InflectionAdapterListener { }
}
