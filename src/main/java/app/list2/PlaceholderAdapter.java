package app.list2;

import java.util.List;
import app.common.ItemAdapter;


/**
 * Behaves as its superclass, except that g yields null for every position.
 */
public class PlaceholderAdapter extends ItemAdapter {

    /**
     * Initialize to call the super's constructor.
     */
    public PlaceholderAdapter(List list) {
        super(list);
    }

    /**
     * Returns no text for any position.
     *
     * @param position The position of the item
     * @return always null
     */
    @Override
    public String onCreateBubbleText(int position) {
        return null;
    }
}
