/*
 * Contract for a per-module list backend: it exposes entries, builds filter and sorter items and
 * detail fragments for a CategoryInfo, matches searches, and reports its list fragment and current
 * sort option.
 */
package app.listing;


import java.util.List;
import java.util.Locale;

import app.deck.CategoryInfo;
import eu.davidea.flexibleadapter.items.IFlexible;
import androidx.fragment.app.DialogFragment;

public interface ListManager {

    boolean isAvailable();

    DialogAction getContentModule();

    List getEntries();

    IFlexible createFilter(CategoryInfo category);

    IFlexible createSorter(CategoryInfo category);

    String normalizeQuery(String query, Locale locale);

    boolean matchesQuery(CategoryInfo category, String normalizedQuery, Locale locale);

    DialogFragment getListFragment();

    SortOption getSortOption();

    DialogFragment createDetailFragment(CategoryInfo category);

}
