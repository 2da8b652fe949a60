/*
 * Shows a dialog where the user picks items to add to a list and hands their ids to the parent
 * fragment. Items come from one of three paths, chosen by the list manager and the repository
 * type. In the first, a list is preloaded once and filtered in memory. In the second, a local
 * IdQuery runs on the main thread. In the third, an online SignalIdQuery runs on a single-thread
 * executor, and its results are posted back through the main-thread handler. Typing clears the
 * selection and refreshes results, debounced in both search modes; the future, signal and active
 * task of an online search are shared with the worker and torn down in onDestroy.
 */
package app.listmanager.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.OperationCanceledException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.common.ItemAdapter;
import db.bridge.DatabaseBridge;
import db.bridge.IdQuery;
import db.bridge.SignalIdQuery;
import app.deck.CategoryInfo;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.listing.ListManager;
import app.listing.ListManagerFactory;
import eu.davidea.flexibleadapter.items.IFlexible;

import listmodules.ListType;
import app.provider.HasCountSource;
import selection.SelectionAdapter;

public class AddItemsDialogFragment extends DialogFragment {
	/**
	 * Keys written by newInstance and read back in loadArguments.
	 */
	private static final String ARG_LIST_ID = "listmanager2026_add_items_list_id";
	private static final String ARG_MODULE_ID = "listmanager2026_add_items_module_id";

	/**
	 * Delay after the last keystroke before a local or online search runs.
	 */
	private static final long SEARCH_DEBOUNCE_MS = 250L;

	/**
	 * Preloaded entries, filled only when the manager reports isAvailable(); filterItems filters
	 * them in memory.
	 */
	private final List items = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single worker thread, so online searches run one at a time in submission order.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private CancellationSignal searchSignal;
	private Future searchFuture;
	/**
	 * Identity token of the only search whose results are still wanted; onSearchFinished drops
	 * results from any other task.
	 */
	private SearchTask activeSearch;
	private ListManager filter;
	private DatabaseBridge repository;
	private long listId = -1L;
	private String query = "";
	/**
	 * True while an online search is in flight; it keeps the list hidden and the add button
	 * disabled.
	 */
	private boolean loading;

	private TextView emptyView;
	private TextView selectionCountView;
	private MaterialButton searchHelpButton;
	private View loadingView;
	private View searchArea;
	private androidx.recyclerview.widget.RecyclerView recyclerView;
	private SelectionAdapter adapter;
	private SearchView searchView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View contentView = LayoutInflater.from(requireContext())
				.inflate(R.layout.fragment_listmanager2026_add_items_dialog, null, false);
		// Order matters: the adapter must exist before loadArguments, which calls refreshResults,
		// and setupSearchHelp needs the manager that loadArguments creates.
		bindViews(contentView);
		setupAdapter();
		setupSearchView();
		loadArguments();
		setupSearchHelp();

		AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
				.setTitle(R.string.listmanager2026_add_items_title)
				.setView(contentView)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.listmanager2026_action_add_selected_items, null)
				.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Replacing the click listener after show means tapping add no longer dismisses
				// the dialog automatically. It closes only when submitSelection calls dismiss, so
				// an empty selection keeps it open.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitSelection();
					}
				});
				// getDialog() returns null while onCreateDialog runs, so earlier updateSelectionUi
				// calls skip the button; its enabled state is first applied here.
				updateSelectionUi();
			}
		});
		return dialog;
	}

	public static AddItemsDialogFragment newInstance(String moduleId, long listId) {
		AddItemsDialogFragment fragment = new AddItemsDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MODULE_ID, moduleId);
		args.putLong(ARG_LIST_ID, listId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onDestroy() {
		// Cancels the search and stops the worker. It then removes queued callbacks so no
		// onSearchFinished runs after destruction, and finally closes the repository.
		super.onDestroy();
		cancelSearch();
		executor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		if (repository != null) {
			repository.close();
			repository = null;
		}
	}

	private void bindViews(View contentView) {
		emptyView = contentView.findViewById(R.id.listmanager2026_add_items_empty);
		loadingView = contentView.findViewById(R.id.listmanager2026_add_items_loading);
		recyclerView = contentView.findViewById(R.id.listmanager2026_add_items_recycler_view);
		searchArea = contentView.findViewById(R.id.listmanager2026_add_items_search_area);
		searchHelpButton = contentView.findViewById(R.id.listmanager2026_add_items_search_help);
		searchView = contentView.findViewById(R.id.listmanager2026_add_items_search_view);
		selectionCountView = contentView.findViewById(R.id.listmanager2026_add_items_selection_count);
	}

	private void setupAdapter() {
		adapter = new SelectionAdapter(new ArrayList<>());
		adapter.setMode(2);
		// Tap and long press share one path; the tap listener returns true to report the click as
		// handled.
		adapter.addListener(new ItemAdapter.OnItemClickListener() {
			@Override
			public boolean onItemClick(View view, int position) {
				onItemClick3(view, position);
				return true;
			}
		});
		adapter.addListener(new ItemAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(int position) {
				onItemClick3(null, position);
			}
		});
		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		recyclerView.setHasFixedSize(false);
		recyclerView.setAdapter(adapter);
	}

	private void setupSearchView() {
		searchView.setIconifiedByDefault(false);
		searchView.clearFocus();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Stored trimmed, so leading or trailing spaces never change the search.
				query = (newText == null) ? "" : newText.trim();
				if (isLocalSearch() || isOnlineSearch()) {
					// Riorganizza la chiamata a query con un po' di latenza, in modo da dare
					// all'utente un tempo sufficiente per scrivere più lettere sull'input, e
					// ridurre quindi al minimo il numero di query effettivamente lanciate sul
					// database. Questo vale sia per le ricerche locali sia per quelle online
					handler.removeCallbacksAndMessages(null);
					// Example: typing a, b and c less than 250 ms apart leaves one refresh, run
					// 250 ms after c.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshResults(true);
						}
					}, SEARCH_DEBOUNCE_MS);
				} else {
					// With the preloaded list, filtering is in memory and runs on every keystroke
					// without delay.
					refreshResults(true);
				}
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String newText) {
				query = (newText == null) ? "" : newText.trim();
				// Submit skips the debounce and drops any pending delayed refresh. Returning false
				// leaves SearchView's default submit handling in place.
				handler.removeCallbacksAndMessages(null);
				refreshResults(true);
				return false;
			}
		});
	}

	private void setupSearchHelp() {
		// The help button shows only when the manager provides a help fragment; without arguments
		// the manager is null and the button stays hidden.
		boolean hasSearchHelp = (filter != null) && (filter.getListFragment() != null);
		searchHelpButton.setVisibility(hasSearchHelp ? View.VISIBLE : View.GONE);
		if (!hasSearchHelp) {
			searchHelpButton.setOnClickListener(null);
			return;
		}
		searchHelpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragment searchHelpDialog = filter.getListFragment();
				if (searchHelpDialog != null) {
					searchHelpDialog.show(
							getParentFragmentManager(),
							"listmanager2026_search_help_dialog"
					);
				}
			}
		});
	}

	private void loadArguments() {
		Bundle arguments = getArguments();
		if (arguments == null) {
			// Without arguments the manager and repository stay null, so both mode checks are
			// false and the empty preloaded list is shown.
			refreshResults(false);
			return;
		}

		ListType moduleId = ListType.fromValue(arguments.getString(ARG_MODULE_ID));
		filter = ListManagerFactory.createManager(moduleId);
		// Both objects are built from the same module type; the repository is closed in onDestroy.
		repository = listmodules.ListManagerFactory.create(requireContext(), moduleId);
		listId = arguments.getLong(ARG_LIST_ID);

		items.clear();
		// In search modes nothing is preloaded, and results come only from queries.
		if (filter.isAvailable()) {
			items.addAll(repository.getItemIds(listId));
		}
		refreshResults(false);
	}

	private boolean matchesQuery(CategoryInfo item, String normalizedQuery) {
		if (normalizedQuery.length() == 0) return true;

		// Fallback minimo se manca il manager; altrimenti il matching è
		// quello offerto dal manager
		Locale locale = Locale.getDefault();
		return (filter == null)
				? (item.getName().toLowerCase(locale).contains(normalizedQuery) || item.getDescription().toLowerCase(locale).contains(normalizedQuery))
				: filter.matchesQuery(item, normalizedQuery, locale);
	}

	private void submitSelection() {
		ArrayList selectedIds = getSelectedIds();

		if (selectedIds.isEmpty()) {
			Toast.makeText(requireContext(), R.string.list_management_select_one_item, Toast.LENGTH_SHORT).show();
			return;
		}

		// Ids are delivered only to a parent fragment that implements SelectionListener; otherwise
		// the dialog closes without delivering them.
		Fragment targetFragment = getParentFragment();
		if (targetFragment instanceof SelectionListener) {
			((SelectionListener) targetFragment).onSelected(selectedIds);
		}
		dismiss();
	}

	private void startSearch(final boolean resetSelection) {
		if (resetSelection) {
			adapter.clearSelection();
		}
		// Cancels any earlier search first, so at most one task is active.
		cancelSearch();

		final String request = query.trim();
		// An empty query clears the list without querying, which shows the prompt to search first.
		if (request.length() == 0) {
			setLoading(false);
			clearResults();
			return;
		}

		setLoading(true);
		searchSignal = new CancellationSignal();
		activeSearch = new SearchTask(request, searchSignal);
		searchFuture = executor.submit(activeSearch);
		// Disables the add button while loading.
		updateSelectionUi();
	}

	private void refreshResults(boolean resetSelection) {
		// Online mode is asynchronous; the local and preloaded modes below run synchronously on
		// the main thread.
		if (isOnlineSearch()) {
			startSearch(resetSelection);
			return;
		}
		if (resetSelection) {
			adapter.clearSelection();
		}

		List results = filterItems();
		List adapterItems = new ArrayList<>();
		// The manager wraps each repository entry into an adapter item.
		for (CategoryInfo item : (List<CategoryInfo>) results) adapterItems.add(filter.createFilter(item));
		adapter.updateDataSet(adapterItems);

		setLoading(false);
		// Runs after setLoading(false), so updateEmptyState reads loading as false.
		updateEmptyState(results.isEmpty());
		updateSelectionUi();
	}

	private void setLoading(boolean isLoading) {
		loading = isLoading;
		loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		// Only hides views; updateEmptyState is what shows them again.
		if (isLoading) {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	private void onItemClick3(View view, int position) {
		// Positions outside the adapter are ignored, and only HasCountSource items can be
		// selected.
		if ((position < 0) || (position >= adapter.getItemCount())) return;
		if (adapter.getItem(position) instanceof HasCountSource) {
			adapter.toggleSelection(position);
			adapter.notifyItemChanged(position);
			updateSelectionUi();
		}
	}

	private void updateEmptyState(boolean isEmpty) {
		if (loading) {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			return;
		}

		// Example: in preloaded mode with 10 items and a query "xyz" that matches none, the
		// no-results text shows. With no items or an empty query, the empty-list text shows.
		if (isLocalSearch() || isOnlineSearch()) {
			emptyView.setText(query.trim().length() == 0
					? R.string.listmanager2026_add_items_search_first
					: R.string.listmanager2026_add_items_no_results
			);
		} else {
			emptyView.setText(items.isEmpty() || (query.trim().length() == 0)
					? R.string.listmanager2026_add_items_empty
					: R.string.listmanager2026_add_items_no_results
			);
		}
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}

	private void updateSelectionUi() {
		// Guards calls made before the views and adapter are bound.
		if ((adapter == null) || (selectionCountView == null)) return;
		int selected = adapter.getSelectedItemCount();
		selectionCountView.setText(getString(R.string.listmanager2026_selection_count, selected));

		Dialog dialog = getDialog();
		if (dialog instanceof AlertDialog) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			// Add is enabled only when at least one item is selected and no search is in flight.
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled((selected > 0) && !loading);
		}
	}

	private boolean isOnlineSearch() {
		// Both search modes require the manager to report unavailable, and the repository
		// interface decides which one applies; refreshResults checks online first.
		return (filter != null) && !filter.isAvailable() && (repository instanceof SignalIdQuery);
	}

	private boolean isLocalSearch() {
		return (filter != null) && !filter.isAvailable() && (repository instanceof IdQuery);
	}

	private void cancelSearch() {
		if (searchFuture != null) {
			// cancel(true) may interrupt the worker, and the signal lets queryIds stop. Clearing
			// activeSearch makes onSearchFinished ignore a late result.
			searchFuture.cancel(true);
			searchFuture = null;
		}
		activeSearch = null;
		if (searchSignal != null) {
			searchSignal.cancel();
			searchSignal = null;
		}
	}

	private void clearResults() {
		adapter.clearSelection();
		// The selection is cleared too, since its positions refer to the old list.
		adapter.updateDataSet(new ArrayList<>());
		updateEmptyState(true);
		updateSelectionUi();
	}

	private String normalizedQuery() {
		Locale locale = Locale.getDefault();
		return (filter == null)
				? query.toLowerCase(locale)
				: filter.normalizeQuery(query, locale);
	}

	private List queryLocalItems() {
		if (repository == null) return new ArrayList<>();
		// Passes the trimmed query rather than normalizedQuery, and runs on the calling thread.
		return ((IdQuery) repository).queryIds(listId, query);
	}

	private ArrayList getSelectedIds() {
		ArrayList result = new ArrayList<>();
		for (Integer index : adapter.getSelectedPositions()) {
			// Skips selected positions that no longer fit the adapter.
			if ((index == null) || (index < 0) || (index >= adapter.getItemCount())) continue;
			IFlexible item = adapter.getItem(index);
			if (item instanceof HasCountSource) {
				result.add(((HasCountSource) item).getCountSource().getId());
			}
		}
		return result;
	}

	private List filterItems() {
		// Local search bypasses items and matchesQuery; the repository does the matching.
		if (isLocalSearch()) return queryLocalItems();

		List result = new ArrayList<>();
		String request = normalizedQuery();
		for (CategoryInfo item : (List<CategoryInfo>) items) {
			if (matchesQuery(item, request)) result.add(item);
		}
		return result;
	}

	public interface SelectionListener {
		void onSelected(ArrayList selectedCategoryIds);
	}

	/**
	 * Runs one online query on the executor and always posts an outcome back to the main thread,
	 * even after cancellation.
	 */
	private class SearchTask implements Runnable {
		private final String query;
		private final CancellationSignal signal;

		private SearchTask(String query, CancellationSignal signal) {
			this.query = query;
			this.signal = signal;
		}

		@Override
		public void run() {
			List localResults = new ArrayList<>();
			Exception error = null;
			try {
				if (!signal.isCanceled()) {
					localResults = ((SignalIdQuery) repository).queryIds(listId, query, signal);
				}
			} catch (OperationCanceledException cancelled) {
				localResults = new ArrayList<>();
			} catch (Exception exception) {
				error = exception;
				localResults = new ArrayList<>();
			}

			final List finalResults = localResults;
			final Exception finalError = error;
			handler.post(new Runnable() {
				@Override
				public void run() {
					onSearchFinished(SearchTask.this, finalResults, finalError);
				}
			});
		}
	}

	private void onSearchFinished(SearchTask task, List localResults, Exception error) {
		// Ignora i risultati di una ricerca già superata
		if (activeSearch != task) return;
		activeSearch = null;
		searchFuture = null;
		// The signal is cleared only if a newer search has not already replaced it.
		if (searchSignal == task.signal) searchSignal = null;

		setLoading(false);
		// If the text changed while this task ran, the results are dropped and a new search
		// starts. Example: the task searched "ab", but the field now holds "abc".
		if (!task.query.equals(query.trim())) {
			refreshResults(true);
			return;
		}
		if (error != null) {
			// On error, the empty result list is still shown below the toast.
			Toast.makeText(requireContext(), R.string.listmanager2026_add_items_search_error, Toast.LENGTH_SHORT).show();
		}

		List adapterResults = new ArrayList<>();
		for (CategoryInfo item : (List<CategoryInfo>) localResults) adapterResults.add(filter.createFilter(item));
		adapter.updateDataSet(adapterResults);
		updateEmptyState(localResults.isEmpty());
		updateSelectionUi();
	}
}
