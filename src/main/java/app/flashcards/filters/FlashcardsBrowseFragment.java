/*
 * Shows a deck of flashcards as a scrollable dialog list, lets the user swipe cards out of the
 * deck, and reports a tapped card's index back to the target fragment. The starting ids come from
 * the fragment arguments; once a load has run, the ids come from VocabularyIdLoader.wordIdList
 * instead. LoadItemsTask queries the phrase rows and two review tables off the UI thread, builds
 * FlashcardItems under section headers, and hands them to the adapter in onPostExecute. Swipe,
 * reset and swap all edit the static VocabularyIdLoader.pendingIds, which decides which cards show
 * flipped and what the counters read. The filter and sort dialogs call back into onApply or
 * onSortChanged, which reload and notify the target fragment. onDestroy releases the database
 * handles opened in onCreateView, along with the shared cursor.
 */
package app.flashcards.filters;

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

import app.phrases.PhraseListAdapter;
import app.database.DueSql;
import app.database.PhraseDao;
import app.database.PhrasesTrackingDb;
import decoration.DividerDecoration;
import app.display.DialogWindowUtils;
import app.flashcards2.FlashcardItem;
import app.flashcards2.PhrasesHeaderItem;
import app.phrases.listmanager.PrivateListManagerDialog;
import vocabulary2.VocabularyIdLoader;
import app.audiocache.Phrase;
import app.prefs.AppPreferences;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Implements both dialog listener interfaces so that the filter and sort dialogs, which get this
 * fragment as their target, can trigger a reload of the list.
 */
public class FlashcardsBrowseFragment extends DialogFragment implements FlashcardFiltersDialog.FilterListener, SortingDialogFragment.SortListener {

    /**
     * Opened with open4 in onCreateView and closed with closeAdapter in onDestroy; it answers the
     * two review-day queries in each load.
     */
    PhrasesTrackingDb repository;
    /**
     * Opened in onCreateView, passed to VocabularyIdLoader.queryCursor on every load, and reset in
     * onDestroy.
     */
    PhraseDao scheduler;

    /**
     * Replaced with a new list by each background load, then given to the adapter in
     * onPostExecute.
     */
    List items = new ArrayList<>();
    /**
     * Ids from the arguments; these are the source set only while wordIdList is still empty.
     */
    ArrayList<Integer> dataIds = new ArrayList<>();
    /**
     * Filled in onCreateView with the Long form of each dataIds entry, in the same order.
     */
    private ArrayList<Long> longIds = new ArrayList<>();
    /**
     * The String form of dataIds; the review queries use it when a load reads from dataIds.
     */
    private ArrayList<String> idStrings = new ArrayList<>();
    /**
     * The card position to scroll near after a load; -1 means no scroll.
     */
    int predefinedPosition = -1;
    /**
     * The target fragment cast to ItemCallback; it receives the chosen card index and the
     * deck-changed notice.
     */
    private ItemCallback callback;

    /**
     * Shared across loads: each load passes it into queryCursor and stores the result, and
     * onDestroy closes it.
     */
    Cursor cursor;

    PhraseListAdapter adapter;

    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;

    private MaterialButton filterButton;
    private MaterialButton sortButton;

    private RelativeLayout explanationContent;
    private ConstraintLayout slideItemsExplanation;

    private MaterialButton resetButton;
    private MaterialButton swapSelectionButton;
    private MaterialButton addToListButton;

    private ConstraintLayout takenOutCounterArea;
    private TextView takenOutValue;
    private TextView remainingValue;

    private SharedPreferences prefs;

    ConstraintLayout topMenu;
    ConstraintLayout bottomMenu;

    FrameLayout generalView;

    FastScroller fastScroller;

    private ContentLoadingProgressBar loadingProgressBar;
    private TextView cardsCountText;

    /**
     * The current load; reset and swap cancel it before they start a new one, and onDestroy
     * cancels it too.
     */
    private LoadItemsTask loadTask;

