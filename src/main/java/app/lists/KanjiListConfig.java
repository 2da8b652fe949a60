/*
 * Supplies the kanji category list settings: three sort options, query normalisation and matching,
 * row factories, and the help and detail dialogs. Both alphabetical comparators go through the
 * static compareItems to the private compareByName, which sorts on the description (or the name
 * when the description is empty) and breaks ties by count. getSortOption returns entry 0, the
 * "list_order" option, which is the only one built without a comparator. matchesQuery expects a
 * query already passed through normalizeQuery, since only the item side is lowercased there.
 */
package app.lists;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.listmanager.ui.ShowAddItemsAction;
import app.deck.CategoryInfo;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.KanjiLearningSearchHelpDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kanjilist.KanjiListItem;

import eu.davidea.flexibleadapter.items.IFlexible;

import app.listing.DialogAction;
import app.listing.ListManager;
import app.listing.SortOption;

public class KanjiListConfig implements ListManager {

    /**
     * Order matters: index 0 is the default returned by getSortOption, and getEntries hands out
     * this same list.
     */
    public final List sortOptions;

    public final DialogAction sortStrategy = new ShowAddItemsAction();

    public KanjiListConfig() {
        // sort options
        List list = new ArrayList<>();

        // Built with no comparator, unlike the two alphabetical options that follow.
        list.add(new SortOption("list_order", R.string.listmanager2026_sort_list_order, null));
        list.add(new SortOption("alphabetical_asc", R.string.listmanager2026_sort_alphabetical_asc, new Comparator<CategoryInfo>() {
            @Override
            public int compare(CategoryInfo left, CategoryInfo right) {
                return compareItems(KanjiListConfig.this, left, right);
            }
        }));
        list.add(new SortOption("alphabetical_desc", R.string.listmanager2026_sort_alphabetical_desc, new Comparator<CategoryInfo>() {
            @Override
            public int compare(CategoryInfo left, CategoryInfo right) {
                // Negating the shared comparison reverses the count tie-break too: two items with
                // the same sort name and counts 3 and 5 come out 3 then 5 ascending, and 5 then 3
                // here.
                return -compareItems(KanjiListConfig.this, left, right);
            }
        }));
        // The unmodifiable wrapper stops callers of getEntries from adding or removing options.
        sortOptions = Collections.unmodifiableList(list);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public SortOption getSortOption() {
        return (SortOption) sortOptions.get(0);
    }

    @Override
    public IFlexible createFilter(CategoryInfo info) {
        return new KanjiListItem(info, false);
    }

    @Override
    public DialogAction getContentModule() {
        return sortStrategy;
    }

    @Override
    public List getEntries() {
        return sortOptions;
    }

    @Override
    public String normalizeQuery(String query, Locale locale) {
        // Trims and lowercases with the caller's locale, so "  Kan " becomes "kan"; a null query
        // becomes "", which matchesQuery treats as matching everything.
        return query == null ? "" : query.trim().toLowerCase(locale);
    }

    @Override
    public boolean matchesQuery(CategoryInfo info, String normalizedQuery, Locale locale) {
        // An empty query accepts every item, so an empty search shows the whole list.
        if (normalizedQuery.length() == 0) {
            return true;
        }

        // Only the item text is lowercased here; the query is expected in lowercase already from
        // normalizeQuery, otherwise an uppercase query never matches.
        boolean matchesName = info.getName().toLowerCase(locale).contains(normalizedQuery);
        return matchesName || info.getDescription().toLowerCase(locale).contains(normalizedQuery);
    }

    @Override
    public IFlexible createSorter(CategoryInfo info) {
        return new KanjiListItem(info, true);
    }

    @Override
    public DialogFragment getListFragment() {
        return new KanjiLearningSearchHelpDialog();
    }

    @Override
    public DialogFragment createDetailFragment(CategoryInfo info) {
        DetailedKanjiFragment fragment = new DetailedKanjiFragment();
        Bundle arguments = new Bundle();
        // The category id is passed under the kanji id key, which is the key the kanji detail
        // fragment is given here.
        arguments.putLong("args_selected_kanji_id_long", info.getId());
        fragment.setArguments(arguments);
        return fragment;
    }

    public static int compareItems(KanjiListConfig config, CategoryInfo left, CategoryInfo right) {
        return config.compareByName(left, right);
    }

    private int compareByName(CategoryInfo left, CategoryInfo right) {
        int compare = getSortName(left).compareToIgnoreCase(getSortName(right));
        // When the sort names are equal ignoring case, the difference of counts decides: counts 2
        // and 7 give -5, so the smaller count sorts first.
        return compare == 0 ? left.getCount() - right.getCount() : compare;
    }

    // the description is preferred, the name is used when it is empty
    private String getSortName(CategoryInfo item) {
        return item.getDescription().length() > 0 ? item.getDescription() : item.getName();
    }
}
