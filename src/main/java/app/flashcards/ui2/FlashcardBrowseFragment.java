/*
 * Shows a dialog listing the cards of a deck, grouped under headers, where swiping a card toggles
 * it as taken out and tapping one sends its position back to the target fragment. The deck ids
 * arrive in the arguments. ItemsLoadTask queries a sorted cursor for the listed ids, caches days
 * until due from two review queries, and builds header and card items off the main thread before
 * handing them to the adapter. Selection state lives in static SortSettings fields: selectedIds
 * holds the listed ids and pendingIds the taken-out ones, and the swipe, reset, swap and
 * add-to-list actions read and rewrite them. onApply and onSortApplied, the callbacks of the
 * listener interfaces this class implements, reload the list with a scroll to the top. Database
 * helpers opened in onCreateView are closed after onDestroy, on the executor the load task runs
 * on.
 */
package app.flashcards.ui2;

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
import app.database.KanaDao;
import app.database.KanaTrackingDb;
import app.display.DialogWindowUtils;
import app.kana.KanaEntry2;
import app.kana.help.AddToListDialog;
import app.kana.results.KanaResultAdapter;
import app.prefs.AppPreferences;
import app.sorting.SortSettings;
import decoration.DividerDecoration;
import flashcards.FlashcardHeaderItem;
import flashcards.FlashcardItem;

/**
 * Dialog listing the cards of the current flashcard deck, in which the user can filter and sort the cards
 * and take cards out of the deck.
 */
public class FlashcardBrowseFragment extends DialogFragment implements FlashcardFilterDialog.FilterApplyListener, SortOptionsFragment.SortingListener {

    /**
     * Tracking database opened with open3 in onCreateView. Its queryByIds supplies the two
     * review-day caches, and it is closed in the cleanup that onDestroy posts.
     */
    public KanaTrackingDb databaseAdapter;
    /**
     * Passed to SortSettings.querySortedCursor to build the sorted card cursor. It is opened in
     * onCreateView and reset in the cleanup that onDestroy posts.
     */
    public KanaDao progressHelper;
    /**
     * The latest load task. Reset and swap cancel it before starting another, and onDestroy
     * cancels it.
     */
    public ItemsLoadTask itemsLoadTask;
    public ConstraintLayout topMenu;
    public ConstraintLayout bottomMenu;
    public MaterialButton addToListButton;
    public MaterialButton swapSelectionButton;
    public MaterialButton resetButton;
    public MaterialButton sortButton;
    public MaterialButton filterButton;
    public ConstraintLayout takenOutCounterArea;
    public TextView takenOutValue;
    public TextView remainingValue;
    public FrameLayout generalView;
    public RecyclerView kanaRecyclerView;
    public KanaResultAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public SharedPreferences prefs;
    public ContentLoadingProgressBar loadingProgressBar;
    public FastScroller fastScroller;
    public TextView cardsCountText;
    public RelativeLayout explanationContent;
    public ConstraintLayout explanationSlide;
    /**
     * Sorted card cursor, rewritten by the background task, which passes the previous value back
     * into querySortedCursor. It stays null when no ids were ever listed, and then onPostExecute
     * leaves the adapter as it was.
     */
    public Cursor cursor;
    /**
     * Taken from the target fragment in onCreateView. A tap on a card and a reload with scrolling
     * both report through it.
     */
    public SelectionCallback listener;
    /**
     * FlashcardItem objects, each carrying its header, built by the load task and handed to the
     * adapter. Each load that has a cursor replaces it with a new list.
     */
    public List items = new ArrayList<>();
    /**
     * Whole set of deck ids from the arguments. It is the fallback set whenever
     * SortSettings.selectedIds is empty.
     */
    public ArrayList<Integer> dataIds = new ArrayList<>();
    /**
     * Long and String copies of dataIds, filled once in onCreateView and used by the load task
     * when no filtered selection exists.
     */
    public ArrayList<Long> kanaIdsLong = new ArrayList<>();
    public ArrayList<String> kanaIdStrings = new ArrayList<>();
    /**
     * Card position to scroll near after a load; -1 means none.
     */
    public int predefinedPosition = -1;

