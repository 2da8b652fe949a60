/*
 * Immutable sort choice pairing a label and position with a comparator over CategoryInfo entries.
 */
package app.listing;

import java.util.Comparator;

import app.deck.CategoryInfo;

public final class SortOption {

    public final String label;
    public final int position;
    public final Comparator comparator;

    public SortOption(String label, int position, Comparator<CategoryInfo> comparator) {
        this.label = label;
        this.position = position;
        this.comparator = comparator;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public int getPosition() {
        return position;
    }

    public boolean isUnsorted() {
        // A null comparator is what marks an option as unsorted.
        return comparator == null;
    }
}
