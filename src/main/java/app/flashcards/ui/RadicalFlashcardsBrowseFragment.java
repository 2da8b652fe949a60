/*
 * Shows a dialog listing radical flashcards for the row ids passed in the arguments, grouped under
 * sticky section headers that follow the current sort column. LoadCardsTask does the loading: it
 * queries an ordered cursor and two review levels, builds FlashcardItem rows off the UI thread,
 * then hands them to the adapter on the UI thread. Swiping a card toggles its mark in the static
 * SortUtils.cachedKeys. Tapping an unmarked card reports its index to the target fragment and
 * closes the dialog. The bottom menu clears, inverts or exports the marks, and the sort and filter
 * dialogs lead back to a reload that scrolls to the top. Marks, loaded ids and review days live in
 * static SortUtils fields, so marks already there when the view is created decide whether the
 * bottom menu starts visible.
 */
package app.flashcards.ui;

import android.animation.Animator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import eu.davidea.fastscroller.FastScroller;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.common.ItemAdapter;
import app.database.DueSql;
import app.database.RadicalDao;
import app.database.RadicalsDbAdapter;
import app.display.DialogWindowUtils;
import app.flashcards.FlashcardItem;
import app.flashcards.SectionHeaderItem;
import app.kanji.Radical;
import app.prefs.AppPreferences;
import app.radicals2.RadicalListManagerDialog;
import app.settings.SortUtils;
import decoration.DividerDecoration;
import radicals.RadicalsModule;

// Dialog listing the radical flashcards; a card can be opened,
// or marked to take it out of the selection

public class RadicalFlashcardsBrowseFragment extends DialogFragment implements RadicalsFilterDialog.FilterListener, SortingDialogFragment.SortingListener {

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public RadicalsModule adapter;
    public LoadCardsTask loadTask;
    public FastScroller fastScroller;
    /**
     * Ordered result of the current load. Each doInBackground replaces it, and the cleanup queued
     * in onDestroy closes it.
     */
    public Cursor cursor;
    /**
     * Cards built by the last load. doInBackground replaces this with a new list, and
     * onPostExecute hands it to the adapter.
     */
    public List items = new ArrayList<>();
    /**
     * Row ids from the arguments, as Integer values. A load uses them while SortUtils.selectedIds
     * is empty, and the counters and bottom menu actions fall back to them then.
     */
    public ArrayList dataIds = new ArrayList();
    /**
     * dataIds widened to long, in the same order; itemIdStrings holds the same ids as strings.
     * Both are built once in onCreateView and reused by doInBackground when it loads from dataIds.
     */
    public ArrayList itemIds = new ArrayList<>();
    public ArrayList itemIdStrings = new ArrayList<>();
    public RadicalDao radicalRepository;
    public RadicalsDbAdapter radicalCache;
    /**
     * Target fragment cast in onCreateView. It receives the index of the opened card, and the
     * clear signal after a sort or filter reload.
     */
    public SelectionListener listener;
    /**
     * Index from the arguments to scroll near after a load; -1 means none was given.
     */
    public int predefinedPosition = -1;
    public SharedPreferences prefs;
    public ConstraintLayout topMenu, explanationSlide, bottomMenu;
    public MaterialButton filterButton, sortButton, resetButton, swapSelectionButton, addToListButton;
    public ConstraintLayout takenOutCounterArea;
    public TextView takenOutValue;
    public TextView remainingValue;
    public FrameLayout generalView;
    public ContentLoadingProgressBar loadingProgressBar;
    public TextView cardsCountText;
    public RelativeLayout explanationContent;

    /**
     * Sorting callback: reloads with resetScroll true, so onPostExecute notifies the listener and
     * jumps to the top.
     */
    @Override
    public void onSortingApplied() {
        loadTask = new LoadCardsTask(true); // reset scroll here
        loadTask.execute();
    }