    /**
     * Find views in layout
     *
     * @param v main layout view
     */
    private void bindViews(View v) {
        topMenu = (ConstraintLayout) v.findViewById(R.id.top_menu_main);
        filterButton = (MaterialButton) v.findViewById(R.id.top_menu_filter_button);
        sortButton = (MaterialButton) v.findViewById(R.id.top_menu_sort_button);
        bottomMenu = (ConstraintLayout) v.findViewById(R.id.bottom_menu);
        resetButton = (MaterialButton) v.findViewById(R.id.bottom_menu_reset_button);
        swapSelectionButton = (MaterialButton) v.findViewById(R.id.bottom_menu_swap_selection_button);
        addToListButton = (MaterialButton) v.findViewById(R.id.bottom_menu_add_to_list);
        takenOutCounterArea = (ConstraintLayout) v.findViewById(R.id.taken_out_counter_area);
        takenOutValue = (TextView) v.findViewById(R.id.taken_out_value);
        remainingValue = (TextView) v.findViewById(R.id.remaining_value);
        generalView = (FrameLayout) v.findViewById(R.id.general_view);
        kanaRecyclerView = (RecyclerView) v.findViewById(R.id.kana_recyclerview);
        loadingProgressBar = (ContentLoadingProgressBar) v.findViewById(R.id.loading_progressbar);
        fastScroller = (FastScroller) v.findViewById(R.id.fast_scroller);
        cardsCountText = (TextView) v.findViewById(R.id.text_cards_count);
        explanationContent = (RelativeLayout) v.findViewById(R.id.explanation_content);
        explanationSlide = (ConstraintLayout) v.findViewById(R.id.explanation_content_slide);
    }

