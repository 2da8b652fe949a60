package app.list2;

import java.util.List;

import app.common.b_2;

/**
 * Behaves as its superclass, except that g yields null for every position.
 */
public class PlaceholderAdapter extends b_2 {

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
    public String g(int position) {
        return null;
    }
}
