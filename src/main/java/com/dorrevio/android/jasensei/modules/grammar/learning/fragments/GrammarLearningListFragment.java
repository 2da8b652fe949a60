/*
 * Shows the grammar list for learning by loading rows from a GrammarDao cursor on a background
 * AsyncTask and displaying them through a GrammarListAdapter in a RecyclerView. Search
 * submissions, the favorites toggle, filter applies, view creation and each resume all replace the
 * shared cursor field, cancel any running LoadGrammarTask and start a new one. Only the newest
 * task's onPostExecute pushes its items into the adapter. The favorites flag is stored in the
 * "grammar_module_prefs" preferences, so it is restored when the fragment is recreated. An item
 * click either opens the module install screen or passes the grammar id to the host activity, and
 * the item action toggles a grammar's favorite flag in the database and on the shown row.
 */
package com.dorrevio.android.jasensei.modules.grammar.learning.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import app.database.GrammarDao;
import decoration.DividerDecoration;
import app.display.IconTintHelper;
import app.display.SearchFocusHelper;
import app.filters.FilterSettings;
import app.grammar2.GrammarEntry;
import app.grammar.ui.GrammarFiltersDialog;
import app.ui.grammar.GrammarItem;
import grammar.module.GrammarListAdapter;
import app.common.ItemAdapter;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Grammar list for learning grammar module.
 */
public class GrammarLearningListFragment extends Fragment implements GrammarListAdapter.ItemActionListener, GrammarFiltersDialog.ApplyListener {
    // views
    private ConstraintLayout searchArea;
    private FrameLayout recyclerContainer;

    // search
    private SearchView searchView;

    // buttons
    private MaterialButton favoritesButton;
    private MaterialButton filterButton;

    // db
    private GrammarDao dbHelper;
    /**
     * Current list cursor, shared with LoadGrammarTask. Every reload replaces it, and the previous
     * value is passed back into findAllSorted. onDestroy sets it to null.
     */
    private Cursor cursor;

    // list
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private GrammarListAdapter adapter;
    private List grammarItems = new ArrayList();
    /**
     * Most recently started load. Every reload path cancels it before starting a new one, so a
     * superseded task never reaches onPostExecute.
     */
    private LoadGrammarTask loadTask;

    // data
    private boolean favoriteViewActive = false;
    /**
     * Last submitted search text, trimmed and with each pair of spaces collapsed to one. For
     * example, "  ni  yoru " becomes "ni yoru". It is empty when no search is active.
     */
    private String searchQuery = "";

    // host activity listener
    private GrammarSelectionListener selectionListener;

    /**
     * Must be implemented by the host activity. onAttach casts the attaching activity to this
     * type, and item clicks report the chosen grammar id through it.
     */
    public interface GrammarSelectionListener {
        public void onSelectGrammar(Long grammarId);
    }

    /**
     * Creates the adapter with no items; LoadGrammarTask fills it later through updateDataSet. The
     * adapter is wired to the RecyclerView with a smooth-scroll layout manager and dividers. This
     * must run after bindViews, because it uses recyclerView.
     */
    private void setupList() {
        // list setup
        adapter = new GrammarListAdapter(null, this);
        adapter.setNotifyChangeOfUnfilteredItems(false);
        adapter.setNotifyMoveOfFilteredItems(false);

        // layout manager
        layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager); // set LayoutManager to RecyclerView

