/*
 * Supplies a list manager for category items: four sort options, a text search and factories for
 * list items and fragments. The constructor builds one unmodifiable list of sort options whose
 * comparators are bound to this instance, and both getEntries and getSortOption read from that
 * list. Search runs in two steps: normalizeQuery trims and lower-cases the raw text, then
 * matchesQuery expects that normalized string and lower-cases item fields with the same locale
 * before a substring test. Opening an item builds a detail fragment that receives the item's id.
 */
package app.listmanager2;

import android.os.Bundle;


import com.dorrevio.android.jasensei.R;

import app.deck.CategoryInfo;
import app.kanji.skills.RadicalLearningFragment;
import app.kanji.skills.RadicalsSearchHelpFragment;
import app.listing.DialogAction;
import app.listing.ListManager;
import app.listing.SortOption;
import app.listmanager.ui.ShowAddItemsAction;
import eu.davidea.flexibleadapter.items.IFlexible;
import radicals4.RadicalListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import androidx.fragment.app.DialogFragment;

public class SortOptions implements ListManager
{
    /**
     * Built once in the constructor, and its order matters because getSortOption takes index 0 as
     * the default.
     */
    public final List<SortOption> sortOptions;
    public final DialogAction sortState = new ShowAddItemsAction();

    @Override
    public boolean isAvailable()
    {
        return false;
    }

    @Override
    public SortOption getSortOption()
    {
        // Index 0 is the "list_order" entry, whose comparator is null, so the default keeps items
        // in their given order.
        return sortOptions.get(0);
    }

    public SortOptions()
    {
        List<SortOption> options = new ArrayList<>();
        options.add(new SortOption("list_order", R.string.listmanager2026_sort_list_order, null));
        options.add(new SortOption("kangxi_number", R.string.listmanager2026_sort_kangxi_number, this::compareByKangxi));
        options.add(new SortOption("alphabetical_asc", R.string.listmanager2026_sort_alphabetical_asc, this::compareByReading));
        // Negating the whole ascending result also flips the count tie-break, so items with equal
        // keys come out with larger counts first.
        options.add(new SortOption("alphabetical_desc", R.string.listmanager2026_sort_alphabetical_desc,(a, b) -> -compareByReading(a, b)));
        sortOptions = Collections.unmodifiableList(options);
    }

    @Override
    public IFlexible createFilter(CategoryInfo category)
    {
        // Filter and sorter items differ only in the boolean passed to RadicalListItem.
        return new RadicalListItem(category, false);
    }

    @Override
    public DialogAction getContentModule()
    {
        return sortState;
    }

    @Override
    public List<SortOption> getEntries()
    {
        return sortOptions;
    }

    @Override
    public String normalizeQuery(String query, Locale locale)
    {
        if (query == null) {
            // Null becomes the empty string, which matchesQuery treats as matching every item.
            return "";
        }

        return query.trim().toLowerCase(locale);
    }

    @Override
    public boolean matchesQuery(CategoryInfo item, String query, Locale locale)
    {
        // The query must already be normalized, since only the item fields are lower-cased here.
        if (query.length() == 0) {
            return true;
        }

        // Kanji list items match on their meaning alone; name and description are not searched for
        // them.
        if (item instanceof KanjiListItem) {
            KanjiListItem listItem = (KanjiListItem) item;
            String normalizedName = listItem.getMeaning().toLowerCase(locale);
            return normalizedName.contains(query);
        }

        String normalizedName = item.getName().toLowerCase(locale);
        String normalizedDescription = item.getDescription().toLowerCase(locale);
        return normalizedName.contains(query) || normalizedDescription.contains(query);
    }

    @Override
    public IFlexible createSorter(CategoryInfo category)
    {
        return new RadicalListItem(category, true);
    }

    @Override
    public DialogFragment getListFragment()
    {
        return new RadicalsSearchHelpFragment();
    }

    @Override
    public DialogFragment createDetailFragment(CategoryInfo item)
    {
        RadicalLearningFragment fragment = new RadicalLearningFragment();
        Bundle args = new Bundle();
        // The id goes in as a long under this key, so the detail fragment must read it with the
        // same key and type.
        args.putLong("args_selected_radical_id_long", item.getId());
        fragment.setArguments(args);
        return fragment;
    }

    public final int compareByKangxi(CategoryInfo a, CategoryInfo b)
    {
        // Items that are not KanjiListItem take 0, so they sort together; for example numbers 5
        // and 2 give 3 and put 2 first, while equal numbers fall through to the count.
        int aIndex = (a instanceof KanjiListItem) ? ((KanjiListItem) a).getKangxiNumber() : 0;
        int bIndex = (b instanceof KanjiListItem) ? ((KanjiListItem) b).getKangxiNumber() : 0;
        if (aIndex == bIndex) {
            return a.getCount() - b.getCount();
        } else {
            return aIndex - bIndex;
        }
    }

    private int compareByReading(CategoryInfo a, CategoryInfo b)
    {
        // For example "fire" and "Water" compare as negative regardless of case, so "fire" comes
        // first; an exact tie is then broken by the smaller count.
        int compare = sortKey(a).compareToIgnoreCase(sortKey(b));
        if (compare == 0)
        {
            compare = a.getCount() - b.getCount();
        }
        return compare;
    }

    private String sortKey(CategoryInfo item)
    {
        // A non-empty description is the sort key; an empty one falls back to the name.
        if (item.getDescription().length()>0)
        {
            return item.getDescription();
        }

        return item.getName();
    }
}