    /**
     * Show the top explanation, or else the slide explanation, unless the user already dismissed them
     */
    public final void showExplanations() {
        // Both flags default to true, so a first opening shows the top explanation. The slide
        // explanation shows only on a later opening, after hideTopExplanation has stored false for
        // the first flag, and nothing shows once both flags are false.
        if (prefs.getBoolean("flashcard_browse_explanation_displayed", true)) {
            explanationContent.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown)
                    .delay(200)
                    .duration(300)
                    .playOn(explanationContent);
            // The filter and sort buttons flash after one second, once the banner's slide-in (200
            // ms delay, 300 ms long) has finished.
            YoYo.with(Techniques.Flash)
                    .delay(1000)
                    .repeat(1)
                    .playOn(filterButton);
            YoYo.with(Techniques.Flash)
                    .delay(1000)
                    .repeat(1)
                    .playOn(sortButton);
        }
        else if (prefs.getBoolean("flashcard_browse_explanation_slide_items_displayed", true)) {
            explanationSlide.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp)
                    .delay(400)
                    .duration(300)
                    .playOn(explanationSlide);
        }
    }

    /**
     * Runs on every swipe but acts only while the slide explanation is visible. It stores the
     * dismissal before animating so the explanation is not offered again, and the view is hidden
     * only when the slide-out ends.
     */
    public final void hideSlideExplanation() {
        if (explanationSlide.getVisibility() == View.VISIBLE) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("flashcard_browse_explanation_slide_items_displayed", false);
            editor.apply();
            YoYo.with(Techniques.SlideOutDown)
                    .duration(300)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            explanationSlide.setVisibility(View.GONE);
                        }
                    })
                    .playOn(explanationSlide);
        }
    }

    /**
     * Called when the sort or filter dialog opens. Storing false here makes the next
     * showExplanations fall through to the slide explanation.
     */
    public final void hideTopExplanation() {
        if (explanationContent.getVisibility() == View.VISIBLE) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("flashcard_browse_explanation_displayed", false);
            editor.apply();
            YoYo.with(Techniques.SlideOutUp)
                    .duration(300)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            explanationContent.setVisibility(View.GONE);
                        }
                    })
                    .playOn(explanationContent);
        }
    }

    /**
     * Set up the recycler view handling the scrolling list of kanas & the handlers planned for selection/unselection
     * of items by the user.
     */
    public final void setUpRecycler() {

        // The adapter starts with no items; the load task fills it through updateDataSet. Headers
        // are shown at start and kept sticky, so a group label stays at the top while its cards
        // scroll.
        adapter = new KanaResultAdapter(null, getActivity());
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        adapter.setMode(2);

        layoutManager = new LinearLayoutManager(getActivity());
        kanaRecyclerView.setLayoutManager(layoutManager);
        kanaRecyclerView.setHasFixedSize(true);
        kanaRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        kanaRecyclerView.setAdapter(adapter);

        // Fast Scroller display settings
        fastScroller.setAutoHideEnabled(true);
        fastScroller.setAutoHideDelayInMillis(1000L);
        fastScroller.setHandleAlwaysVisible(false);
        fastScroller.setIgnoreTouchesOutsideHandle(false);
        fastScroller.setMinimumScrollThreshold(70);
        // Connect FastScroller and RecyclerView
        adapter.setFastScroller(fastScroller);

        // open the tapped card in the deck
        adapter.setSwipeEnabled(true);
        // A tap on a card that is not taken out reports its zero-based position and closes the
        // dialog, but only while SortSettings.sortOrder equals SortSettings.sortMode. Taps on
        // headers or removed cards do nothing. getNumber is the 1-based place given at load, so
        // the third listed card reports 2.
        adapter.addListener((ItemAdapter.OnItemClickListener) (view, position) -> {
            if (adapter.getItem(position) instanceof FlashcardItem) {
                if (!((FlashcardItem) adapter.getItem(position)).isRemoved()) {
                    if (SortSettings.sortOrder == SortSettings.sortMode) {
                        int cardNumber = ((FlashcardItem) adapter.getItem(position)).getNumber();
                        listener.onCardSelected(cardNumber - 1);
                        dismiss();
                    }
                }
            }
            return true;
        });

        // take a card out of the deck or put it back
        adapter.addListener(new ItemAdapter.ItemSelectionListener() {
            @Override
            public void onItemSwipe(int position, int status) {
                // Any swipe dismisses the slide explanation for good.
                hideSlideExplanation();
                FlashcardItem item = (FlashcardItem) adapter.getItem(position);
                // A swipe toggles the card: a removed card goes back into the deck, and any other
                // card is taken out.
                if (item.isRemoved()) { // unselect -> put back card in deck
                    item.setRemoved(false);
                    // Rebuilds the taken-out list, leaving out every entry equal to this card's
                    // row id. The != compares int values because the right side is an int, so the
                    // Integer on the left is unboxed.
                    ArrayList<Integer> pendingList = new ArrayList<>();
                    for (int i = 0; i < SortSettings.pendingIds.size(); i++) {
                        if ((Integer) SortSettings.pendingIds.get(i) != (item.getItem().getRowId()).intValue()) {
                            pendingList.add((Integer) SortSettings.pendingIds.get(i));
                        }
                    }
                    SortSettings.pendingIds = pendingList;

                } else { // select -> remove card from deck
                    item.setRemoved(true);
                    // The row id is stored as an Integer so that later contains checks with
                    // Integer ids match.
                    SortSettings.pendingIds.add(new Integer((item.getItem().getRowId()).intValue()));
                }
                adapter.notifyItemChanged(position);

                // manage bottom menu visibility
                if (SortSettings.pendingIds.size() == 0 && bottomMenu.getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.SlideOutDown)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    bottomMenu.setVisibility(View.GONE);
                                }
                            })
                            .duration(300)
                            .playOn(bottomMenu);

                } else if (SortSettings.pendingIds.size() == 1 && bottomMenu.getVisibility() == View.GONE) {
                    // Visibility is set when the animation starts so the slide-in can be seen.
                    YoYo.with(Techniques.SlideInUp)
                            .onStart(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    bottomMenu.setVisibility(View.VISIBLE);
                                }
                            })
                            .duration(300)
                            .playOn(bottomMenu);
                }

                // Counters are refreshed after every swipe.
                updateCounters();
            }

            @Override
            public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int position) {

            }
        });
    }

    /**
     * Update taken out & remaining card count display
     */
    public final void updateCounters() {
        int cardsTakenOut = SortSettings.pendingIds.size();
        // Remaining counts the cards of the base selection that are not taken out. For example, with
        // 20 deck cards, 8 listed and 3 taken out, it shows 3 and 5.
        int cardsRemaining = dataIds.size() - cardsTakenOut;
        // Once a load has run over one or more rows, selectedIds holds exactly the listed ids, so
        // this branch is the usual one.
        if (SortSettings.selectedIds.size() > 0) { // count from the filtered deck
            cardsRemaining = 0;
            for (Object id : SortSettings.selectedIds) {
                if (!SortSettings.pendingIds.contains(id)) {
                    cardsRemaining++;
                }
            }
        }
        takenOutValue.setText(String.valueOf(cardsTakenOut));
        remainingValue.setText(String.valueOf(cardsRemaining));
    }

    /**
     * On filter apply, reload the items from the filtered Cursor
     */
    @Override
    public void onApply() {
        // Reloads with scrollOnLoad set. When the load finishes, the target fragment is told the
        // cards changed and the list returns to the top.
        itemsLoadTask = new ItemsLoadTask(true);
        itemsLoadTask.execute();
    }

    /**
     * On sort order applied, reload the items from the filtered Cursor
     */
    @Override
    public void onSortApplied() {
        // Same reload as onApply, since a new sort order changes both the order and the headers.
        itemsLoadTask = new ItemsLoadTask(true);
        itemsLoadTask.execute();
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
     * Callback interface to pass information about the item selected from the list back to the parent fragment, for display
     */
    public interface SelectionCallback {
        /**
         * Receives the zero-based place of the tapped card in the loaded order.
         */
        void onCardSelected(int position);
        /**
         * Called after a reload started with scrollOnLoad, that is from onApply or onSortApplied.
         */
        void onCardsRefreshed();
    }

    /**
     * Loads the list in three steps: onPreExecute shows the progress bar, doInBackground queries
     * and builds the items, and onPostExecute publishes them if the fragment is still added.
     */
    public class ItemsLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Days until due per kanaId from queryByIds with argument 0. After a load with a cursor it
         * is published as SortSettings.cacheById.
         */
        public Hashtable <Long, Integer> firstReviewDays = new Hashtable<>();
        /**
         * Days until due per kanaId from queryByIds with argument 1. After a load with a cursor it
         * is published as SortSettings.cacheByKey.
         */
        public Hashtable <Long, Integer> secondReviewDays = new Hashtable<>();
        public Cursor firstReviewCursor = null;
        public Cursor secondReviewCursor = null;
        /**
         * True for filter and sort reloads. It makes onPostExecute notify the listener and scroll
         * to the top.
         */
        public boolean scrollOnLoad;

        public ItemsLoadTask(boolean scroll) {
            scrollOnLoad = scroll;
        }

        @Override
        protected void onPreExecute() {
            // The count text is hidden while loading and shown again in onPostExecute.
            loadingProgressBar.setVisibility(View.VISIBLE);
            cardsCountText.setVisibility(View.GONE);
            firstReviewDays.clear();
            secondReviewDays.clear();
            super.onPreExecute();
        }

        /**
         * Run in the background. Prepare the flashcard items to be displayed in the RecyclerView.
         * @param voids None
         * @return True always
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Chooses the ids to list: the current selection if there is one, otherwise the whole
            // deck. The filtered branch builds fresh Long and String lists, while the other reuses
            // the fragment's prepared copies.
            List<FlashcardItem> loadedItemsList = new ArrayList<>();
            ArrayList<Long> cursorIds = new ArrayList<>();
            ArrayList<String> cursorIdStrings = new ArrayList<>();
            ArrayList<Integer> cursorIdIntegers;

            if (SortSettings.selectedIds.size() > 0) {
                cursorIdIntegers = SortSettings.selectedIds;
                for (int i = 0; i < cursorIdIntegers.size(); i++) {
                    cursorIds.add(cursorIdIntegers.get(i).longValue());
                    cursorIdStrings.add(String.valueOf(cursorIdIntegers.get(i)));
                }
            } else {
                cursorIdIntegers = dataIds;
                cursorIds = kanaIdsLong;
                cursorIdStrings = kanaIdStrings;
            }

            // With no ids to query, the cursor and the caches keep their previous values.
            if (cursorIdIntegers.size() > 0) {
                // The previous cursor is passed in, so querySortedCursor receives the earlier
                // result along with the ids.
                cursor = SortSettings.querySortedCursor(cursorIdIntegers, cursor, progressHelper);

                // cache days of review if they must be displayed in header items to sort items
                firstReviewCursor = databaseAdapter.queryByIds(0, cursorIdStrings);
                // Each row gives the days until due against the current time, stored under its
                // kanaId. A later row with the same kanaId overwrites the earlier value.
                firstReviewCursor.moveToPosition(-1);
                while ((firstReviewCursor != null) && firstReviewCursor.moveToNext()) {
                    long kanaIdInCursor = firstReviewCursor.getLong(firstReviewCursor.getColumnIndex("kanaId"));
                    int daysTillDue = DueSql.daysUntilDue(firstReviewCursor, System.currentTimeMillis());
                    firstReviewDays.put(kanaIdInCursor, daysTillDue);
                }

                // Same caching as above, for queryByIds with argument 1 and into secondReviewDays.
                secondReviewCursor = databaseAdapter.queryByIds(1, cursorIdStrings);
                secondReviewCursor.moveToPosition(-1);
                while ((secondReviewCursor != null) && secondReviewCursor.moveToNext()) {
                    long kanaIdInCursor = secondReviewCursor.getLong(secondReviewCursor.getColumnIndex("kanaId"));
                    int daysTillDue = DueSql.daysUntilDue(secondReviewCursor, System.currentTimeMillis());
                    secondReviewDays.put(kanaIdInCursor, daysTillDue);
                }

                // Both review cursors are closed here because only the tables are kept.
                if (firstReviewCursor != null) {
                    firstReviewCursor.close();
                }
                if (secondReviewCursor != null) {
                    secondReviewCursor.close();
                }
            }

            // Items are built only when a cursor exists. header starts as null and is replaced
            // only for the _id, "0" and "1" sort columns, so for any other sort column every card
            // gets a null header.
            if (cursor instanceof Cursor) {
                items = new ArrayList<>();
                cursor.moveToPosition(-1);
                // The listed ids are collected in cursor order and then replace
                // SortSettings.selectedIds, so afterwards it holds exactly the listed ids.
                ArrayList<Integer> listedIds = new ArrayList<>();
                FlashcardHeaderItem header = null;
                while ((cursor != null) && cursor.moveToNext()) {
                    KanaEntry2 entryInCursor = new KanaEntry2(cursor);
                    String entry, text; // used to set header text

                    // Sorting by _id gives each card a new header named after its family.
                    if (SortSettings.sortColumn.equals("_id")) {
                        entry = entryInCursor.getFamily();
                        header = new FlashcardHeaderItem(entry, getActivity());
                        header.setHeaderText(entry);
                        header.setTextColor(R.color.ja_dark_blue);
                        header.setBackgroundColor(R.color.ja_light_medium_grey);
                        header.setSelectable(false);
                        header.setHidden(false);
                    }
                    // Sorting by column "0" or "1" picks the matching review-day table and labels
                    // the card by its due group.
                    if (SortSettings.sortColumn.equals(String.valueOf(0)) || SortSettings.sortColumn.equals(String.valueOf(1))) {
                        int daysTillDue;
                        Hashtable <Long, Integer> reviewHashtable = new Hashtable<>();
                        if (SortSettings.sortColumn.equals(String.valueOf(0))) {
                            reviewHashtable = firstReviewDays;
                        } else {
                            reviewHashtable = secondReviewDays;
                        }

                        // Days map to header groups: 0 is today, 1 to 3 is within 3 days, 4 to 10
                        // is within 10 days, and more than 10 is well known. An id missing from
                        // the cache is not learned yet. A negative value is overdue and grouped
                        // with today.
                        if (reviewHashtable.containsKey(entryInCursor.getRowId())) {
                            daysTillDue = reviewHashtable.get(entryInCursor.getRowId());
                            // For example, 5 days fails the first two tests and lands in the
                            // within-10-days group with orange colors, while -2 falls into the
                            // today group.
                            if (daysTillDue <= 0) {
                                text = getString(R.string.review_today);
                                header = new FlashcardHeaderItem(text, getActivity());
                                header.setHeaderText(text);
                                header.setTextColor(R.color.ja_red);
                                header.setBackgroundColor(R.color.ja_light_red);
                            } else if (daysTillDue > 0 && daysTillDue <= 3) {
                                text = getString(R.string.review_within_3days);
                                header = new FlashcardHeaderItem(text, getActivity());
                                header.setHeaderText(text);
                                header.setTextColor(R.color.ja_red);
                                header.setBackgroundColor(R.color.ja_light_red);
                            } else if (daysTillDue > 3 && daysTillDue <= 10) {
                                text = getString(R.string.review_within_10days);
                                header = new FlashcardHeaderItem(text, getActivity());
                                header.setHeaderText(text);
                                header.setTextColor(R.color.ja_orange);
                                header.setBackgroundColor(R.color.ja_light_orange);
                            } else if (daysTillDue > 10) {
                                text = getString(R.string.well_known);
                                header = new FlashcardHeaderItem(text, getActivity());
                                header.setHeaderText(text);
                                header.setTextColor(R.color.ja_green);
                                header.setBackgroundColor(R.color.ja_light_green);
                            }
                        } else {
                            // The not-learned header sets only a background color and keeps the
                            // default text color.
                            text = getString(R.string.not_learned_yet);
                            header = new FlashcardHeaderItem(text, getActivity());
                            header.setHeaderText(text);
                            header.setBackgroundColor(R.color.ja_light_medium_grey);
                        }
                        header.setSelectable(false);
                        header.setHidden(false);
                    }
                    // The number is 1 plus the count of cards already added, so cards are numbered
                    // 1, 2, 3 in cursor order; the tap handler subtracts 1 from it.
                    FlashcardItem item = new FlashcardItem(
                            String.valueOf(entryInCursor.getRowId()),
                            entryInCursor,
                            header, 1 + items.size());
                    // Cards already taken out keep their removed mark across reloads.
                    if (SortSettings.pendingIds.contains(entryInCursor.getRowId().intValue())) {
                        item.setRemoved(true);
                    }
                    items.add(item);
                    listedIds.add(Integer.valueOf(entryInCursor.getRowId().intValue()));
                }
                SortSettings.selectedIds = listedIds;

                // The same Hashtable objects held by this task are published, not copies.
                SortSettings.cacheById = firstReviewDays;
                SortSettings.cacheByKey = secondReviewDays;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Results are dropped once the fragment is detached or the task was cancelled, as
            // happens when reset or swap starts a newer load.
            if (isAdded() && !isCancelled()) {
                if (cursor instanceof Cursor) {
                    adapter.updateDataSet(items);
                    cardsCountText.setText(getString(R.string.flashcards_number_of_cards_in_deck, String.valueOf(items.size())).toUpperCase());
                    // On each load with a cursor, while predefinedPosition is set and the list is
                    // long enough, the list scrolls to 3 rows above the preset card. For a
                    // position of 10 it scrolls to 7.
                    if ((predefinedPosition > -1) && (adapter.getItemCount() > predefinedPosition) && (adapter.getItemCount() > 3)) {
                        kanaRecyclerView.scrollToPosition(predefinedPosition - 3); // keeps the selected card away from the very top of the screen
                    }
                    // A reload with scrollOnLoad then overrides that scroll with a jump to the
                    // top.
                    if (scrollOnLoad) {
                        listener.onCardsRefreshed();
                        kanaRecyclerView.scrollToPosition(0);
                    }
                }
                // The progress bar is hidden and the count is shown even when no cursor exists.
                loadingProgressBar.hide();
                cardsCountText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("TASK ITEMS LOADING", "CANCELLED");
        }
    }

    /**
     * Main logic of this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog content is set, so it is done
        // before inflating.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(R.layout.fragment_kana_flashcards_browse, container, false);

        prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        databaseAdapter = new KanaTrackingDb(getActivity());
        // Both database helpers are opened here and released after onDestroy.
        databaseAdapter.open3();
        progressHelper = new KanaDao(getActivity());
        progressHelper.open();

        // The target fragment must implement SelectionCallback, or this cast throws.
        listener = (SelectionCallback) getTargetFragment();

        // The deck id list comes from the arguments. The preset position defaults to -1 when it is
        // absent.
        dataIds = getArguments().getIntegerArrayList("args_data_ids_integers");
        predefinedPosition = getArguments().getInt("args_predefined_position_in_list", -1);

        bindViews(v);
        showExplanations();
        setUpRecycler();
        // The Long and String copies are filled before the first load starts, because
        // doInBackground reads them when no filtered selection exists.
        for (int i = 0; i < dataIds.size(); i++) {
            kanaIdsLong.add(dataIds.get(i).longValue());
            kanaIdStrings.add(String.valueOf(dataIds.get(i)));
        }

        // pendingIds is static, so cards taken out before this dialog opened make the bottom menu
        // start visible.
        if (SortSettings.pendingIds.size() > 0) {
            bottomMenu.setVisibility(View.VISIBLE);
        } else {
            bottomMenu.setVisibility(View.GONE);
        }

        // The first load does not scroll to the top, so a predefinedPosition scroll can take
        // effect.
        itemsLoadTask = new ItemsLoadTask(false);
        itemsLoadTask.execute();

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort dialog gets this fragment as its target with request code 2; the filter
                // dialog uses 1.
                SortOptionsFragment fragment = new SortOptionsFragment();
                fragment.setTargetFragment(FlashcardBrowseFragment.this, 2);
                JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
                hideTopExplanation();
            }
        });

        // call filter dialog
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlashcardFilterDialog filterDialog = new FlashcardFilterDialog();
                filterDialog.setTargetFragment(FlashcardBrowseFragment.this, 1);
                // The filter dialog receives the full deck ids to filter from.
                Bundle arguments = new Bundle();
                arguments.putIntegerArrayList("args_data_ids_integers", dataIds);
                filterDialog.setArguments(arguments);
                JaSenseiApplication.showDialogFragment(getActivity(), filterDialog, false);
                hideTopExplanation();
            }
        });

        // menu buttons
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every taken-out card, slides the menu away, and reloads so that every
                // card loses its removed mark.
                SortSettings.pendingIds.clear();
                resetButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideOutDown)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                bottomMenu.setVisibility(View.GONE);
                            }
                        })
                        .duration(400)
                        .playOn(bottomMenu);
                // A running load is cancelled so its results are not published over the new one.
                if (itemsLoadTask != null) {
                    itemsLoadTask.cancel(true);
                }
                itemsLoadTask = new ItemsLoadTask(false);
                itemsLoadTask.execute();
                // Counters update at once, before the reload finishes, using the selectedIds left
                // by the last load.
                updateCounters();
            }
        });

        swapSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swap turns the listed cards that are not taken out into the taken-out set. For
                // example, listed ids 1 to 5 with 2 and 4 taken out become 1, 3 and 5. Taken-out
                // ids outside the listed set are dropped.
                if (SortSettings.pendingIds.size() > 0) {
                    ArrayList<Integer> newPendingIds = new ArrayList<>();
                    ArrayList<Integer> newSelectedIds;
                    if (SortSettings.selectedIds.size() > 0) { // work from a filtered cards selection
                        newSelectedIds = SortSettings.selectedIds;
                    } else { // work from the whole fc selection
                        newSelectedIds = dataIds;
                    }
                    for (Integer id : newSelectedIds) { // the cards not taken out yet become the taken out ones
                        if (!SortSettings.pendingIds.contains(id)) {
                            newPendingIds.add(id);
                        }
                    }
                    // If every listed card is already taken out, the new set would be empty, so
                    // nothing changes and no reload runs.
                    if (newPendingIds.size() > 0) {
                        SortSettings.pendingIds = newPendingIds;
                        // refresh right away
                        if (itemsLoadTask != null) {
                            itemsLoadTask.cancel(true);
                        }
                        itemsLoadTask = new ItemsLoadTask(false);
                        itemsLoadTask.execute();
                    }
                }
                updateCounters();
            }
        });

        // Sends the listed cards that are not taken out to the add-to-list dialog. With none left,
        // a toast and a vibration report this instead.
        addToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddToListDialog addToListDialog = new AddToListDialog();
                Bundle arguments = new Bundle();
                ArrayList<Integer> newIdsToAdd = new ArrayList<>();
                ArrayList<Integer> newSelectedIds;
                if (SortSettings.selectedIds.size() > 0) { // work from a filtered cards selection
                    newSelectedIds = SortSettings.selectedIds;
                } else { // work from original selection of cards
                    newSelectedIds = dataIds;
                }
                for (Integer id : newSelectedIds) {
                    if (!SortSettings.pendingIds.contains(id)) { // only add ids that are not taken out
                        newIdsToAdd.add(id);
                    }
                }
                if (newIdsToAdd.size() < 1) {
                    Toast.makeText(getActivity(), R.string.list_management_select_one_item, Toast.LENGTH_SHORT).show();
                    JaSenseiApplication.vibrate(getActivity());
                } else {
                    arguments.putIntegerArrayList("args_selected_kanas_integerarray", newIdsToAdd);
                    if (!addToListDialog.isAdded()) {
                        addToListDialog.setArguments(arguments);
                        JaSenseiApplication.showDialogFragment(getActivity(), addToListDialog, false);
                    }
                }
            }
        });

        return v;
    }

    /**
     * Destroy all dependencies
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load task is cancelled, but a background step already running goes on to its end.
        // The database helpers and the cursor are released behind it on the same serial executor.
        if (itemsLoadTask != null) {
            itemsLoadTask.cancel(true);
        }
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                progressHelper.resetHelper();
                databaseAdapter.closeAdapter();
                // Setting the field to null after closing makes later instanceof checks see no
                // cursor.
                if (cursor instanceof Cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
        });
    }

    /**
     * Full-screen dialog fragment on regular screens, half-screen-width dialog fragment on large screens
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // On non-large screens the dialog fills the screen. On large screens it takes half the
            // screen width, a 0.5 ratio. Nothing is applied when getActivity() returns null.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }
}
