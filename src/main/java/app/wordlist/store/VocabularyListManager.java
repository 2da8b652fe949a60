/*
 * Supplies list behaviour for vocabulary entries: three sort options, a detail dialog keyed by
 * word id, query normalization and matching, and row items used for filtering and sorting. Both
 * alphabetical sorts share compareWords, which orders by description when one is present,
 * otherwise by name, and breaks ties by count. Queries are meant to pass through normalizeQuery
 * before matchesQuery receives them.
 */
package app.wordlist.store;

import android.os.Bundle;


import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.DetailedVocabularyFragment;

import app.deck.CategoryInfo;
import app.listing.DialogAction;
import app.listing.ListManager;
import app.listing.SortOption;
import app.listmanager.ui.ShowAddItemsAction;
import eu.davidea.flexibleadapter.items.IFlexible;
import vocabulary.VocabularyRowItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import androidx.fragment.app.DialogFragment;

public class VocabularyListManager implements ListManager
{
	private static final String SORT_LIST_ORDER_KEY = "list_order";
	private static final String SORT_ALPHABETICAL_ASC_KEY = "alphabetical_asc";
	private static final String SORT_ALPHABETICAL_DESC_KEY = "alphabetical_desc";

	public final DialogAction settings = new ShowAddItemsAction();
	public final List<SortOption> sortOptions;

	public VocabularyListManager()
	{
		List<SortOption> options = new ArrayList<>();
		// This option carries no comparator, and because it is added first, getSortOption returns
		// it as the default.
		options.add(new SortOption(SORT_LIST_ORDER_KEY, R.string.listmanager2026_sort_list_order, null));
		options.add(new SortOption(SORT_ALPHABETICAL_ASC_KEY, R.string.listmanager2026_sort_alphabetical_asc, new Comparator<CategoryInfo>()
		{
			@Override
			public int compare(CategoryInfo first, CategoryInfo second)
			{
				return compareWords(first, second);
			}
		}));
		options.add(new SortOption(SORT_ALPHABETICAL_DESC_KEY, R.string.listmanager2026_sort_alphabetical_desc, new Comparator<CategoryInfo>()
		{
			@Override
			public int compare(CategoryInfo first, CategoryInfo second)
			{
				// Descending order is the ascending comparison negated, so ties on both key and
				// count still compare as equal.
				return -compareWords(first, second);
			}
		}));
		sortOptions = Collections.unmodifiableList(options);
	}

	@Override
	public boolean isAvailable()
	{
		return false;
	}

	@Override
	public DialogFragment getListFragment()
	{
		return null;
	}

	@Override
	public DialogFragment createDetailFragment(CategoryInfo item)
	{
		DetailedVocabularyFragment detailFragment = new DetailedVocabularyFragment();
		Bundle bundle = new Bundle();
		// The detail fragment is given only the item's id under this key, not the item itself.
		bundle.putLong("args_selected_word_id_long", item.getId());
		detailFragment.setArguments(bundle);
		return detailFragment;
	}

	@Override
	public DialogAction getContentModule()
	{
		return settings;
	}

	@Override
	public List<SortOption> getEntries()
	{
		return sortOptions;
	}

	@Override
	public SortOption getSortOption()
	{
		return sortOptions.get(0);
	}

	@Override
	public String normalizeQuery(String query, Locale locale)
	{
		// Trims and lowercases with the given locale, e.g. "  Neko " becomes "neko"; null becomes
		// "", which matchesQuery treats as matching every item.
		return query == null ? "" : query.trim().toLowerCase(locale);
	}

	@Override
	public boolean matchesQuery(CategoryInfo item, String normalizedQuery, Locale locale)
	{
		// Assumes a non-null query already produced by normalizeQuery; an empty query matches
		// everything.
		if (normalizedQuery.length() == 0)
		{
			return true;
		}
		
		if (item instanceof ListSummaryItem)
		{
			// For ListSummaryItem only the tags are searched, not the name or description; e.g.
			// query "n5" matches tags containing "N5" once they are lowercased.
			return ((ListSummaryItem) item).getTags().toLowerCase(locale).contains(normalizedQuery);
		}
		else
		{
			return item.getName().toLowerCase(locale).contains(normalizedQuery) || item.getDescription().toLowerCase(locale).contains(normalizedQuery);
		}
	}

	@Override
	public IFlexible createFilter(CategoryInfo item)
	{
		return new VocabularyRowItem(item, false);
	}

	@Override
	public IFlexible createSorter(CategoryInfo item)
	{
		return new VocabularyRowItem(item, true);
	}

	private String sortKeyOf(CategoryInfo item)
	{
		// An empty description falls back to the name; e.g. description "" and name "taberu" give
		// the key "taberu".
		return item.getDescription().length() > 0 ? item.getDescription() : item.getName();
	}

	private int compareWords(CategoryInfo first, CategoryInfo second)
	{
		int keyComparison = sortKeyOf(first).compareToIgnoreCase(sortKeyOf(second));
		
		if (keyComparison == 0)
		{
			// Keys equal apart from case fall back to ascending count; counts 3 and 5 give -2, so
			// the count-3 item comes first.
			return first.getCount() - second.getCount();
		}
		
		return keyComparison;
	}
}