    /**
     * Filter callback: the same reload as after sorting, also resetting the scroll.
     */
    @Override
    public void onFiltersApplied() {
        loadTask = new LoadCardsTask(true); // also when filters changed
        loadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Opens both databases, reads the ids and start position, starts the first load, then wires
     * the menu buttons. The title feature is requested first because Window.requestFeature only
     * works before the dialog's content is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_radicals_flashcards_browse, container, false);
        prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");

        // Initialize DB and Cursor logic
        radicalRepository = new RadicalDao(getActivity());
        // Both adapters are opened before the first LoadCardsTask starts, since doInBackground
        // queries both.
        radicalRepository.open6();
        radicalCache = new RadicalsDbAdapter(getActivity());
        radicalCache.open();
        // Throws ClassCastException if the target fragment does not implement SelectionListener;
        // with no target fragment, listener is null.
        listener = (SelectionListener) getTargetFragment();

        // get data keys from main list, and position (if exists)
        dataIds = getArguments().getIntegerArrayList("args_data_ids_integers");
        // Stays -1 when the caller passed no position.
        predefinedPosition = getArguments().getInt("args_predefined_position_in_list", -1);

        bindViews(view);

        // show hints
        showExplanationHints();

        // recycler & adapter setup
        setupRecycler();

        // lists of items
        for (int i = 0; i < dataIds.size(); i++) {
            // Each Integer is unboxed to int and widened to long, so id 12 becomes 12L here and
            // "12" in the string list.
            itemIds.add((long) (int) dataIds.get(i));
            itemIdStrings.add(String.valueOf(dataIds.get(i)));
        }

        // bottom menu only shown while cards are marked
        if (SortUtils.cachedKeys.size() > 0) bottomMenu.setVisibility(View.VISIBLE);
        else bottomMenu.setVisibility(View.GONE);

        // The first load keeps the scroll, so onPostExecute can move near predefinedPosition
        // instead of the top.
        loadTask = new LoadCardsTask(false); // no reset scroll here
        loadTask.execute();

        // The sorting dialog targets this fragment, which implements
        // SortingDialogFragment.SortingListener. Opening it also dismisses the first-time hint for
        // good.
        sortButton.setOnClickListener(view12 -> {
            SortingDialogFragment sortingDialog = new SortingDialogFragment();
            sortingDialog.setTargetFragment(RadicalFlashcardsBrowseFragment.this, 2);
            JaSenseiApplication.showDialogFragment(getActivity(), sortingDialog, false);
            hideExplanationContent();
        });

        // The filter dialog gets the original argument ids, not the subset loaded last, so it
        // works over the full set passed in.
        filterButton.setOnClickListener(view1 -> {
            RadicalsFilterDialog filterDialog = new RadicalsFilterDialog();
            filterDialog.setTargetFragment(RadicalFlashcardsBrowseFragment.this, 1);
            Bundle argsSorting = new Bundle();
            argsSorting.putIntegerArrayList("args_data_ids_integers", dataIds);
            filterDialog.setArguments(argsSorting);
            JaSenseiApplication.showDialogFragment(getActivity(), filterDialog, false);
            hideExplanationContent();
        });

        // Clears every mark and slides the bottom menu out. It then reloads without a scroll
        // reset, so the cards redraw unmarked while the loaded set in SortUtils.selectedIds stays
        // the same.
        resetButton.setOnClickListener(view13 -> {
            SortUtils.cachedKeys.clear();
            resetButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideOutDown).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    bottomMenu.setVisibility(View.GONE);
                }
            }).duration(400).playOn(bottomMenu);
            // Cancelling the running load keeps its results off screen, because a cancelled
            // AsyncTask gets onCancelled instead of onPostExecute.
            if (loadTask != null) loadTask.cancel(true);
            loadTask = new LoadCardsTask(false);
            loadTask.execute();
            updateCounters();
        });

        swapSelectionButton.setOnClickListener(view14 -> {
            // Inverts the marks over the loaded ids. With loaded ids [4, 7, 9] and marks [7], the
            // marks become [4, 9].
            if (SortUtils.cachedKeys.size() > 0) {
                ArrayList allSelected;
                if (SortUtils.selectedIds.size() > 0) allSelected = SortUtils.selectedIds;
                else allSelected = dataIds;
                ArrayList itemsToMark = new ArrayList<>();
                for (Object key : allSelected) {
                    // inverse selection
                    if (!SortUtils.cachedKeys.contains(key)) {
                        itemsToMark.add(key);
                    }
                }
                // If every loaded card is already marked, the list is empty and the marks and
                // cards stay as they were.
                if (itemsToMark.size() > 0) {
                    SortUtils.cachedKeys = itemsToMark;
                    if (loadTask != null) loadTask.cancel(true);
                    loadTask = new LoadCardsTask(false);
                    loadTask.execute(); // reload so the marks follow the new selection
                }
            }
            updateCounters();
        });

        // Sends the unmarked loaded ids to the list manager. With loaded [3, 5, 8] and marked [5],
        // it passes [3, 8]. With nothing unmarked, it shows a toast, vibrates and opens nothing.
        addToListButton.setOnClickListener(view15 -> {
            // add the unmarked items to a user list
            RadicalListManagerDialog listDialog = new RadicalListManagerDialog();
            Bundle bundle = new Bundle();
            ArrayList allSelected = dataIds;
            if (SortUtils.selectedIds.size() > 0) allSelected = SortUtils.selectedIds;
            ArrayList<Integer> itemsToMark = new ArrayList<>();
            for (Object key : allSelected) {
                // keep the items that are not marked
                if (!SortUtils.cachedKeys.contains(key)) {
                    // The keys come from Integer lists (the arguments or loadedIds), so the cast
                    // matches them.
                    itemsToMark.add((Integer) key);
                }
            }
            if (itemsToMark.size() < 1) {
                Toast.makeText(getActivity(), R.string.list_management_select_one_item, Toast.LENGTH_SHORT).show();
                JaSenseiApplication.vibrate(getActivity());
                return;
            }
            bundle.putIntegerArrayList("args_selected_radicals_integerarray", itemsToMark);
            listDialog.setArguments(bundle);
            JaSenseiApplication.showDialogFragment(getActivity(), listDialog, false);
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background thread if a load is running.
        if (loadTask != null) loadTask.cancel(true);
        // Queued on the same serial executor as the loads, so it runs after any running load ends.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            radicalCache.closeHelper();
            radicalRepository.reset();
            // instanceof is false for null, so the cursor is closed only when a load created one.
            if (cursor instanceof Cursor) {
                cursor.close();
                cursor = null;
            }
        });
    }

    /**
     * Both flags default to true, so the first time the main hint slides in and the filter and
     * sort buttons flash. Once the main hint is dismissed, the swipe hint shows instead, until the
     * first swipe hides it.
     */
    private void showExplanationHints() {
        // guidebook display if first time
        if (prefs.getBoolean("flashcard_browse_explanation_displayed", true)) {
            explanationContent.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown).delay(200).duration(300).playOn(explanationContent);
            YoYo.with(Techniques.Flash).delay(1000).repeat(1).playOn(filterButton);
            YoYo.with(Techniques.Flash).delay(1000).repeat(1).playOn(sortButton);
        } else {
            // still display that on first selection
            if (prefs.getBoolean("flashcard_browse_explanation_slide_items_displayed", true)) {
                explanationSlide.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp).delay(400).duration(300).playOn(explanationSlide);
            }
        }
    }

    /**
     * Runs on every swipe but acts only while the hint is visible, so the flag is written once.
     * The view becomes GONE only when the slide-out animation ends.
     */
    private void hideExplanationSlide() {
        int currentVisibility = explanationSlide.getVisibility();
        if (currentVisibility == View.VISIBLE) {
            SharedPreferences.Editor editPrefs = prefs.edit();
            editPrefs.putBoolean("flashcard_browse_explanation_slide_items_displayed", false);
            editPrefs.apply();
            YoYo.with(Techniques.SlideOutDown).duration(300).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    explanationSlide.setVisibility(View.GONE);
                }
            }).playOn(explanationSlide);
        }
    }

    /**
     * Runs when sort or filter is opened. Clearing this flag is what makes showExplanationHints
     * pick the swipe hint the next time the dialog opens.
     */
    private void hideExplanationContent() {
        int currentVisibility = explanationContent.getVisibility();
        if (currentVisibility == View.VISIBLE) {
            SharedPreferences.Editor editPrefs = prefs.edit();
            editPrefs.putBoolean("flashcard_browse_explanation_displayed", false);
            editPrefs.apply();
            YoYo.with(Techniques.SlideOutUp).duration(300).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    explanationContent.setVisibility(View.GONE);
                }
            }).playOn(explanationContent);
        }
    }

    /**
     * Must run before showExplanationHints and setupRecycler, which use these views.
     */
    private void bindViews(View view) {
        topMenu = view.findViewById(R.id.top_menu_main);
        filterButton = view.findViewById(R.id.top_menu_filter_button);
        sortButton = view.findViewById(R.id.top_menu_sort_button);
        bottomMenu = view.findViewById(R.id.bottom_menu);
        resetButton = view.findViewById(R.id.bottom_menu_reset_button);
        swapSelectionButton = view.findViewById(R.id.bottom_menu_swap_selection_button);
        addToListButton = view.findViewById(R.id.bottom_menu_add_to_list);
        takenOutCounterArea = view.findViewById(R.id.taken_out_counter_area);
        takenOutValue = view.findViewById(R.id.taken_out_value);
        remainingValue = view.findViewById(R.id.remaining_value);
        generalView = view.findViewById(R.id.general_view);
        recyclerView = view.findViewById(R.id.kanji_recyclerview);
        loadingProgressBar = view.findViewById(R.id.loading_progressbar);
        fastScroller = view.findViewById(R.id.fast_scroller);
        cardsCountText = view.findViewById(R.id.text_cards_count);
        explanationContent = view.findViewById(R.id.explanation_content);
        explanationSlide = view.findViewById(R.id.explanation_content_slide);
    }

    /**
     * The adapter starts empty. Cards reach it only through updateDataSet in onPostExecute, with
     * sticky headers shown from the start.
     */
    private void setupRecycler() {
        adapter = new RadicalsModule(null, getActivity());
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        adapter.setMode(2);
        layoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.layoutManager;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        // fastscroller
        fastScroller.setAutoHideEnabled(true);
        fastScroller.setAutoHideDelayInMillis(1000);
        fastScroller.setHandleAlwaysVisible(false);
        fastScroller.setIgnoreTouchesOutsideHandle(false);
        fastScroller.setMinimumScrollThreshold(70);
        adapter.setFastScroller(fastScroller);
        adapter.setSwipeEnabled(true);
        // Always returns true. Only an unmarked FlashcardItem opens, and only when
        // SortUtils.kanjiLevel equals SortUtils.levelFilter; headers and marked cards do nothing.
        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // open an unmarked card when the level filter matches
                if (adapter.getItem(position) instanceof FlashcardItem) {
                    if (!((FlashcardItem) adapter.getItem(position)).isMarked()) {
                        if (SortUtils.kanjiLevel == SortUtils.levelFilter) {
                            // getCount was set to items.size() + 1 when the card was built, so it
                            // is one-based in load order. The third card sends index 2, then the
                            // dialog closes.
                            int positionReal = ((FlashcardItem) adapter.getItem(position)).getCount() - 1;
                            listener.onItemSelected(positionReal);
                            dismiss();
                        }
                    }
                }
                return true;
            }
        });
        adapter.addListener(new ItemAdapter.ItemSelectionListener() {
            @Override
            public void onItemSwipe(int position, int subPosition) {
                // toggle the mark of the card
                hideExplanationSlide();
                FlashcardItem item = (FlashcardItem) adapter.getItem(position);
                // Unmarking rebuilds cachedKeys without any entry equal to this row id, so
                // duplicate entries go too. Marking appends the id as an Integer, so later
                // contains() checks against Integer keys match it.
                if (item.isMarked()) {
                    item.setMarked(false);
                    ArrayList updatedKeys = new ArrayList<>();
                    for (int s = 0; s < SortUtils.cachedKeys.size(); s++) {
                        if (((Integer) SortUtils.cachedKeys.get(s)).intValue() != item.getStudyItem().getRowId().intValue()) {
                            updatedKeys.add(SortUtils.cachedKeys.get(s));
                        }
                    }
                    SortUtils.cachedKeys = updatedKeys;
                } else {
                    item.setMarked(true);
                    SortUtils.cachedKeys.add(new Integer(item.getStudyItem().getRowId().intValue()));
                }
                // Redraws only this row so it shows its new mark.
                adapter.notifyItemChanged(position);
                // animation for appearing / hiding bottom menu on selection
                if (SortUtils.cachedKeys.size() == 0 && bottomMenu.getVisibility() == View.VISIBLE) {
                    // The menu slides out when the last mark is removed (count 1 to 0), and
                    // becomes GONE only once the animation ends. The visibility checks skip the
                    // animation when the menu is already in that state.
                    YoYo.with(Techniques.SlideOutDown).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            bottomMenu.setVisibility(View.GONE);
                        }
                    }).duration(300).playOn(bottomMenu);
                } else if (SortUtils.cachedKeys.size() == 1 && bottomMenu.getVisibility() == View.GONE) {
                    // The menu slides in when the first mark is added (count 0 to 1). It is made
                    // visible at the start of the animation so the slide is seen.
                    YoYo.with(Techniques.SlideInUp).onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            bottomMenu.setVisibility(View.VISIBLE);
                        }
                    }).duration(300).playOn(bottomMenu);
                }
                updateCounters();
            }

            @Override
            public void onActionStateChanged(RecyclerView.ViewHolder vh, int position) {
            }
        });
    }

    /**
     * Reload of the card list. onPreExecute shows progress, doInBackground builds items from the
     * database and publishes ids and review days to SortUtils, and onPostExecute hands items to
     * the adapter and sets the scroll. execute() runs tasks one at a time on AsyncTask's serial
     * executor, the same one onDestroy queues its cleanup on.
     */
    public class LoadCardsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Maps each row id to its days until due, for review level 0 and level 1. Each task has
         * its own tables, so the ones an earlier task put in SortUtils are not touched by a later
         * task's clear().
         */
        public Hashtable firstReviewDays = new Hashtable();
        public Hashtable secondReviewDays = new Hashtable();
        public Cursor firstReviewCursor = null, secondReviewCursor = null;
        /**
         * True after a sort or filter: onPostExecute notifies the listener and scrolls to the top.
         */
        public boolean resetScroll;

        public LoadCardsTask(boolean resetScroll) {
            this.resetScroll = resetScroll;
        }

        /**
         * Called before doInBackground, on the UI (main) thread.
         * Used to initialize and display the ProgressBar to indicate that some work is being done.
         */
        @Override
        public void onPreExecute() {
            // Runs on the UI thread. The count text stays hidden until onPostExecute shows it with
            // the new total.
            loadingProgressBar.setVisibility(View.VISIBLE);
            cardsCountText.setVisibility(View.GONE);
            firstReviewDays.clear();
            secondReviewDays.clear();
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread and writes the fragment's cursor and items fields, which
         * onPostExecute reads after this returns. It returns true in every case.
         */
        @Override
        public Boolean doInBackground(Void... params) {

            // Background work.
            ArrayList itemsIds = new ArrayList<>();
            ArrayList itemsIdStrings = new ArrayList<>();
            ArrayList targetIds;

            // After a load, selectedIds holds the ids on screen. Reset, swap, sort and filter
            // reloads therefore start from the last loaded set, not from the arguments.
            if (SortUtils.selectedIds.size() > 0) {
                // ids of the items of the previous load
                targetIds = SortUtils.selectedIds;
                for (int i = 0; i < targetIds.size(); i++) {
                    // The same Integer to long and String conversion as in onCreateView, for the
                    // review queries.
                    itemsIds.add((long) (int) targetIds.get(i));
                    itemsIdStrings.add(String.valueOf(targetIds.get(i)));
                }
            } else {
                // ids passed in the arguments
                targetIds = dataIds;
                // Reuses the lists built in onCreateView instead of building them again.
                itemsIds = itemIds;
                itemsIdStrings = itemIdStrings;
            }

            // With no ids, no query runs: the cursor stays as it was and both review tables stay
            // empty.
            if (targetIds.size() > 0) {
                // create cursor ordered by given column
                cursor = SortUtils.queryOrderedCursor(targetIds, cursor, radicalCache, getActivity());
                // check due cards (2 levels only)
                firstReviewCursor = radicalRepository.queryByIds(0, itemsIdStrings);
                // Each row maps its radicalId to DueSql.daysUntilDue at the current time. A later
                // row with the same id overwrites the earlier value in the Hashtable.
                firstReviewCursor.moveToPosition(-1);
                while (firstReviewCursor != null && firstReviewCursor.moveToNext()) {
                    firstReviewDays.put(firstReviewCursor.getLong(firstReviewCursor.getColumnIndex("radicalId")), DueSql.daysUntilDue(firstReviewCursor, System.currentTimeMillis()));
                }
                secondReviewCursor = radicalRepository.queryByIds(1, itemsIdStrings);
                secondReviewCursor.moveToPosition(-1);
                while (secondReviewCursor != null && secondReviewCursor.moveToNext()) {
                    secondReviewDays.put(secondReviewCursor.getLong(secondReviewCursor.getColumnIndex("radicalId")), DueSql.daysUntilDue(secondReviewCursor, System.currentTimeMillis()));
                }
                // Only the two review cursors are closed here; the ordered cursor is still needed
                // to build items and is closed in onDestroy.
                if (firstReviewCursor != null) firstReviewCursor.close();
                if (secondReviewCursor != null) secondReviewCursor.close();
            }

            if (cursor instanceof Cursor) {
                items = new ArrayList<>();
                cursor.moveToPosition(-1); // rewind the cursor
                // header is declared outside the loop, and each sort branch below builds a new one
                // for the row being read.
                SectionHeaderItem header = null;
                // Every loaded row id is collected and then replaces selectedIds. After a load
                // it holds exactly the ids on screen, in display order, and later loads, swap,
                // add-to-list and the counters all read it.
                ArrayList<Integer> loadedIds = new ArrayList<>();
                // build one card per row, with a section header for the current sort
                while (cursor != null && cursor.moveToNext()) {
                    Radical item = new Radical(cursor);
                    // strokes sorting
                    if (SortUtils.sortColumn.equals("strokes")) {
                        // getQuantityString picks the plural form for the stroke count and formats
                        // the count into the text.
                        String groupName = getResources().getQuantityString(R.plurals.kanji_learning_strokes_count, item.getStrokeCount(), item.getStrokeCount());
                        header = new SectionHeaderItem(groupName, getActivity());
                        header.setSubtitle(groupName);
                        header.setTextColorRes(R.color.ja_dark_blue); // SECTION header items text color
                        header.setBackgroundColorRes(R.color.ja_light_medium_grey_transparent); // SECTION header items background color
                        header.setDraggable(false);
                        header.setEnabled(true);
                    }
                    // meanings sorting
                    if (SortUtils.sortColumn.equals("trad")) {
                        // The header is the first char of the meaning in the app language. An
                        // empty meaning gives a header with empty text.
                        String groupName = item.getMeaning(AppPreferences.getLanguage(getActivity()));
                        if (groupName.length() > 0) groupName = groupName.substring(0, 1);
                        header = new SectionHeaderItem(groupName, getActivity());
                        header.setSubtitle(groupName);
                        header.setTextColorRes(R.color.ja_dark_blue); // SECTION header items text color
                        header.setBackgroundColorRes(R.color.ja_light_medium_grey_transparent); // SECTION header items background color
                        header.setDraggable(false);
                        header.setEnabled(true);
                    }
                    // number sorting
                    else if (SortUtils.sortColumn.equals("num")) {
                        // Radical number 5 gives the radical_number text followed by " 5".
                        String groupName = getString(R.string.radical_number) + " " + item.getNumber();
                        header = new SectionHeaderItem(groupName, getActivity());
                        header.setSubtitle(groupName);
                        header.setTextColorRes(R.color.ja_dark_blue); // SECTION header items text color
                        header.setBackgroundColorRes(R.color.ja_light_medium_grey_transparent); // SECTION header items background color
                        header.setDraggable(false);
                        header.setEnabled(true);
                    }
                    // frequency sorting
                    else if (SortUtils.sortColumn.equals("freq_group")) {
                        String groupName = "";
                        // getFrequencyLabel is used as a string resource id. A label of 0, or a
                        // resource that resolves to an empty string, falls back to the generic
                        // frequency text.
                        if (item.getFrequencyLabel() > 0) {
                            groupName = getString(item.getFrequencyLabel());
                        }
                        if (groupName.length() == 0) groupName = getString(R.string.radical_search_description_frequency);
                        header = new SectionHeaderItem(groupName, getActivity());
                        header.setSubtitle(groupName);
                        header.setTextColorRes(R.color.ja_dark_blue); // SECTION header items text color
                        header.setBackgroundColorRes(R.color.ja_light_medium_grey_transparent); // SECTION header items background color
                        header.setDraggable(false);
                        header.setEnabled(true);
                    }

                    // review status sorting
                    if (SortUtils.sortColumn.equals(String.valueOf(0)) || SortUtils.sortColumn.equals(String.valueOf(1))) {
                        Hashtable itemsDays = new Hashtable();
                        // due status display - first level
                        if (SortUtils.sortColumn.equals(String.valueOf(0))) {
                            itemsDays = firstReviewDays;
                        }
                        // due status display - second level
                        else if (SortUtils.sortColumn.equals(String.valueOf(1))) {
                            itemsDays = secondReviewDays;
                        }
                        // days until the next review
                        if (itemsDays.containsKey(item.getRowId())) {
                            // Buckets are 0 or less (today, red), 1 to 3 (red), 4 to 10 (orange)
                            // and above 10 (well known, green). For example, 5 days falls in the
                            // within-10-days group.
                            int daysDifference = (int) itemsDays.get(item.getRowId());
                            if (daysDifference <= 0) {
                                String groupName = getString(R.string.review_today);
                                header = new SectionHeaderItem(groupName, getActivity());
                                header.setSubtitle(groupName);
                                header.setTextColorRes(R.color.ja_red);
                                header.setBackgroundColorRes(R.color.ja_light_red_transparent);
                            } else if (daysDifference > 0 && daysDifference <= 3) {
                                String groupName = getString(R.string.review_within_3days);
                                header = new SectionHeaderItem(groupName, getActivity());
                                header.setSubtitle(groupName);
                                header.setTextColorRes(R.color.ja_red);
                                header.setBackgroundColorRes(R.color.ja_light_red_transparent);
                            } else if (daysDifference > 3 && daysDifference <= 10) {
                                String groupName = getString(R.string.review_within_10days);
                                header = new SectionHeaderItem(groupName, getActivity());
                                header.setSubtitle(groupName);
                                header.setTextColorRes(R.color.ja_orange);
                                header.setBackgroundColorRes(R.color.ja_light_orange_transparent);
                            } else if (daysDifference > 10) {
                                String groupName = getString(R.string.well_known);
                                header = new SectionHeaderItem(groupName, getActivity());
                                header.setSubtitle(groupName);
                                header.setTextColorRes(R.color.ja_green);
                                header.setBackgroundColorRes(R.color.ja_light_green_transparent);
                            }
                        }
                        // new / never reviewed items
                        else {
                            // A row with no entry in the chosen table has no review at that level.
                            String groupName = getString(R.string.not_learned_yet);
                            header = new SectionHeaderItem(groupName, getActivity());
                            header.setSubtitle(groupName);
                            header.setBackgroundColorRes(R.color.ja_light_medium_grey_transparent);
                        }
                        // Every path in this block assigns header, so it is not null here.
                        header.setDraggable(false);
                        header.setEnabled(true);
                    }

                    // card item
                    FlashcardItem flashcard = new FlashcardItem(String.valueOf(item.getRowId()), item, header, items.size() + 1);

                    // MARKS
                    if (SortUtils.cachedKeys.contains(item.getRowId().intValue()))
                        flashcard.setMarked(true); // for reload purpose of already set keys
                    // The card keeps the header built for its row and a one-based position equal
                    // to its place in items.
                    items.add(flashcard);
                    // Ids are collected in cursor order, which is the display order.
                    loadedIds.add(Integer.valueOf(item.getRowId().intValue()));

                }
                SortUtils.selectedIds = loadedIds;
                // keep the review days of both levels
                SortUtils.cachedRows = firstReviewDays;
                SortUtils.cachedCounts = secondReviewDays;
            }

            return true;
        }

        /**
         * Called after doInBackground method completes.
         */
        @Override
        public void onPostExecute(Boolean result) {
            // Set the adapter with the new items (and notify at the same time)
            if (!RadicalFlashcardsBrowseFragment.this.isAdded() || isCancelled()) {
                // getString and the views cannot be used once the fragment is detached, so a late
                // result is dropped.
                return;
            }
            // The list and count update only when a cursor exists; the progress bar hides and the
            // count shows either way.
            if (cursor instanceof Cursor) {
                adapter.updateDataSet(items);
                // With 42 cards, 42 is formatted into the string and the whole text is
                // upper-cased.
                cardsCountText.setText(getString(R.string.flashcards_number_of_cards_in_deck, String.valueOf(items.size())).toUpperCase());
                // scroll near the predefined position, if any
                if (predefinedPosition > -1 && adapter.getItemCount() > predefinedPosition && adapter.getItemCount() > 3) {
                    recyclerView.scrollToPosition(predefinedPosition - 3);
                }
                // This runs after the predefined scroll, so after a sort or filter the list ends
                // at the top.
                if (resetScroll) {
                    listener.onSelectionCleared();
                    recyclerView.scrollToPosition(0); // filters, sorting etc
                }
            }
            loadingProgressBar.hide();
            cardsCountText.setVisibility(View.VISIBLE);
        }

        /**
         * Runs instead of onPostExecute for a cancelled task and only logs.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            Log.d("TASK ITEMS LOADING", "CANCELLED");
        }
    }

    /**
     * Taken out is the mark count; remaining is the loaded ids (selectedIds, else dataIds) minus
     * the marks. With 20 loaded and 3 marked, the counters show 3 and 17.
     */
    private void updateCounters() {
        int selectedAmount = SortUtils.cachedKeys.size();
        int remainingAmount = dataIds.size() - selectedAmount;
        if (SortUtils.selectedIds.size() > 0) {
            remainingAmount = SortUtils.selectedIds.size() - selectedAmount;
        }
        takenOutValue.setText(String.valueOf(selectedAmount));
        remainingValue.setText(String.valueOf(remainingAmount));
    }

    /**
     * The dialog window exists by onStart, so sizing is set here. It uses full screen unless the
     * screen_is_large resource is true, and DialogStyle.fromWidthRatio(0.5f) when it is.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }

    // Receives the position of the card opened from the list, or a reset of the selection
    public interface SelectionListener {
        /**
         * Zero-based index of the card in load order, from its getCount() - 1.
         */
        void onItemSelected(int selectedPosition);

        /**
         * Called after a sort or filter reload, just before the list scrolls to the top.
         */
        void onSelectionCleared();
    }
}