    /**
     * onCardChosen gets a zero-based index, the item number minus one; onDeckChanged fires after a
     * reload started by the filter or sort dialog.
     */
    public interface ItemCallback {
        void onCardChosen(int position);
        void onDeckChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog gets its content view, and
        // onCreateView runs before that happens.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_dorbeno_flashcards_browse, container, false);

        // These preferences hold the two flags that decide which explanation banner, if any, is
        // shown.
        prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        repository = new PhrasesTrackingDb(getActivity());
        repository.open4();

        scheduler = new PhraseDao(getActivity());
        scheduler.open();

        // If no target fragment is set, callback is null; a target that does not implement
        // ItemCallback makes this cast throw.
        callback = (ItemCallback) getTargetFragment();

        // The fragment needs arguments that carry the id list; the position falls back to -1 when
        // it is absent.
        dataIds = getArguments().getIntegerArrayList("args_data_ids_integers");
        predefinedPosition = getArguments().getInt("args_predefined_position_in_list", -1);

        // Views must be bound before showExplanations and setupRecyclerView touch them.
        bindViews(view);
        showExplanations();
        setupRecyclerView();

        // Fill modifiable data id lists
        for (int i = 0; i < dataIds.size(); i++) {
            longIds.add(Long.valueOf(dataIds.get(i)));
            idStrings.add(String.valueOf(dataIds.get(i)));
        }

        // pendingIds is static, so cards taken out earlier are still pending here, and the bottom
        // menu starts visible to show them.
        if (VocabularyIdLoader.pendingIds.size() > 0) {
            bottomMenu.setVisibility(View.VISIBLE);
        } else {
            bottomMenu.setVisibility(View.GONE);
        }

        /* Initialize the list of items */
        loadTask = new LoadItemsTask(false);
        // The first load passes reset false, so the target is not told that the deck changed and
        // the view does not jump to the top.
        loadTask.execute();

        /* Menu buttons */
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SortingDialogFragment sortDialog = new SortingDialogFragment();
                // Request code 2 is used for sorting and 1 for filtering.
                sortDialog.setTargetFragment(FlashcardsBrowseFragment.this, 2);

                JaSenseiApplication.showDialogFragment(getActivity(), sortDialog, false);
                hideExplanation();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlashcardFiltersDialog filterDialog = new FlashcardFiltersDialog();
                filterDialog.setTargetFragment(FlashcardsBrowseFragment.this, 1);
                Bundle bundle = new Bundle();
                // The filter dialog always gets the original argument ids, not the narrowed
                // wordIdList.
                bundle.putIntegerArrayList("args_data_ids_integers", dataIds);
                filterDialog.setArguments(bundle);

                JaSenseiApplication.showDialogFragment(getActivity(), filterDialog, false);
                hideExplanation();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every taken-out id and then reloading makes every card render unflipped
                // again.
                VocabularyIdLoader.pendingIds.clear();

                resetButton.setVisibility(View.VISIBLE);

