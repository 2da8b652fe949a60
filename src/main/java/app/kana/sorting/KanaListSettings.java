/*
 * Describes how kana characters appear in a list manager. It offers three sort options, of which
 * only the two alphabetical ones carry a comparator, plus query normalization and matching, item
 * builders for filtering and sorting, and a detail dialog for each character. Both comparators
 * sort by the description, or by the name when the description is empty, ignoring case, and break
 * ties by count. Descending order negates the ascending result.
 */
package app.kana.sorting;

import android.os.Bundle;


import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kana.learning.dialogs.DetailedKanaFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import eu.davidea.flexibleadapter.items.IFlexible;

import app.deck.CategoryInfo;
import app.kana2.KanaListItem;
import app.listing.DialogAction;
import app.listing.ListManager;
import app.listing.SortOption;
import app.listmanager.ui.ShowAddItemsAction;
import androidx.fragment.app.DialogFragment;

/**
 * ListManager for kana characters.
 */
public class KanaListSettings implements ListManager {
    public final List<SortOption> sortOptions;
    public final DialogAction preferences;

    /**
     * Creates the kana character ListManager.
     */
    public KanaListSettings() {
        this.preferences = new ShowAddItemsAction();

        List<SortOption> options = new ArrayList<SortOption>();
        // The list-order option carries no comparator, unlike the two alphabetical options.
        options.add(new SortOption("list_order", R.string.listmanager2026_sort_list_order, null));
        options.add(new SortOption("alphabetical_asc", R.string.listmanager2026_sort_alphabetical_asc, new Comparator<CategoryInfo>() {
            @Override
            public int compare(CategoryInfo first, CategoryInfo second) {
                return compareItems(first, second);
            }
        }));
        options.add(new SortOption("alphabetical_desc", R.string.listmanager2026_sort_alphabetical_desc, new Comparator<CategoryInfo>() {
            @Override
            public int compare(CategoryInfo first, CategoryInfo second) {
                // Negating the ascending comparison reverses the order, ties included.
                return -compareItems(first, second);
            }
        }));

        // Wrapped as unmodifiable, so callers of getEntries cannot change the options.
        this.sortOptions = Collections.unmodifiableList(options);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public SortOption getSortOption() {
        // The default is the first option, list order.
        return sortOptions.get(0);
    }

    @Override
    public DialogAction getContentModule() {
        return preferences;
    }

    @Override
    public List<SortOption> getEntries() {
        return sortOptions;
    }

    @Override
    public IFlexible createFilter(CategoryInfo category) {
        // The filter and sorter items wrap the same category and differ only in the boolean flag
        // passed in.
        return new KanaListItem(category, false);
    }

    @Override
    public IFlexible createSorter(CategoryInfo category) {
        return new KanaListItem(category, true);
    }

    @Override
    public String normalizeQuery(String query, Locale locale) {
        // Null becomes an empty string, and other input is trimmed and lowercased, so "  Ka "
        // becomes "ka".
        return query == null ? "" : query.trim().toLowerCase(locale);
    }

    @Override
    public boolean matchesQuery(CategoryInfo item, String query, Locale locale) {
        // An empty query matches every item. Only the item text is lowercased here, so the query
        // must already be normalized: "KA" would find nothing.
        if (query.length() == 0) {
            return true;
        }
        return item.getName().toLowerCase(locale).contains(query)
                || item.getDescription().toLowerCase(locale).contains(query);
    }

    @Override
    public DialogFragment getListFragment() {
        // This manager provides no list fragment.
        return null;
    }

    @Override
    public DialogFragment createDetailFragment(CategoryInfo category) {
        DetailedKanaFragment fragment = new DetailedKanaFragment();
        Bundle bundle = new Bundle();
        // The detail dialog gets the category id as a long under args_selected_kana_id_long.
        bundle.putLong("args_selected_kana_id_long", category.getId());
        fragment.setArguments(bundle);
        return fragment;
    }

    private int compareItems(CategoryInfo first, CategoryInfo second) {
        String firstName = getSortName(first);
        String secondName = getSortName(second);
        int comparison = firstName.compareToIgnoreCase(secondName);
        if (comparison != 0) {
            return comparison;
        }
        // Names equal apart from case are ordered by count: counts 3 and 5 give -2, so the item
        // with 3 comes first.
        return first.getCount() - second.getCount();
    }

    private String getSortName(CategoryInfo item) {
        // The description is used first, and the name only when the description is empty, so "ka"
        // with no description sorts as its name.
        String secondaryName = item.getDescription();
        if (secondaryName.length() > 0) {
            return secondaryName;
        }
        return item.getName();
    }
}
