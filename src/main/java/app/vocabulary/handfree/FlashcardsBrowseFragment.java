/*
 * Shows the vocabulary cards whose ids arrive in the arguments as a sectioned, swipeable list
 * inside a dialog. Swiping a card takes it out, and the bottom menu can reset, invert or export
 * that selection. onCreateView opens the two DAOs, binds views, prepares the adapter and starts a
 * LoadCardsTask; the filter and sort dialogs call back into onFiltersApplied and onSortApply,
 * which start a new load that scrolls to the top. Selection, filter, sort key, mode and day tables
 * live in static FilterSettings fields, so they outlive this fragment and are read and written by
 * the task, the swipe listener and the buttons. The target fragment must implement
 * FlashcardsBrowseListener.
 */
package app.vocabulary.handfree;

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
import app.database.VocabularyDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.VocabWord;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import app.vocabulary.listdialog.ListManagerDialog;
import vocabulary.flashcards.FlashcardHeaderItem;
import vocabulary.flashcards.FlashcardItem;
import app.vocabulary.flashcards.VocabularyFlashcardAdapter;
import filters.FilterSettings;
import decoration.DividerDecoration;

public class FlashcardsBrowseFragment extends DialogFragment implements FlashcardFilterDialog.FilterListener, SortingDialogFragment.OnSortApplyListener
{
    //Foundation objects
    public SharedPreferences prefs;
    /**
     * Last card cursor; handed back into FilterSettings.queryCards on each load, replaced by its
     * result, and closed in onDestroy.
     */
    public Cursor cursor;
    /**
     * Replaced by a new list on every load in doInBackground, then pushed to the adapter in
     * onLoadFinished.
     */
    public List<FlashcardItem> cards = new ArrayList<>();
    /**
     * Full id set from the "args_data_ids_integers" argument; the source for loads, counters, swap
     * and list export whenever FilterSettings.filteredIds is empty.
     */
    public ArrayList<Integer> dataIds = new ArrayList<>();
    /**
     * Built once in onCreateView alongside dataIdsStrings; the String copy is passed to the
     * tracking queries when no filter is active.
     */
    public ArrayList<Long> dataIdsLong = new ArrayList<>();
    public ArrayList<String> dataIdsStrings = new ArrayList<>();
    /**
     * Position to scroll near after a load; -1 means no scroll, and it comes from
     * "args_predefined_position_in_list".
     */
    public int predefinedPosition = -1;

    //SQL
    public VocabularyTrackingDao flashcardsDatabase;
    public VocabularyDao studyDatabase;

    //Listener
    public interface FlashcardsBrowseListener {
        /**
         * Receives a zero-based index among cards, headers not counted; the click handler converts
         * from the one-based item number.
         */
        void onCardChosen(int selectedPosition);
        /**
         * Called only after a load started with scrollToTop, that is after a sort or filter was
         * applied.
         */
        void onRefreshRequested();
    }
    public FlashcardsBrowseListener browseListener;

    //View elements
    public ConstraintLayout topMenuLayout;
    public MaterialButton filterButton;
    public MaterialButton sortButton;

    public ConstraintLayout bottomMenuLayout;
    public MaterialButton resetButton;
    public MaterialButton swapSelectionButton;
    public MaterialButton addToListButton;

    public ConstraintLayout takenOutCounterArea;
    public TextView takenOutValue;
    public TextView remainingValue;

    public FrameLayout generalView;
    public RecyclerView vocabularyRecyclerView;
    public VocabularyFlashcardAdapter flashcardsAdapter;
    public RecyclerView.LayoutManager layoutManager;
    public ContentLoadingProgressBar loadingProgressBar;
    public FastScroller fastScroller;
    public TextView cardsCountText;

    public RelativeLayout explanationContent;
    public ConstraintLayout explanationSlideArea;

    //Useful when we need to check if any asynctask is running
    public LoadCardsTask loadTask;

    public FlashcardsBrowseFragment()
    {
        // Required empty public constructor
    }