        // divider
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        // on click listener
        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i) {
                // skip click if item is not a grammar item
                if (!(adapter.getItem(i) instanceof GrammarItem)) {
                    return true;
                }
                // load selected item
                GrammarItem grammarItem = (GrammarItem) adapter.getItem(i);
                // A grammar whose content in the current language is 50 characters or fewer leads
                // to the module install screen. Any other grammar is handed to the host by its id.
                if (isGrammarAvailable(grammarItem)) {
                    // open module install
                    openModuleInstall();
                } else {
                    // show grammar
                    selectionListener.onSelectGrammar(grammarItem.getGrammar().getId());
                }
                return true;
            }
        });
    }

    /**
     * Looks up every view field used by the fragment. onCreateView calls this before any other
     * setup that touches these fields.
     */
    private void bindViews(@NonNull View view) {
        searchArea = view.findViewById(R.id.grammar_search_area);
        searchView = view.findViewById(R.id.search_view);
        favoritesButton = view.findViewById(R.id.top_menu_favorites);
        filterButton = view.findViewById(R.id.top_menu_filter_button);
        recyclerContainer = view.findViewById(R.id.recycler_view_container);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    private void loadFavoriteState() {
        // Reads the stored favorites flag, which defaults to false when it was never saved. It is
        // called from both onCreate and onCreateView, so a recreated view matches the stored
        // state.
        favoriteViewActive = AppPreferences.getPreferences(getActivity(), "grammar_module_prefs").getBoolean("grammar_favorite_view_activated", false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof Activity){
            selectionListener = (GrammarSelectionListener) context;
        }
    }

    /**
     * Hide the keyboard.
     */
    public void hideKeyboard() {
        SearchFocusHelper.focusSearchView(getActivity(), searchView);
    }

    @Override
    public void onApply() {
        // the filter was applied
        // set actual state
        favoriteViewActive = false;
        SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "grammar_module_prefs").edit();
        editor.putBoolean("grammar_favorite_view_activated", favoriteViewActive);
        editor.apply();

        // refresh list
        // first cursor
        // and force refresh at the load task creation
        cursor = dbHelper.findAllSorted(cursor);
        if (loadTask != null){
            loadTask.cancel(true);
        }
        // The cursor must be rebuilt before the task is created, because the Cursor constructor
        // captures it.
        loadTask = new LoadGrammarTask(cursor);
        loadTask.execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // database
        dbHelper = new GrammarDao(getActivity());
        // The DAO is opened once per fragment instance and reused by every load. Once onDestroy
        // nulls it, refreshGrammarList, onResume and onItemAction do nothing.
        dbHelper.open();

        // get passed arguments, if any
        getArguments();

        // load favorite state
        loadFavoriteState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_grammar_learning, container, false);

        // init views
        bindViews(view);

        // load favorite state
        loadFavoriteState();

        // search bar
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Binds the field to the activity's searchable configuration. Turning off
        // iconified-by-default keeps the text field expanded instead of collapsed to an icon.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);

        // customise searchview
        View plate = searchView.findViewById(R.id.search_plate);
        // Recolors the inner SearchView parts, found by their appcompat ids, so the plate, icons
        // and text are white and the hint is grey.
        plate.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.ja_white_always), PorterDuff.Mode.MULTIPLY);
        ImageView magImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        IconTintHelper.tintImageView(getActivity(), magImage, R.color.ja_white_always);
        ImageView closeImage = (ImageView) searchView.findViewById(R.id.search_close_btn);
        IconTintHelper.tintImageView(getActivity(), closeImage, R.color.ja_white_always);
        TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_white_always));
        textView.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.ja_medium_grey));

        // change focus effect
        searchView.setFocusable(false);
        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        // layout manager
        setupList();

        // refresh list
        refreshGrammarList();

        // link buttons
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavoriteView();
            }
        });
        // Request code 1 and the target fragment let GrammarFiltersDialog call onApply on this
        // fragment. The arguments bundle is left empty.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create dialog
                GrammarFiltersDialog dialog = new GrammarFiltersDialog();
                // set target fragment to get some informations here
                dialog.setTargetFragment(GrammarLearningListFragment.this, 1);
                // add data
                Bundle args = new Bundle();
                dialog.setArguments(args);
                // and show it
                JaSenseiApplication.showDialogFragment(getActivity(), dialog, false);
            }
        });

        // search bar
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // get selected language
                String language = AppPreferences.getLanguage(getActivity());
                // do different real searches based on selected language
                if (language.equals("fr")) {
                    // french
                } else if (language.equals("en")) {
                    // english
                }
                // normal search
                searchQuery = query.trim().replaceAll("  ", " ");
                // Non-empty text sets the adapter filter, and the task then runs searchByText.
                // Empty text resets the cursor to the full sorted list and clears the filter, and
                // the task falls back to that cursor because an empty query is never searched.
                if (query.length() > 0) {
                    adapter.setFilter(query);
                } else {
                    cursor = dbHelper.findAllSorted(cursor);
                    adapter.setFilter("");
                }
                if (loadTask != null){
                    loadTask.cancel(true);
                }
                // The String constructor captures the fragment's cursor at this moment as its
                // fallback for an empty query.
                loadTask = new LoadGrammarTask(searchQuery);
                loadTask.execute();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // SearchView submits no empty query, so a cleared search (X button or erased text)
                // reloads the full list here; any other text reloads only on submit.
                if (newText.length() == 0) onQueryTextSubmit(newText);
                // Returning false lets the SearchView perform its default handling.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // remove search listener
        searchView.setOnQueryTextListener(null);

        // After this, refreshGrammarList and onItemAction return early, because dbHelper is null.
        if (dbHelper != null) {
            dbHelper.invalidateCache();
        }
        dbHelper = null;
        cursor = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel any running task
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the fragment resumes, picking up database changes made
        // elsewhere. The checks skip the reload when the fragment is detached or the DAO has been
        // dropped.
        if (getActivity() != null && dbHelper != null) {
            refreshGrammarList();
        }
    }

    /**
     * Uses the favorites query or the full sorted list, depending on favoriteViewActive, and
     * starts a fresh task on it. If the DAO returns a null cursor, the previous task is still
     * cancelled, no new one starts, and the current list stays as it is.
     */
    public void refreshGrammarList() {
        if (getActivity() == null || dbHelper == null){
            return;
        }
        // reload grammar items from db
        if (favoriteViewActive) {
            cursor = dbHelper.findFavorites();
        } else {
            cursor = dbHelper.findAllSorted(cursor);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // sorting and filtering of items handled in the 'LoadGrammarTask' async task
        if (cursor != null){
            loadTask = new LoadGrammarTask(cursor);
            loadTask.execute();
        }
    }

    /**
     * Toggles the favorite flag of one row. It reads the stored flag by id, and only when exactly
     * one row matches does it write the opposite value. The new value is copied onto the in-memory
     * grammar of the item at position, and only that row is redrawn. For example, a stored 1 calls
     * updateFavorite(0, id), and any other stored value becomes 1.
     */
    @Override
    public void onItemAction(long itemId, int position) {
        if (dbHelper == null) {
            return;
        }
        // get grammar from database from id
        Cursor c = dbHelper.findById(itemId);
        if (c != null) {
            if (c.getCount() == 1) {
                GrammarEntry selected = new GrammarEntry(c);
                GrammarItem grammarItem = (GrammarItem) adapter.getItem(position);
                // toggle favorite in database
                if (selected.getFavorite() == 1) {
                    dbHelper.updateFavorite(0, itemId);
                    grammarItem.getGrammar().setFavorite(0);
                } else {
                    dbHelper.updateFavorite(1, itemId);
                    grammarItem.getGrammar().setFavorite(1);
                }
                // and reload updated item
                recyclerView.getAdapter().notifyItemChanged(position);
            }
            // The lookup cursor is closed whether or not exactly one row matched.
            c.close();
        }
    }

    /**
     * Open install screen into module manager activity.
     */
    private void openModuleInstall() {
        if (getActivity() == null){
            return;
        }
        Intent openModuleManager = new Intent(getActivity(), ModuleManagerInstallActivity.class);
        // Passes a fixed module id under ARGS_SELECTED_MODULE_ID for the install activity.
        openModuleManager.putExtra("ARGS_SELECTED_MODULE_ID", 8);
        startActivity(openModuleManager);
    }

    private boolean isGrammarAvailable(GrammarItem grammarItem) {
        // True only when the item and its grammar exist, the fragment is attached, and the
        // grammar's content in the app language has at most 50 characters. For example, 50
        // characters gives true and 51 gives false.
        if (grammarItem != null && grammarItem.getGrammar() != null && getActivity() != null && grammarItem.getGrammar().getContent(AppPreferences.getLanguage(getActivity())).length() <= 50) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Toggle the favorite view to only show favorites or all the grammar in database
     */
    private void toggleFavoriteView() {
        // toggle state
        if (favoriteViewActive) {
            favoriteViewActive = false;
        } else {
            favoriteViewActive = true;
        }

        // save state
        SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "grammar_module_prefs").edit();
        // Saved immediately with apply(), so loadFavoriteState restores the same view on the next
        // creation.
        editor.putBoolean("grammar_favorite_view_activated", favoriteViewActive);
        editor.apply();

        // refresh list
        // first cursor
        // and force refresh at the load task creation
        if (!favoriteViewActive) {
            // Turning favorites off reloads the full sorted list, and turning them on swaps in the
            // favorites query.
            cursor = dbHelper.findAllSorted(cursor);
        } else {
            cursor = dbHelper.findFavorites();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadGrammarTask(cursor);
        loadTask.execute();
    }

    /**
     * Loads the grammar items from the database cursor in the background.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadGrammarTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Cursor listed when no search text applies. It belongs to the fragment, so doInBackground
         * never closes it.
         */
        private Cursor cachedCursor;
        private String query;
        /**
         * True only for the search constructor. When it is false, the query is never searched.
         */
        private boolean filterByQuery;
        /**
         * Built on the background thread and handed to the adapter only in onPostExecute, on the
         * main thread.
         */
        private List grammarItems = new ArrayList();

        /**
         * Search constructor. Besides the query, it captures the fragment's current cursor, which
         * doInBackground lists when the query is empty.
         */
        LoadGrammarTask(String query) {
            this.query = query;
            filterByQuery = true;
            if (cachedCursor != null) {
                cachedCursor.close();
                cachedCursor = null;
            }
            // An empty query lists the fragment's current cursor.
            cachedCursor = cursor;
        }

        /**
         * List constructor. It always lists the given cursor and never runs a text search.
         */
        LoadGrammarTask(Cursor cursor) {
            this.cachedCursor = cursor;
            query = "";
            filterByQuery = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... a) {
            // prepare items list
            grammarItems = new ArrayList();
            Cursor cursor = null;
            // A non-empty query from the search constructor runs searchByText. Otherwise the
            // cached cursor is used only if it has rows, so an empty or null cursor produces an
            // empty list.
            if (query != null && filterByQuery && query.length() > 0) {
                // search was done
                cursor = dbHelper.searchByText(query);
            } else {
                if (cachedCursor != null && cachedCursor.getCount() > 0) {
                    cursor = cachedCursor;
                }
            }

            // fill it
            if (cursor != null && cursor.getCount() > 0) {
                // Rewinds to before the first row, because the cached cursor may already have been
                // walked by an earlier task that shared it.
                cursor.moveToPosition(-1);
                List<GrammarEntry> grammarEntries = new ArrayList<GrammarEntry>();

                while (cursor != null && cursor.moveToNext()) {
                    // check for cancellation
                    if (isCancelled()) {
                        // Once the task is cancelled, the loop keeps advancing through the cursor
                        // but stops adding entries.
                        continue;
                    }

                    // prepare objects
                    final GrammarEntry grammarEntry = new GrammarEntry(cursor);

                    // filter by jlpt
                    if ((FilterSettings.jlpt5 == false && grammarEntry.getJlpt() == 5) ||
                            (FilterSettings.jlpt4 == false && grammarEntry.getJlpt() == 4) ||
                            (FilterSettings.jlpt3 == false && grammarEntry.getJlpt() == 3) ||
                            (FilterSettings.jlpt2 == false && grammarEntry.getJlpt() == 2) ||
                            (FilterSettings.jlpt1 == false && grammarEntry.getJlpt() == 1)
                    )
                    {// EXCEPT if favorite view
                        // A row is dropped when the FilterSettings switch for its JLPT level is
                        // off. For example, jlpt3 false drops level-3 entries, while levels
                        // outside 1 to 5 always pass. In favorites view this check and the
                        // progress check below keep the row.
                        if (favoriteViewActive) {
                        } else {
                            continue;
                        }
                    }

                    // filter by progress/tracking
                    if ((FilterSettings.progressLevel1 == false && grammarEntry.getTracking() == 0) ||
                            (FilterSettings.progressLevel2 == false && grammarEntry.getTracking() == 1) ||
                            (FilterSettings.progressLevel3 == false && grammarEntry.getTracking() == 2) ||
                            (FilterSettings.progressLevel4 == false && grammarEntry.getTracking() == 3)
                    )
                    {// EXCEPT if favorite view
                        // progressLevel1 to progressLevel4 correspond to tracking values 0 to 3.
                        // For example, progressLevel2 false drops entries with tracking 1, and
                        // tracking values outside 0 to 3 always pass.
                        if (favoriteViewActive) {
                        } else {
                            continue;
                        }
                    }

                    // add to grammar entries list
                    grammarEntries.add(grammarEntry);
                }

                // convert grammar entries to grammar items
                for (int i = 0; i < grammarEntries.size(); i++) {
                    // Each item's id string is the grammar's numeric id written in decimal.
                    grammarItems.add(new GrammarItem(String.valueOf(grammarEntries.get(i).getId()), grammarEntries.get(i)));
                }
            }
            // Only the search cursor opened by this task is closed. The cached cursor stays open
            // for later tasks, which may reuse it.
            if (cursor != null && cursor != cachedCursor) {
                cursor.close();
            }

            // Always reports success, and onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("TASK GRAMMAR LIST", "CANCELLED");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // set data into recyclerview
            if (adapter != null && getActivity() != null) {
                // Skips the update when the fragment is detached, the adapter is gone, or the task
                // was cancelled, so a superseded load never overwrites newer results.
                if (!isCancelled()) {
                    adapter.updateDataSet(grammarItems);
                }
            }
        }
    }
}