                // The bottom menu slides out over 400 ms and is set GONE only when the animation
                // ends.
                YoYo.with(Techniques.SlideOutDown)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                bottomMenu.setVisibility(View.GONE);
                            }
                        })
                        .duration(400)
                        .playOn(bottomMenu);

                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old load
                // never pushes its items into the adapter.
                if (loadTask != null)
                    loadTask.cancel(true);
                loadTask = new LoadItemsTask(false);
                loadTask.execute();
                // This runs at once, before the reload finishes; with pendingIds empty it shows
                // zero taken out.
                updateCounts();
            }
        });

        swapSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the selection: every id in the current set that was not taken out
                // becomes taken out, and the old ones are released. For example, ids 1 to 5 with
                // {2,4} taken out become {1,3,5}.
                if (VocabularyIdLoader.pendingIds.size() > 0) {
                    ArrayList<Integer> newPendingIds = new ArrayList<>();
                    // Check if already set new list of ids to pick from
                    ArrayList<Integer> ids = VocabularyIdLoader.wordIdList.size() > 0 ? (ArrayList<Integer>) VocabularyIdLoader.wordIdList : dataIds;
                    for (int id : ids) {
                        if (!VocabularyIdLoader.pendingIds.contains(id)) {
                            newPendingIds.add(id);
                        }
                    }

                    // If every id was already taken out, the new list is empty and nothing
                    // changes, so a swap never leaves the deck with no cards.
                    if (newPendingIds.size() > 0) {
                        VocabularyIdLoader.pendingIds = newPendingIds;
                        if (loadTask != null)
                            loadTask.cancel(true);
                        loadTask = new LoadItemsTask(false);
                        loadTask.execute();
                    }
                }

                updateCounts();
            }
        });

        addToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the remaining cards, meaning the ids in the current set that are
                // not taken out.
                PrivateListManagerDialog listAddDialog = new PrivateListManagerDialog();
                Bundle bundle = new Bundle();

                ArrayList<Integer> items;
                ArrayList<Integer> newPendingIds = new ArrayList<>();
                // Check if already set new list of ids to pick from
                ArrayList<Integer> ids = VocabularyIdLoader.wordIdList.size() > 0 ? (ArrayList<Integer>) VocabularyIdLoader.wordIdList : dataIds;
                for (int id : ids) {
                    if (!VocabularyIdLoader.pendingIds.contains(id)) {
                        newPendingIds.add(id);
                    }
                }
                items = newPendingIds;

                // If no card remains, the user gets a toast and a vibration, and no dialog opens.
                if (items.size() < 1) {
                    Toast.makeText(getActivity(), R.string.list_management_select_one_item, Toast.LENGTH_SHORT).show();
                    JaSenseiApplication.vibrate(getActivity());
                } else {
                    // The value is an ArrayList of Integer even though the key name says long
                    // array.
                    bundle.putIntegerArrayList("args_selected_phrases_longarray", items);
                    listAddDialog.setArguments(bundle);
                    JaSenseiApplication.showDialogFragment(getActivity(), listAddDialog, false);
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null) {
            // Screens that are not large get a full-screen dialog; large screens get one half of
            // the width.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large))
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            else
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
        }
    }

    /**
     * With resetItems true, a finished load also calls onDeckChanged and scrolls to the top;
     * filter and sort use this, while the initial load, reset and swap pass false.
     */
    public class LoadItemsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Maps each phraseId to the days left until its review is due, from queryByIds(1, ...);
         * the Alt table holds the same for queryByIds(0, ...). The meaningColumn value picks which
         * table is used.
         */
        Hashtable<Long, Integer> reviewDaysById = new Hashtable<>();
        Hashtable<Long, Integer> reviewDaysByIdAlt = new Hashtable<>();

        Cursor reviewCursor = null;
        Cursor reviewCursorAlt = null;

        boolean resetItems = false;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work: it shows the spinner and hides the
            // count until the new items arrive.
            loadingProgressBar.setVisibility(View.VISIBLE);
            cardsCountText.setVisibility(View.GONE);
            reviewDaysById.clear();
            reviewDaysByIdAlt.clear();
            super.onPreExecute();
        }

        public LoadItemsTask(boolean reset) {
            this.resetItems = reset;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("TASK ITEMS LOADING", "CANCELLED");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean success = false;

            List<FlashcardItem> newItems = new ArrayList<>();

            // Starts as the argument ids and switches to wordIdList as soon as that list has
            // entries.
            ArrayList<Integer> integerIds = dataIds;
            ArrayList<Long> idList = new ArrayList<>();
            ArrayList<String> idStrings = new ArrayList<>();
            if (VocabularyIdLoader.wordIdList.size() > 0) {
                integerIds = VocabularyIdLoader.wordIdList;
                int i;
                for (i = 0; i < integerIds.size(); i++) {
                    idList.add(Long.valueOf(integerIds.get(i)));
                    idStrings.add(String.valueOf(integerIds.get(i)));
                }
            }

            // With no ids, no query runs and cursor keeps whatever the previous load left in it.
            if (integerIds.size() > 0) {
                // The old cursor is passed in and the returned one replaces it in the shared
                // field.
                cursor = VocabularyIdLoader.queryCursor(integerIds, cursor, scheduler, getActivity());

                // Both review queries use the ids queried above: the local idStrings when
                // wordIdList was used, else the fragment-level idStrings built from dataIds.
                if (integerIds == dataIds) idStrings = FlashcardsBrowseFragment.this.idStrings;
                reviewCursor = repository.queryByIds(1, idStrings);
                reviewCursor.moveToPosition(-1);
                while (reviewCursor != null && reviewCursor.moveToNext()) {
                    final long id = reviewCursor.getLong(reviewCursor.getColumnIndex("phraseId"));
                    // The days left are computed against the current time, so the same row can
                    // fall into a different section on a later load.
                    reviewDaysById.put(id, DueSql.daysUntilDue(reviewCursor, System.currentTimeMillis()));
                }

                reviewCursorAlt = repository.queryByIds(0, idStrings);
                reviewCursorAlt.moveToPosition(-1);
                while (reviewCursorAlt != null && reviewCursorAlt.moveToNext()) {
                    final long id = reviewCursorAlt.getLong(reviewCursorAlt.getColumnIndex("phraseId"));
                    reviewDaysByIdAlt.put(id, DueSql.daysUntilDue(reviewCursorAlt, System.currentTimeMillis()));
                }

                // Both review cursors are closed only after their values have been copied into the
                // tables.
                if (this.reviewCursor != null) {
                    this.reviewCursor.close();
                }
                if (this.reviewCursorAlt != null) {
                    this.reviewCursorAlt.close();
                }
            }

            // The instanceof check is false for null, so with no cursor the item list is not
            // rebuilt.
            if (cursor instanceof Cursor) {
                // A new list is built here instead of clearing the one the adapter already holds.
                items = new ArrayList<>();

                cursor.moveToPosition(-1);

                // The loaded ids are collected in cursor order and then replace wordIdList, so
                // after a load it mirrors the rows on screen; swap, add-to-list, updateCounts and
                // the next load all read it.
                ArrayList<Integer> loadedIds = new ArrayList<>();
                PhrasesHeaderItem header = null;
                PhrasesHeaderItem dayHeader = null;
                while (cursor != null && cursor.moveToNext()) {
                    Phrase phrase = new Phrase(cursor);
                    // In the meaning_trad mode, cards are grouped by the first character of the
                    // meaning in the app language; an empty meaning gives an empty header title.
                    if (VocabularyIdLoader.meaningColumn.equals("meaning_trad")) {
                        String headerText = phrase.getMeaning(AppPreferences.getLanguage(getActivity()));
                        if (headerText.length() > 0)
                            headerText = headerText.substring(0, 1);
                        header = new PhrasesHeaderItem(headerText, getActivity());
                        header.setSubtitle(headerText);
                        header.setTitleColor(R.color.ja_dark_blue);
                        header.setBackgroundColor(R.color.ja_light_medium_grey_transparent);
                        header.setDraggable(false);
                        header.setEnabled(true);
                    }
                    // Day grouping: 0 days is today, 1 to 3 and 4 to 10 are their own sections,
                    // above 10 is well known, and an id with no review row is not learned yet. A
                    // negative value is overdue and grouped with today.
                    if (VocabularyIdLoader.meaningColumn.equals(String.valueOf(1)) ||
                            VocabularyIdLoader.meaningColumn.equals(String.valueOf(0))) {
                        // A meaningColumn of "1" reads the table from queryByIds(1, ...), and "0"
                        // reads the Alt table. For example, 2 days left goes under within 3 days,
                        // 7 under within 10 days, 11 under well known, and -1 under today.
                        Hashtable<Long, Integer> learningExperienceHash = new Hashtable<>();
                        if (VocabularyIdLoader.meaningColumn.equals(String.valueOf(1)))
                            learningExperienceHash = reviewDaysById;
                        else
                            learningExperienceHash = reviewDaysByIdAlt;

                        if (learningExperienceHash.containsKey(phrase.getPhraseId())) {
                            int daysLeft = learningExperienceHash.get(phrase.getPhraseId());
                            if (daysLeft <= 0) {
                                String headerText = getString(R.string.review_today);
                                dayHeader = new PhrasesHeaderItem(headerText, getActivity());
                                dayHeader.setSubtitle(headerText);
                                dayHeader.setTitleColor(R.color.ja_red);
                                dayHeader.setBackgroundColor(R.color.ja_light_red_transparent);
                                header = dayHeader;
                            } else if (daysLeft > 0 && daysLeft <= 3) {
                                String headerText = getString(R.string.review_within_3days);
                                dayHeader = new PhrasesHeaderItem(headerText, getActivity());
                                dayHeader.setSubtitle(headerText);
                                dayHeader.setTitleColor(R.color.ja_red);
                                dayHeader.setBackgroundColor(R.color.ja_light_red_transparent);
                                header = dayHeader;
                            } else if (daysLeft > 3 && daysLeft <= 10) {
                                String headerText = getString(R.string.review_within_10days);
                                dayHeader = new PhrasesHeaderItem(headerText, getActivity());
                                dayHeader.setSubtitle(headerText);
                                dayHeader.setTitleColor(R.color.ja_orange);
                                dayHeader.setBackgroundColor(R.color.ja_light_orange_transparent);
                                header = dayHeader;
                            } else if (daysLeft > 10) {
                                String headerText = getString(R.string.well_known);
                                dayHeader = new PhrasesHeaderItem(headerText, getActivity());
                                dayHeader.setSubtitle(headerText);
                                dayHeader.setTitleColor(R.color.ja_green);
                                dayHeader.setBackgroundColor(R.color.ja_light_green_transparent);
                                header = dayHeader;
                            }
                        } else {
                            String headerText = getString(R.string.not_learned_yet);
                            dayHeader = new PhrasesHeaderItem(headerText, getActivity());
                            dayHeader.setSubtitle(headerText);
                            dayHeader.setBackgroundColor(R.color.ja_light_medium_grey_transparent);
                            header = dayHeader;
                        }
                        // Applies to whichever day header was picked above, so every section
                        // header stays fixed and enabled.
                        header.setDraggable(false);
                        header.setEnabled(true);
                    }

                    // The item number is one-based in load order; for example, the first card is
                    // 1, and a tap on it reports index 0. The header is null when meaningColumn
                    // matches neither grouping mode.
                    FlashcardItem item = new FlashcardItem(String.valueOf(phrase.getPhraseId()), phrase, header, items.size() + 1);
                    // Cards that are already taken out are built flipped, so the selection
                    // survives a reload.
                    if (VocabularyIdLoader.pendingIds.contains(phrase.getPhraseId().intValue())) {
                        item.setFlipped(true);
                    }

                    items.add(item);

                    loadedIds.add(Integer.valueOf(phrase.getPhraseId().intValue()));
                }
                // Stored in cursor order, so later loads, swap, add-to-list and updateCounts all
                // work on exactly the loaded rows.
                VocabularyIdLoader.wordIdList = loadedIds;

                // Both day tables are kept in VocabularyIdLoader after the load.
                VocabularyIdLoader.idCache = reviewDaysById;
                VocabularyIdLoader.rowCache = reviewDaysByIdAlt;
            }

            // The task reports success whether or not anything was loaded.
            success = true;

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The fragment may be detached by the time the load finishes, and getString needs an
            // attached fragment; a cancelled task skips the update as well.
            if (isAdded() && !super.isCancelled()) {
                if (cursor != null && !cursor.isClosed()) {
                    adapter.updateDataSet(items);
                    String cardsNumberText = getString(R.string.flashcards_number_of_cards_in_deck, String.valueOf(items.size()));
                    cardsCountText.setText(cardsNumberText.toUpperCase());

                    // Scrolls three rows above the target so that the card does not sit at the top
                    // edge; for example, a target of 10 scrolls to 7. This needs more than three
                    // items.
                    if (predefinedPosition > -1 && adapter.getItemCount() > predefinedPosition && adapter.getItemCount() > 3) {
                        recyclerView.scrollToPosition(predefinedPosition - 3);
                    }

                    // A reset scroll runs after the predefined scroll, so it wins and the list
                    // starts at the top.
                    if (resetItems) {
                        callback.onDeckChanged();
                        recyclerView.scrollToPosition(0);
                    }
                }
                // The spinner is hidden and the count shown even when the cursor was missing or
                // closed.
                loadingProgressBar.hide();
                cardsCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The main explanation shows until it is dismissed; the slide-items hint shows only after
     * that. Both flags default to true, so a first visit shows the main one.
     */
    private void showExplanations() {
        if (prefs.getBoolean("flashcard_browse_explanation_displayed", true)) {
            explanationContent.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown).delay(200).duration(300).playOn(explanationContent);
            YoYo.with(Techniques.Flash).delay(1000).repeat(1).playOn(filterButton);
            YoYo.with(Techniques.Flash).delay(1000).repeat(1).playOn(sortButton);
        } else if (prefs.getBoolean("flashcard_browse_explanation_slide_items_displayed", true)) {
            slideItemsExplanation.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).delay(400).duration(300).playOn(slideItemsExplanation);
        }
    }

    /**
     * Called on the first swipe; it stores false so that the hint never shows again, then removes
     * it after the slide-out ends.
     */
    private void hideSlideItems() {
        if (slideItemsExplanation.getVisibility() == View.VISIBLE) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("flashcard_browse_explanation_slide_items_displayed", false);
            editor.apply();
            YoYo.with(Techniques.SlideOutDown)
                    .duration(300)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            slideItemsExplanation.setVisibility(View.GONE);
                        }
                    })
                    .playOn(slideItemsExplanation);
        }
    }

    /**
     * Called when the sort or filter dialog opens; it stores false so that the banner is not shown
     * on later visits.
     */
    private void hideExplanation() {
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

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling first keeps a running load from reaching the adapter after teardown.
        if (loadTask != null)
            loadTask.cancel(true);

        scheduler.resetHelper();
        repository.closeAdapter();

        // Setting the field to null after closing it keeps a later instanceof check from seeing a
        // closed cursor.
        if (cursor instanceof Cursor) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Looks up every view field from the inflated layout; it must run before any listener or
     * animation uses them.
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
        recyclerView = view.findViewById(R.id.vocabulary_recyclerview);
        loadingProgressBar = view.findViewById(R.id.loading_progressbar);
        fastScroller = view.findViewById(R.id.fast_scroller);
        cardsCountText = view.findViewById(R.id.text_cards_count);

        explanationContent = view.findViewById(R.id.explanation_content);
        slideItemsExplanation = view.findViewById(R.id.explanation_content_slide);
    }

    /**
     * Taken out is the size of pendingIds, and remaining counts the loaded ids that are not taken
     * out. For example, 50 cards with 5 taken out show 5 and 45. dataIds is only used before
     * wordIdList has been filled.
     */
    private void updateCounts() {
        int takenOut = VocabularyIdLoader.pendingIds.size();
        int remainingItems = dataIds.size() - takenOut;
        if (VocabularyIdLoader.wordIdList.size() > 0) {
            remainingItems = 0;
            for (Object id : VocabularyIdLoader.wordIdList) {
                if (!VocabularyIdLoader.pendingIds.contains(id)) {
                    remainingItems++;
                }
            }
        }
        takenOutValue.setText(String.valueOf(takenOut));
        remainingValue.setText(String.valueOf(remainingItems));
    }

    /**
     * The adapter starts with a null list and gets rows only when the first load finishes; sticky
     * headers keep the current section title pinned.
     */
    private void setupRecyclerView() {
        adapter = new PhraseListAdapter(null, getActivity());
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        adapter.setMode(2);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        fastScroller.setAutoHideEnabled(true);
        fastScroller.setAutoHideDelayInMillis(1000);
        fastScroller.setHandleAlwaysVisible(false);
        fastScroller.setIgnoreTouchesOutsideHandle(false);
        fastScroller.setMinimumScrollThreshold(70);
        adapter.setFastScroller(fastScroller);
        adapter.setSwipeEnabled(true);

        adapter.addListener(new FlexibleAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // A tap opens a card only when the card is not taken out and queryOffset equals
                // queryLimit; otherwise the tap is consumed and nothing happens.
                if (adapter.getItem(position) instanceof FlashcardItem && !((FlashcardItem) adapter.getItem(position)).isFlipped() && VocabularyIdLoader.queryOffset == VocabularyIdLoader.queryLimit)
                {
                    // Reports the zero-based load index, then closes this dialog.
                    callback.onCardChosen(((FlashcardItem) adapter.getItem(position)).getItemNumber() - 1);
                    dismiss();
                }
                return true;
            }
        });

        adapter.addListener(new FlexibleAdapter.OnItemSwipeListener() {
            @Override
            public void onItemSwipe(final int position, int actionCode) {
                // Take out card
                final FlashcardItem item = ((FlashcardItem) adapter.getItem(position));
                hideSlideItems();

                if (item.isFlipped()) {
                    item.setFlipped(false);
                    // Rebuilds pendingIds without this id, which drops every copy of it, and
                    // compares int values instead of Integer objects.
                    ArrayList<Integer> newIds = new ArrayList<>();
                    int i;
                    for (i = 0; i < VocabularyIdLoader.pendingIds.size(); i++) {
                        if (((Integer) VocabularyIdLoader.pendingIds.get(i)).intValue() != item.getItem().getPhraseId().intValue()) {
                            newIds.add((Integer) VocabularyIdLoader.pendingIds.get(i));
                        }
                    }
                    VocabularyIdLoader.pendingIds = newIds;
                } else {
                    item.setFlipped(true);
                    // The id is appended without a duplicate check; the flipped state keeps a card
                    // from being added twice in a row.
                    VocabularyIdLoader.pendingIds.add(new Integer(item.getItem().getPhraseId().intValue()));
                }

                // Redraws only the swiped row so that its flipped state shows.
                adapter.notifyItemChanged(position);

                // Animates only the edge changes: the menu hides when the last taken-out card is
                // put back, and it appears when the first card is taken out.
                if (VocabularyIdLoader.pendingIds.size() == 0 && bottomMenu.getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.SlideOutDown)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    bottomMenu.setVisibility(View.GONE);
                                }
                            })
                            .duration(300)
                            .playOn(bottomMenu);
                }
                else if (VocabularyIdLoader.pendingIds.size() == 1 && bottomMenu.getVisibility() == View.GONE) {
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

                // Refreshes both counters after every swipe, including when the menu does not
                // change.
                updateCounts();
            }

            @Override
            public void onActionStateChanged(RecyclerView.ViewHolder holder, int i) {

            }
        });
    }

    /**
     * A sort change reloads with reset true, so the target hears onDeckChanged and the list
     * returns to the top.
     */
    @Override
    public void onSortChanged() {
        loadTask = new LoadItemsTask(true);
        loadTask.execute();
    }

    /**
     * Applying filters reloads the same way as a sort change; the load picks up the current
     * wordIdList.
     */
    @Override
    public void onApply() {
        loadTask = new LoadItemsTask(true);
        loadTask.execute();
    }
}