    //DISPLAY
    private void showExplanations() {
        // Both flags default to true, so the top hint comes first and the slide hint appears only
        // after the top hint was dismissed; at most one hint is shown per opening.
        if (prefs.getBoolean("flashcard_browse_explanation_displayed", true)) {
            explanationContent.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown)
                    .delay(200)
                    .duration(300)
                    .playOn(explanationContent);
            // Flash the filter and sort buttons after the hint has slid in, pointing at the
            // controls the hint describes.
            YoYo.with(Techniques.Flash).delay(1000).repeat(1).playOn(filterButton);
            YoYo.with(Techniques.Flash).delay(1000).repeat(1).playOn(sortButton);
        } else if (prefs.getBoolean("flashcard_browse_explanation_slide_items_displayed", true)) {
            explanationSlideArea.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp)
                    .delay(400)
                    .duration(300)
                    .playOn(explanationSlideArea);
        }
    }

    /**
     * Called on every swipe; the visibility check makes it do nothing once the hint is gone or was
     * never shown.
     */
    private void hideSlideItemsExplanation() {
        if (explanationSlideArea.getVisibility() == View.VISIBLE) {
            // Stored before the animation so the hint stays dismissed even if the dialog closes
            // mid-animation.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("flashcard_browse_explanation_slide_items_displayed", false);
            editor.apply();
            YoYo.with(Techniques.SlideOutDown)
                    .duration(300)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            // GONE is set only at the end so the slide-out stays visible while it
                            // plays.
                            explanationSlideArea.setVisibility(View.GONE);
                        }
                    })
                    .playOn(explanationSlideArea);
        }
    }

    /**
     * Called when the sort or filter dialog is opened; once its flag is stored false,
     * showExplanations moves on to the slide hint next time.
     */
    private void hideTopExplanation() {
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

    /*DECLARATIONS*/
    //Bind elements that will be dealt with in code, due to their role in several places in this class
    private void bindViews(View view) {
        // Must run before showExplanations, setUpRecyclerView and the button listeners in
        // onCreateView, which all use these fields.
        topMenuLayout = view.findViewById(R.id.top_menu_main);
        filterButton = view.findViewById(R.id.top_menu_filter_button);
        sortButton = view.findViewById(R.id.top_menu_sort_button);

        bottomMenuLayout = view.findViewById(R.id.bottom_menu);
        resetButton = view.findViewById(R.id.bottom_menu_reset_button);
        swapSelectionButton = view.findViewById(R.id.bottom_menu_swap_selection_button);
        addToListButton = view.findViewById(R.id.bottom_menu_add_to_list);

        takenOutCounterArea = view.findViewById(R.id.taken_out_counter_area);
        takenOutValue = view.findViewById(R.id.taken_out_value);
        remainingValue = view.findViewById(R.id.remaining_value);

        generalView = view.findViewById(R.id.general_view);
        vocabularyRecyclerView = view.findViewById(R.id.vocabulary_recyclerview);
        loadingProgressBar = view.findViewById(R.id.loading_progressbar);
        fastScroller = view.findViewById(R.id.fast_scroller);
        cardsCountText = view.findViewById(R.id.text_cards_count);

        explanationContent = view.findViewById(R.id.explanation_content);
        explanationSlideArea = view.findViewById(R.id.explanation_content_slide);
    }

    //Used when counters must be refreshed
    private void updateCounters() {
        // Taken-out count is the whole flip list, even ids outside the current filter.
        int takenOutCount = FilterSettings.flippedIds.size();
        // Without a filter, remaining is total minus flips: 10 ids with 3 flipped gives 7.
        int remainingCount = dataIds.size() - takenOutCount;
        // With a filter only filtered ids that are not flipped count: filter {1,2,3,4} and flips
        // {2,9,11} give taken out 3, remaining 3.
        if (FilterSettings.filteredIds.size() > 0) {
            remainingCount = 0;
            for (Integer id : FilterSettings.filteredIds) {
                if (!FilterSettings.flippedIds.contains(id)) remainingCount++;
            }}
        takenOutValue.setText(String.valueOf(takenOutCount));
        remainingValue.setText(String.valueOf(remainingCount));
    }

    /*RECYCLERVIEWS*/
    private void setUpRecyclerView() {
        // Starts with no data; LoadCardsTask fills it through updateDataSet.
        flashcardsAdapter = new VocabularyFlashcardAdapter(null, getActivity());
        flashcardsAdapter.setHeadersShown(true);

        flashcardsAdapter.setStickyHeaders(true);

        flashcardsAdapter.setMode(2);
        layoutManager = new LinearLayoutManager(getActivity());
        vocabularyRecyclerView.setLayoutManager(layoutManager);
        vocabularyRecyclerView.setHasFixedSize(true);
        vocabularyRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        vocabularyRecyclerView.setAdapter(flashcardsAdapter);

        //Setup FastScroller Options
        fastScroller.setAutoHideEnabled(true);
        // The scroller hides after one second without scrolling.
        fastScroller.setAutoHideDelayInMillis(1000L);
        fastScroller.setHandleAlwaysVisible(false);
        fastScroller.setIgnoreTouchesOutsideHandle(false);
        fastScroller.setMinimumScrollThreshold(70);
        flashcardsAdapter.setFastScroller(fastScroller);

        //A click on an unflipped card opens it in study mode
        flashcardsAdapter.setSwipeEnabled(true);
        flashcardsAdapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Header rows are not FlashcardItem, so clicks on them fall through and are still
                // reported as handled.
                if (flashcardsAdapter.getItem(position) instanceof FlashcardItem) {
                    //Do nothing if flashcard is already flipped
                    if (!((FlashcardItem) flashcardsAdapter.getItem(position)).isFlipped()) {
                        // Outside study mode a click on an unflipped card has no effect.
                        if (FilterSettings.currentMode == FilterSettings.studyMode) {
                                //SEGUE FLASHCARDS UI
                                browseListener.onCardChosen(((FlashcardItem) flashcardsAdapter.getItem(position)).getItemNumber()-1); //itemNumber field starts at 1, not 0
                                // Closed right after handing the index to the host.
                                dismiss();
                        }
                    }
                }
                return true;
            }

        });


        //ENABLE swipe-to-flip
        flashcardsAdapter.addListener(new ItemAdapter.ItemSelectionListener() {
            @Override
            public void onItemSwipe(final int position, int direction) {
                // The cast assumes only FlashcardItem rows are swiped.
                FlashcardItem flashcardItem = (FlashcardItem) flashcardsAdapter.getItem(position);
                hideSlideItemsExplanation();
                if (flashcardItem.isFlipped()) {
                    flashcardItem.setFlipped(false);
                    //Rebuild the flip list without this card
                    ArrayList<Integer> updatedFlipList = new ArrayList<>();
                    for (int i=0; i<FilterSettings.flippedIds.size(); i++) {
                        if (FilterSettings.flippedIds.get(i).intValue() != flashcardItem.getWord().getRowId().intValue()) {
                            updatedFlipList.add(FilterSettings.flippedIds.get(i));
                        }
                    }
                    FilterSettings.flippedIds = updatedFlipList;
                } else {
                    flashcardItem.setFlipped(true);
                    //Add the item
                    FilterSettings.flippedIds.add(Integer.valueOf(flashcardItem.getWord().getRowId().intValue()));
                }
                // Redraws only this row so it shows its new flip state.
                flashcardsAdapter.notifyItemChanged(position);
                //Show bottom menu if items are selected
                if (FilterSettings.flippedIds.size() == 0 && bottomMenuLayout.getVisibility() == View.VISIBLE) {
                    //Hide the bottom menu as animations are done
                    YoYo.with(Techniques.SlideOutDown)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    bottomMenuLayout.setVisibility(View.GONE);
                                }
                            })
                            .duration(300)
                            .playOn(bottomMenuLayout);
                } else if (FilterSettings.flippedIds.size() == 1 && bottomMenuLayout.getVisibility() == View.GONE) {
                    //Show the bottom menu as soon as the animation starts
                    YoYo.with(Techniques.SlideInUp)
                            .onStart(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    // Made visible at animation start so the slide-in itself can
                                    // be seen; the hide path sets GONE at the end for the same
                                    // reason.
                                    bottomMenuLayout.setVisibility(View.VISIBLE);
                                }
                            })
                            .duration(300)
                            .playOn(bottomMenuLayout);
                }
                // Runs after every swipe so both counters follow the updated flippedIds.
                updateCounters();
            }

            @Override
            public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int position) {

            }
        });
    }

    //MAKE STUFF
    @Override
    public void onSortApply() {
        // A reload with scrollToTop also triggers browseListener.onRefreshRequested once it
        // finishes.
        loadTask = new LoadCardsTask(true);
        loadTask.execute();
    }

    @Override
    public void onFiltersApplied() {
        loadTask = new LoadCardsTask(true);
        loadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public Dialog onCreateDialog(Bundle covers)
    {
        return super.onCreateDialog(covers);
    }

    //Initially called when fragment is created
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is removed here, before the dialog's content view is set, which
        // Window.requestFeature requires.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View layout = inflater.inflate(R.layout.fragment_vocabulary_flashcards_browse, container, false);

        //Foundation objects
        prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");

        //SQL
        flashcardsDatabase = new VocabularyTrackingDao(getActivity());
        // Both DAOs stay open for the fragment's life; onDestroy closes the tracking one and
        // notifies the study one.
        flashcardsDatabase.open2();
        studyDatabase = new VocabularyDao(getActivity());
        studyDatabase.openDatabase();

        //Listener
        browseListener = (FlashcardsBrowseListener) getTargetFragment();

        //Retrieve arguments
        dataIds = getArguments().getIntegerArrayList("args_data_ids_integers");
        predefinedPosition = getArguments().getInt("args_predefined_position_in_list", -1);

        //Bind views
        bindViews(layout);

        //Manage initial views
        showExplanations();

        //Setup RecyclerViews
        setUpRecyclerView();

        //Build data ID arrays
        for (int i = 0; i< dataIds.size(); i++) {
            // The String list is reused unchanged by every unfiltered load, so it must match
            // dataIds.
            dataIdsLong.add(Long.valueOf(dataIds.get(i)));
            dataIdsStrings.add(String.valueOf(dataIds.get(i)));
        }

        //Show the bottom menu if cards are already taken out
        if (FilterSettings.flippedIds.size() > 0) {
            bottomMenuLayout.setVisibility(View.VISIBLE);
        } else {
            bottomMenuLayout.setVisibility(View.GONE);
        }

        //LOAD CARDS!!!
        loadTask = new LoadCardsTask(false);
        loadTask.execute();

        //BUTTON LISTENERS
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortingDialogFragment dialog = new SortingDialogFragment();
                // This fragment is set as target so the sorting dialog can find its
                // OnSortApplyListener.
                dialog.setTargetFragment(FlashcardsBrowseFragment.this, 2);
                JaSenseiApplication.showDialogFragment(getActivity(), dialog, false);
                hideTopExplanation();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlashcardFilterDialog dialog = new FlashcardFilterDialog();
                dialog.setTargetFragment(FlashcardsBrowseFragment.this, 1);
                Bundle args = new Bundle();
                // The filter dialog gets the full id set, not the currently filtered one.
                args.putIntegerArrayList("args_data_ids_integers", dataIds);
                dialog.setArguments(args);
                JaSenseiApplication.showDialogFragment(getActivity(), dialog, false);
                hideTopExplanation();
            }
        });

        // Clears every flip but leaves FilterSettings.filteredIds, so the current filter stays
        // applied.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Clear all flips
                FilterSettings.flippedIds.clear();

                resetButton.setVisibility(View.VISIBLE);
                //Hide the bottom menu as animations are done
                YoYo.with(Techniques.SlideOutDown)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                bottomMenuLayout.setVisibility(View.GONE);
                            }
                        })
                        .duration(400)
                        .playOn(bottomMenuLayout);

                // A running load is cancelled first so its result cannot land after this one.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new LoadCardsTask(false);
                loadTask.execute();
                // Counters update right away, since they read flippedIds rather than the loaded
                // cards.
                updateCounters();
            }
        });

        // Inverts the selection within the current source, filteredIds if non-empty, else dataIds:
        // source {1,2,3,4} with flips {2,3} becomes flips {1,4}.
        swapSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FilterSettings.flippedIds.size()  > 0) {
                    //Trigger refresh only if resulting array is not filled with 0 item
                    ArrayList<Integer> swappedFlippedCards = new ArrayList<>();
                    ArrayList<Integer> allVocabListItems;
                    allVocabListItems = dataIds;
                    if (FilterSettings.filteredIds.size() > 0) {
                        allVocabListItems = FilterSettings.filteredIds;
                    }
                    for (int i : allVocabListItems) {
                        //Build the array of flipped cards and remaining unflipped cards
                        if (!FilterSettings.flippedIds.contains(i)) {
                            swappedFlippedCards.add(i);
                        }
                    }
                    // If every card was flipped the inverted list is empty, so flips and cards are
                    // left unchanged.
                    if (swappedFlippedCards.size() > 0) {
                        FilterSettings.flippedIds = swappedFlippedCards;
                        if (loadTask != null) {
                            loadTask.cancel(true);
                        }
                        // Reloaded so every card is rebuilt with its new flip state from
                        // flippedIds.
                        loadTask = new LoadCardsTask(false);
                        loadTask.execute();
                    }
                }
                updateCounters();
            }
        });

        // Exports the cards still in play, the unflipped ids of the current source, to the list
        // manager dialog.
        addToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListManagerDialog dialog = new ListManagerDialog();
                Bundle args = new Bundle();
                //Retrieve every word that has not been flipped
                ArrayList<Integer> selectedWords = new ArrayList<>();
                ArrayList<Integer> allVocabListItems = dataIds;
                if (FilterSettings.filteredIds.size() > 0) {
                    allVocabListItems = FilterSettings.filteredIds;
                }
                for (int id: allVocabListItems) {
                    if (!FilterSettings.flippedIds.contains(id)) {
                        selectedWords.add(id);
                    }
                }
                // When all cards are flipped there is nothing to send, so the user gets a toast
                // and a vibration instead.
                if (selectedWords.size() < 1) {
                    Toast.makeText(getActivity(), R.string.list_management_select_one_item, Toast.LENGTH_SHORT).show();
                    JaSenseiApplication.vibrate(getActivity());
                } else {
                    args.putIntegerArrayList("args_selected_words_longarray", selectedWords);
                    dialog.setArguments(args);
                    JaSenseiApplication.showDialogFragment(getActivity(), dialog, false);
                }
            }
        });

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so the task's UI step skips the views being torn down.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        studyDatabase.notifyChanged();
        flashcardsDatabase.close();
        // instanceof is false for null, so this also guards against a cursor that was never
        // loaded.
        if (cursor instanceof Cursor) {
            cursor.close();
            cursor = null;
        }
    }
    @Override
    public void onStart() {
        // The dialog window exists by onStart, so its size is applied here rather than in
        // onCreateView.
        super.onStart();
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                //Fullscreen on screens that are not large
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                // On large screens the dialog uses a width ratio of 0.5 instead of full screen.
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }

    /*===================
          AsyncTasks
    ===================*/
    public class LoadCardsTask extends AsyncTask<Void,Void,Boolean> {

        /**
         * When true, a finished load asks the host to refresh and scrolls the list to its first
         * row.
         */
        public boolean scrollToTop;
        /**
         * Keyed by the "motId" column, valued by DueSql.daysUntilDue at load time; it drives the
         * headers for sort key "0".
         */
        public Hashtable<Long, Integer> reviewDaysByMotId = new Hashtable<>();
        /**
         * Same shape as reviewDaysByMotId but filled from queryByIds with selector 1, and it
         * drives the headers for sort key "1".
         */
        public Hashtable<Long, Integer> dueDaysByMotId = new Hashtable<>();
        public Cursor reviewCursor = null;
        public Cursor dueCursor = null;

        public LoadCardsTask(boolean scrollToTop) {
            this.scrollToTop = scrollToTop;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the spinner shows during the
            // whole query.
            loadingProgressBar.setVisibility(View.VISIBLE);
            cardsCountText.setVisibility(View.GONE);
            reviewDaysByMotId.clear();
            dueDaysByMotId.clear();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... theVoid) {
            List<Long> dataIdsForQueryLong = new ArrayList<>();
            ArrayList<String> dataIdsForQueryStrings = new ArrayList<>();
            ArrayList<Integer> queriedIds = new ArrayList<>();

            //If a filter is set, it's our data source
            if (FilterSettings.filteredIds.size() > 0) {
                //Rebuild the query arrays
                queriedIds = FilterSettings.filteredIds;
                for (int i=0; i<queriedIds.size(); i++) {
                    dataIdsForQueryLong.add(Long.valueOf(queriedIds.get(i)));
                    dataIdsForQueryStrings.add(String.valueOf(queriedIds.get(i)));
                }
            } else {
                // Without a filter the String ids prepared once in onCreateView are reused.
                queriedIds = dataIds;
                dataIdsForQueryStrings = dataIdsStrings;
            }

            // With no ids no query runs and cursor keeps whatever it held before.
            if (queriedIds.size() > 0) {
                //Build cards cursor
                cursor = FilterSettings.queryCards(queriedIds, cursor, studyDatabase, getActivity());

                //Build review/due day tables
                reviewCursor = flashcardsDatabase.queryByIds(0, dataIdsForQueryStrings);
                // Rewinding to -1 lets the moveToNext loop start at the first row; a repeated
                // motId keeps the last row's value.
                reviewCursor.moveToPosition(-1);
                while (reviewCursor != null && reviewCursor.moveToNext()) {
                    long motId = reviewCursor.getLong(reviewCursor.getColumnIndex("motId"));
                    int daysUntilDue = DueSql.daysUntilDue(reviewCursor, System.currentTimeMillis());
                    reviewDaysByMotId.put(motId, daysUntilDue);
                }
                dueCursor = flashcardsDatabase.queryByIds(1, dataIdsForQueryStrings);
                dueCursor.moveToPosition(-1);
                while (dueCursor != null && dueCursor.moveToNext()) {
                    long motId = dueCursor.getLong(dueCursor.getColumnIndex("motId"));
                    int daysUntilDue = DueSql.daysUntilDue(dueCursor, System.currentTimeMillis());
                    dueDaysByMotId.put(motId, daysUntilDue);
                }
                // Both tracking cursors are closed here; only the two tables built from them are
                // kept.
                if (reviewCursor != null) {
                    reviewCursor.close();
                }
                if (dueCursor != null) {
                    dueCursor.close();
                }
            }

            //Build word list from cursor
            if (cursor instanceof Cursor) {
                cards = new ArrayList<>();
                cursor.moveToPosition(-1);
                //Rebuilt below from the loaded cards
                ArrayList<Integer> loadedIds = new ArrayList<>();
                // Declared outside the loop: for a sort key that no branch below handles it stays
                // null, and the cards get no header.
                FlashcardHeaderItem headerItem = null;
                while (cursor != null && cursor.moveToNext()) {
                    VocabWord wordItem = new VocabWord(cursor);

                    // Sorting by "mot_trad" groups cards under the first character of their
                    // meaning in the app language; an empty meaning gives an empty title.
                    if (FilterSettings.sortKey.equals("mot_trad")) {
                        String headerFirstChar = wordItem.getMeaningText(AppPreferences.getLanguage(getActivity()), 1, false);
                        if (headerFirstChar.length() > 0) {
                            headerFirstChar = headerFirstChar.substring(0, 1);
                        }
                        headerItem = new FlashcardHeaderItem(headerFirstChar, getActivity());
                        headerItem.setTitle(headerFirstChar);
                        headerItem.setTextColor(R.color.ja_dark_blue);
                        headerItem.setBackgroundColor(R.color.ja_light_medium_grey_transparent);
                        headerItem.setSelectable(false);
                        headerItem.setEnabled(true);
                    } else if (FilterSettings.sortKey.equals("jlpt")) {
                        String jlptHeader;
                        // JLPT levels 1 to 5 get their own header; any other level, such as 0,
                        // goes under the not-JLPT header.
                        switch (wordItem.getJlptLevel()) {
                            case 1:
                                jlptHeader = getString(R.string.jlpt_n1_expert);
                                break;
                            case 2:
                                jlptHeader = getString(R.string.jlpt_n2_advanced);
                                break;
                            case 3:
                                jlptHeader = getString(R.string.jlpt_n3_intermediate);
                                break;
                            case 4:
                                jlptHeader = getString(R.string.jlpt_n4_elementary);
                                break;
                            case 5:
                                jlptHeader = getString(R.string.jlpt_n5_beginner);
                                break;
                            default:
                                jlptHeader = getString(R.string.jlpt_not_jlpt);
                        }
                        headerItem = new FlashcardHeaderItem(jlptHeader, getActivity());
                        headerItem.setTitle(jlptHeader);
                        headerItem.setTextColor(R.color.ja_dark_blue);
                        headerItem.setBackgroundColor(R.color.ja_light_medium_grey_transparent);
                        headerItem.setSelectable(false);
                        headerItem.setEnabled(true);
                    }

                    // Sort keys "0" and "1" group by days until due, from the review or due table
                    // respectively.
                    if (FilterSettings.sortKey.equals(String.valueOf(0)) || FilterSettings.sortKey.equals(String.valueOf(1))) {
                        String headerString = "";
                        Hashtable<Long, Integer> daysMap = new Hashtable<>();
                        if (FilterSettings.sortKey.equals(String.valueOf(0))) {
                            daysMap = reviewDaysByMotId;
                        } else {
                            daysMap = dueDaysByMotId;
                        }

                        //Check learning status
                        if (daysMap.containsKey(Long.valueOf(wordItem.getRowId()))) {
                            int daysToCheck = daysMap.get(Long.valueOf(wordItem.getRowId()));
                            //Check every learning state possibility
                            if (daysToCheck <= 0) {
                                headerString = getString(R.string.review_today);
                                headerItem = new FlashcardHeaderItem(headerString, getActivity());
                                headerItem.setTitle(headerString);
                                headerItem.setTextColor(R.color.ja_red);
                                headerItem.setBackgroundColor(R.color.ja_light_red_transparent);
                            } else if (daysToCheck > 0 && daysToCheck <= 3) {
                                headerString = getString(R.string.review_within_3days);
                                headerItem = new FlashcardHeaderItem(headerString, getActivity());
                                headerItem.setTitle(headerString);
                                headerItem.setTextColor(R.color.ja_red);
                                headerItem.setBackgroundColor(R.color.ja_light_red_transparent);
                            } else if (daysToCheck > 3 && daysToCheck <= 10) {
                                headerString = getString(R.string.review_within_10days);
                                headerItem = new FlashcardHeaderItem(headerString, getActivity());
                                headerItem.setTitle(headerString);
                                headerItem.setTextColor(R.color.ja_orange);
                                headerItem.setBackgroundColor(R.color.ja_light_orange_transparent);
                            } else if (daysToCheck > 10) {
                                headerString = getString(R.string.well_known);
                                headerItem = new FlashcardHeaderItem(headerString, getActivity());
                                headerItem.setTitle(headerString);
                                headerItem.setTextColor(R.color.ja_green);
                                headerItem.setBackgroundColor(R.color.ja_light_green_transparent);
                            }
                        } else {
                            headerString = getString(R.string.not_learned_yet);
                            headerItem = new FlashcardHeaderItem(headerString, getActivity());
                            headerItem.setTitle(headerString);
                            headerItem.setBackgroundColor(R.color.ja_light_medium_grey_transparent);
                        }
                        headerItem.setSelectable(false);
                        headerItem.setEnabled(true);
                    }

                    // Item number is cards.size()+1, a one-based position among cards only,
                    // headers not counted; the click handler subtracts 1 before calling
                    // onCardChosen.
                    FlashcardItem item = new FlashcardItem((String.valueOf(wordItem.getRowId())), wordItem, headerItem, cards.size()+1);
                    // Flip state is restored from the static list, so flips survive reloads,
                    // re-sorting and filter changes.
                    if (FilterSettings.flippedIds.contains(wordItem.getRowId().intValue())) {
                        item.setFlipped(true);
                    }
                    cards.add(item);

                    //Build the new temp filter
                    loadedIds.add(Integer.valueOf(wordItem.getRowId().intValue()));
                }
                // After any load that had a cursor, the filter equals the ids actually loaded, in
                // cursor order, so counters, swap and export then work on this set even when no
                // filter was chosen.
                FilterSettings.filteredIds = loadedIds;

                //Populate dates hashtables
                FilterSettings.reviewDays = reviewDaysByMotId;
                FilterSettings.dueDays = dueDaysByMotId;
            }
            // Always true; onLoadFinished does not look at the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLoadFinished(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("TASK ITEMS LOADING","CANCELLED");
        }

        public void onLoadFinished(Boolean dummy) {
            // Skips all UI work if the fragment is detached or the task was cancelled.
            if (isAdded() && !isCancelled()) {

                if (cursor != null && !cursor.isClosed()) {
                    // The raw List cast lets the FlashcardItem list go where the adapter expects
                    // its own element type.
                    flashcardsAdapter.updateDataSet((List) cards);
                    cardsCountText.setText(getString(R.string.flashcards_number_of_cards_in_deck, String.valueOf(cards.size())).toUpperCase());

                    // Scrolls three rows above the target so some context stays visible: position
                    // 10 scrolls to 7; it needs more than three items and the position inside the
                    // adapter.
                    if (predefinedPosition > -1 && flashcardsAdapter.getItemCount() > predefinedPosition && flashcardsAdapter.getItemCount() > 3) {
                        vocabularyRecyclerView.scrollToPosition(predefinedPosition-3); //Subtract a bit so some items above stay visible
                    }

                    // Applied after the predefined scroll, so after a sort or filter the list ends
                    // at the top.
                    if (scrollToTop) {
                        browseListener.onRefreshRequested();
                        vocabularyRecyclerView.scrollToPosition(0);
                    }

                }

                //Hide the loader and show the cards count
                loadingProgressBar.hide();
                cardsCountText.setVisibility(View.VISIBLE);
            }
        }
    }
}
