/*
 * Shows a kanji deck's flashcards as a scrolling list inside a dialog, full screen on small
 * screens and half width on large ones. From this list the user can open a card, swipe cards out
 * of or back into the deck, filter, sort, reset, invert the taken-out cards, or send the remaining
 * cards to a list. onCreateView reads the deck ids from the arguments, binds views, configures the
 * RecyclerView and starts a LoadCardsTask. That task queries the cards on a worker thread, builds
 * one FlashcardRow per kanji with a section header chosen by the sort column, and hands the rows
 * to the adapter on the main thread. State is shared through static WordListQuery fields:
 * resultIds holds the taken-out ids, selectedIds holds the ids in their displayed order, and
 * sortColumn, displayOrder and displayMode are also read here.
 */
package app.kanji8;

import android.animation.Animator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Iterator;
import java.util.List;

import app.common.ItemAdapter;
import app.database.DueSql;
import app.database.KanjiDb;
import app.database.KanjiTrackingQuery;
import app.display.DialogWindowUtils;
import app.kanji2.KanjiEntry;
import app.kanji7.KanjiListManagerDialog;
import app.prefs.AppPreferences;
import decoration.DividerDecoration;
import flashcards2.FlashcardHeaderRow;
import flashcards2.FlashcardRow;
import kanjimodule.KanjiAdapter;
import vocabulary4.WordListQuery;

/**
 * Serves as target fragment for the filter dialog (request code 1) and the sort dialog (request
 * code 2). Both report back through callbacks that reload the list and scroll to the top.
 */
public class KanjiFlashcardsBrowseFragment extends DialogFragment
        implements BrowseFiltersDialog.FiltersListener, KanjiSortDialogFragment.SortListener {

    // Interfaces
    public interface BrowseListener {
        /**
         * Receives the card's zero-based index among card rows, computed as the row's one-based
         * count minus one, so the first card gives 0.
         */
        void onCardSelected(int cardPositionInDeck);
        /**
         * Called after a reload triggered by a filter or sort change, just before the list scrolls
         * back to the top.
         */
        void onCardsReset();
    }

    // variables
    SharedPreferences prefs;
    /**
     * Deck ids, replaced in onCreateView by the "args_data_ids_integers" argument list; later
     * loads and counters read them through getKanjiIds.
     */
    ArrayList<Integer> kanjiIds = new ArrayList<>();
    /**
     * Long and string copies of kanjiIds, filled in the same order in onCreateView; the string
     * copy is what the review queries receive.
     */
    ArrayList<Long> kanjiIdLongs = new ArrayList<>();
    ArrayList<String> kanjiIdStrings = new ArrayList<>();
    /**
     * Row index to scroll near after the first load; -1 means no initial scroll.
     */
    int predefinedPosition = -1;
    /**
     * Latest load started; reset and swap cancel it before replacing it, while filter and sort
     * callbacks just overwrite the reference.
     */
    LoadCardsTask loadTask;
    /**
     * Card query result, handed back to WordListQuery.queryCursor on each load and closed in
     * onDestroy.
     */
    Cursor cursor;
    KanjiDb reviewManager;
    KanjiTrackingQuery database;
    /**
     * Rebuilt on the worker thread as a fresh list of FlashcardRow objects and then passed to the
     * adapter; headers live inside the rows, not as separate entries.
     */
    List cards = new ArrayList<>();

    private RelativeLayout explanationContent;
    private ConstraintLayout explanationSlideLayout;
    private MaterialButton filterButton, sortButton;
    private TextView takenOutValue, remainingValue;
    private MaterialButton resetButton, swapSelectionButton, addToListButton;

    //layout
    ConstraintLayout topMenuLayout, bottomMenuLayout, takenOutCounterArea;
    FrameLayout generalView;
    protected RecyclerView kanjiRecyclerView;
    protected TextView cardsCountText;
    protected ContentLoadingProgressBar loadingProgressBar;
    protected FastScroller fastScroller;

    //adapters
    protected KanjiAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    // Listener
    BrowseListener listener;

    public KanjiFlashcardsBrowseFragment() {}

    /**
     * Shows at most one hint per opening: the top hint until it has been dismissed once, then the
     * bottom swipe hint until that too is dismissed. Both preferences default to true, so the
     * first opening shows the top hint.
     */
    private void showExplanations()
    {
        if(prefs.getBoolean("flashcard_browse_explanation_displayed", true))
        {
            explanationContent.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown).delay(200).duration(300).playOn(explanationContent);
            // After one second, both top buttons flash to point at what the top hint describes.
            YoYo.with(Techniques.Flash).delay(1000).repeat(1).playOn(filterButton);
            YoYo.with(Techniques.Flash).delay(1000).repeat(1).playOn(sortButton);
        }
        else if(prefs.getBoolean("flashcard_browse_explanation_slide_items_displayed", true))
        {
            explanationSlideLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).delay(400).duration(300).playOn(explanationSlideLayout);
        }
    }

    /**
     * Acts only while the swipe hint is visible and stores a false flag, so showExplanations no
     * longer shows it on later openings.
     */
    private void hideSlideExplanation()
    {
        if(explanationSlideLayout.getVisibility() == View.VISIBLE)
        {
            // apply() saves the flag asynchronously, so the swipe callback is not blocked.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("flashcard_browse_explanation_slide_items_displayed", false);
            editor.apply();

            YoYo.with(Techniques.SlideOutDown)
                    .duration(300)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            // GONE is set only when the slide-out finishes, so the animation stays
                            // visible instead of the layout disappearing at once.
                            explanationSlideLayout.setVisibility(View.GONE);
                        }
                    })
                    .playOn(explanationSlideLayout);
        }
    }

    /**
     * Same pattern as hideSlideExplanation for the top hint; it runs when the user opens the sort
     * or filter dialog.
     */
    private void hideTopExplanation()
    {
        if(explanationContent.getVisibility() == View.VISIBLE)
        {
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
     * Must run before showExplanations and setUpRecyclerView, because both use the views bound
     * here.
     */
    private void bindViews(View view)
    {
        topMenuLayout = (ConstraintLayout) view.findViewById(R.id.top_menu_main);
        filterButton = (MaterialButton) view.findViewById(R.id.top_menu_filter_button);
        sortButton = (MaterialButton) view.findViewById(R.id.top_menu_sort_button);
        bottomMenuLayout = (ConstraintLayout) view.findViewById(R.id.bottom_menu);
        resetButton = (MaterialButton) view.findViewById(R.id.bottom_menu_reset_button);
        swapSelectionButton = (MaterialButton) view.findViewById(R.id.bottom_menu_swap_selection_button);
        addToListButton = (MaterialButton) view.findViewById(R.id.bottom_menu_add_to_list);
        takenOutCounterArea = (ConstraintLayout) view.findViewById(R.id.taken_out_counter_area);
        takenOutValue = (TextView) view.findViewById(R.id.taken_out_value);
        remainingValue = (TextView) view.findViewById(R.id.remaining_value);
        generalView = (FrameLayout) view.findViewById(R.id.general_view);
        kanjiRecyclerView = (RecyclerView) view.findViewById(R.id.kanji_recyclerview);
        loadingProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.loading_progressbar);
        fastScroller = (FastScroller) view.findViewById(R.id.fast_scroller);
        cardsCountText = (TextView) view.findViewById(R.id.text_cards_count);
        explanationContent = (RelativeLayout) view.findViewById(R.id.explanation_content);
        explanationSlideLayout = (ConstraintLayout) view.findViewById(R.id.explanation_content_slide);
    }

    /**
     * Creates the adapter with no data; it only receives rows in onCardsLoaded once a load
     * finishes. Also wires the click and swipe handlers that change the shared taken-out state.
     */
    private void setUpRecyclerView()
    {
        // instantiate Adapter
        adapter = new KanjiAdapter(null, getActivity());
        adapter.setAnimationOnForwardScrolling(true);
        adapter.setAnimationOnReverseScrolling(true);
        adapter.setMode(2);

        // instantiate layout manager
        this.layoutManager = new LinearLayoutManager(getActivity());

        // connect layout manager and adapter to the recyclerview
        this.kanjiRecyclerView.setLayoutManager(layoutManager);
        this.kanjiRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        this.kanjiRecyclerView.setAdapter(adapter);

        // config fast scroller
        fastScroller.setAutoHideEnabled(true);
        // The fast scroller hides itself one second after scrolling stops.
        fastScroller.setAutoHideDelayInMillis(1000L);
        fastScroller.setHandleAlwaysVisible(false);
        fastScroller.setIgnoreTouchesOutsideHandle(false);
        fastScroller.setMinimumScrollThreshold(70);
        adapter.setFastScroller(fastScroller);

        adapter.setSwipeEnabled(true);
        // Opens a card only if the item is a FlashcardRow rather than another item type, is still
        // in the deck, and WordListQuery.displayOrder equals displayMode. It then reports the card
        // to the listener and closes this dialog. The click counts as handled in every case.
        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                if((getAdapter().getItem(position) instanceof FlashcardRow)
                        && !((FlashcardRow) getAdapter().getItem(position)).isRemovedFromDeck()
                        && WordListQuery.displayOrder == WordListQuery.displayMode) {
                    // A row's count is set to cards.size() + 1 when it is built, so a count of 3
                    // becomes index 2.
                    getListener().onCardSelected(((FlashcardRow) getAdapter().getItem(position)).getCount() - 1);
                    dismiss();
                }
                return true;
            }
        });
        // A swipe toggles the row between taken out and in deck, updates WordListQuery.resultIds,
        // and shows or hides the bottom menu.
        adapter.addListener(new ItemAdapter.ItemSelectionListener() {
            @Override
            public void onItemSwipe(int position, int previousPosition) {
                // hide bottom explanation if visible, when user has swiped an item in recyclerview
                KanjiFlashcardsBrowseFragment.this.hideSlideExplanation();

                // retrieve card row
                FlashcardRow cardRow = (FlashcardRow) getAdapter().getItem(position);

                // update cardRow and WordListQuery data
                if(cardRow.isRemovedFromDeck()) {
                    cardRow.setRemovedFromDeck(false);
                    ArrayList resultIds = new ArrayList();
                    for(int i = 0; i < WordListQuery.resultIds.size(); i++) {
                        if (((Integer) WordListQuery.resultIds.get(i)).intValue() != cardRow.getItem().getId().intValue()) {
                            resultIds.add((Integer) WordListQuery.resultIds.get(i));
                        }
                    }
                    // save taken out ids to WordListQuery static data
                    WordListQuery.resultIds = resultIds;
                }
                else {
                    cardRow.setRemovedFromDeck(true);
                    // Taking a card out appends its id to the shared taken-out list.
                    WordListQuery.resultIds.add(new Integer(cardRow.getItem().getId().intValue()));
                }

                // refresh item display
                getAdapter().notifyItemChanged(position);

                // hide bottom panel if all words are back in deck or display bottom panel if a word is removed from deck
                if(WordListQuery.resultIds.size() == 0 && getBottomMenuLayout().getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.SlideOutDown)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    getBottomMenuLayout().setVisibility(View.GONE);
                                }
                            })
                            .duration(300)
                            .playOn(getBottomMenuLayout());
                }
                else if(WordListQuery.resultIds.size() == 1 && getBottomMenuLayout().getVisibility() == View.GONE) {
                    YoYo.with(Techniques.SlideInUp)
                            .onStart(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    // VISIBLE is set when the animation starts, so the slide-in
                                    // can be seen.
                                    getBottomMenuLayout().setVisibility(View.VISIBLE);
                                }
                            })
                            .duration(300)
                            .playOn(getBottomMenuLayout());
                }

                refreshCounters();
            }
            @Override
            public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int position) {

            }
        });
    }

    /**
     * Reloads with scrollToTop true, which also calls the listener's onCardsReset once loading
     * ends.
     */
    @Override
    public void onSortApplied() {
        loadTask = new LoadCardsTask(true);
        loadTask.execute();
    }

    /**
     * Same reload as for sorting; the filter dialog has already changed the shared WordListQuery
     * state this load reads.
     */
    @Override
    public void onFiltersApplied() {
        loadTask = new LoadCardsTask(true);
        loadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // The title bar must be removed before the dialog content is set, which is why it happens
        // here before the view is returned.
        if(getDialog() != null && getDialog().getWindow() != null)
        {
            //This way there is No 'Title' on the dialog which give a full 'immersive screen'
            getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.fragment_kanji_flashcards_browse, container, false);

        //common init start
        prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");

        //set up kanji tracking database
        database = new KanjiTrackingQuery(getActivity());
        // Opened here and released in onDestroy through database.reload().
        database.withDatabase();

        //set up database connection
        reviewManager = new KanjiDb(getActivity());
        // Opened here and closed in onDestroy.
        reviewManager.open5();

        // instantiate listener to interact with target fragment
        listener = (BrowseListener) this.getTargetFragment();

        // retrieve data from arguments
        kanjiIds = getArguments().getIntegerArrayList("args_data_ids_integers");
        predefinedPosition = getArguments().getInt("args_predefined_position_in_list", -1);

        // The views are bound first, because the hint and list setup below use them.
        this.bindViews(v);
        showExplanations();
        setUpRecyclerView();

        // retrieve string version of list of ids passed as argument
        for(int i = 0; i < kanjiIds.size(); i++)
        {
            kanjiIdLongs.add(Long.valueOf(kanjiIds.get(i).longValue()));
            kanjiIdStrings.add(String.valueOf(kanjiIds.get(i)));
        }

        // show bottom menu only if cards are taken out of the deck
        if(WordListQuery.resultIds.size() > 0) {
            bottomMenuLayout.setVisibility(View.VISIBLE);
        }
        else {
            bottomMenuLayout.setVisibility(View.GONE);
        }

        // The first load keeps scrollToTop false, so the predefined position can take effect.
        loadTask = new LoadCardsTask(false);
        loadTask.execute();

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort dialog calls onSortApplied on this fragment through the target link.
                KanjiSortDialogFragment fragment = new KanjiSortDialogFragment();
                fragment.setTargetFragment(KanjiFlashcardsBrowseFragment.this, 2);
                JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
                hideTopExplanation();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter dialog gets the full deck ids to filter from and calls
                // onFiltersApplied when done.
                BrowseFiltersDialog fragment = new BrowseFiltersDialog();
                fragment.setTargetFragment(KanjiFlashcardsBrowseFragment.this, 1);
                Bundle b = new Bundle();
                b.putIntegerArrayList("args_data_ids_integers", getKanjiIds());
                fragment.setArguments(b);
                JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
                hideTopExplanation();
            }
        });

        // Clears every taken-out id, slides the bottom menu away, and restarts loading so that all
        // rows are drawn back in the deck.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View resetView) {
                // reset cards taken out
                WordListQuery.resultIds.clear();
                resetButton.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.SlideOutDown)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                bottomMenuLayout.setVisibility(View.GONE);
                            }
                        })
                        .duration(400)
                        .playOn(bottomMenuLayout);

                if(loadTask != null)
                {
                    // Cancelling keeps an older load from delivering its rows after this newer
                    // one.
                    loadTask.cancel(true);
                }
                loadTask = new LoadCardsTask(false);
                loadTask.execute();

                // Counters update at once from the cleared list; the reload finishes later.
                refreshCounters();
            }
        });

        // Inverts the taken-out set within the current selection (selectedIds, or all deck ids
        // when that is empty). With selection [1, 2, 3, 4] and taken out [2], the new taken-out
        // list is [1, 3, 4]. It does nothing when no card is taken out, or when every selected
        // card already is.
        swapSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WordListQuery.resultIds.size() > 0) {
                    ArrayList resultIds = new ArrayList();

                    // take out every card that is still in the deck
                    ArrayList allIds = getKanjiIds();
                    ArrayList selection = (WordListQuery.selectedIds.size() > 0) ? WordListQuery.selectedIds : allIds;

                    Iterator i2 = selection.iterator();
                    while (i2.hasNext()) {
                        Integer idInt = (Integer) i2.next();
                        int idInteger = idInt.intValue();
                        // The int is boxed back to an Integer, so contains compares by value.
                        if (!WordListQuery.resultIds.contains(idInteger)) {
                            resultIds.add(idInt);
                        }
                    }

                    // Only a non-empty result replaces the taken-out list and reloads, so the deck
                    // never ends up with every card out after a swap.
                    if (resultIds.size() > 0) {
                        // save taken out ids to WordListQuery static data
                        WordListQuery.resultIds = resultIds;

                        if (loadTask != null) {
                            loadTask.cancel(true);
                        }

                        // refresh cards list
                        loadTask = new LoadCardsTask(false);
                        loadTask.execute();
                    }
                }
                refreshCounters();
            }
        });

        // Collects the cards of the current selection that are still in the deck and opens the
        // list manager with them. With selection [1, 2, 3] and taken out [2], it sends [1, 3]. If
        // none remain, it shows a toast and vibrates instead.
        addToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KanjiListManagerDialog dialog = new KanjiListManagerDialog();
                Bundle b = new Bundle();
                ArrayList allIds = getKanjiIds();
                ArrayList selection = (WordListQuery.selectedIds.size() > 0) ? WordListQuery.selectedIds : allIds;
                ArrayList selectedKanjis = new ArrayList();
                Iterator i2 = selection.iterator();
                while (i2.hasNext())
                {
                    Integer idInt = (Integer) i2.next();
                    if (!WordListQuery.resultIds.contains(idInt))
                    {
                        int idInteger = idInt.intValue();
                        selectedKanjis.add(idInt);
                    }
                }
                if(selectedKanjis.size() < 1) {
                    Toast.makeText(getActivity(), R.string.list_management_select_one_item, Toast.LENGTH_SHORT).show();
                    JaSenseiApplication.vibrate(getActivity());
                }
                else {
                    b.putIntegerArrayList("args_selected_kanjis_integerarray", selectedKanjis);
                    dialog.setArguments(b);
                    JaSenseiApplication.showDialogFragment(getActivity(), dialog, false);
                }
            }
        });

        return v;
    }

    /**
     * Stops any pending load, then closes both database helpers and the card cursor opened during
     * this fragment's life.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(loadTask != null) {
            loadTask.cancel(true);
        }
        reviewManager.close();
        database.reload();
        // instanceof is false for null, so this also guards against no load ever having set the
        // cursor.
        if (this.cursor instanceof Cursor) {
            this.cursor.close();
            this.cursor = null;
        }
    }

    /**
     * The window is sized in onStart because the dialog window exists by then; the
     * R.bool.screen_is_large resource picks between full screen and half width.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(getActivity() != null)
        {
            Resources resources = getActivity().getResources();
            boolean largeScreen = resources.getBoolean(R.bool.screen_is_large);

            if(!largeScreen) { //phone, take full screen for dialog
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            }
            else { //tablet, take around 50% width for dialog
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }

        }
    }

    /**
     * Taken out is the size of resultIds; remaining is the selection size (or deck size when
     * selectedIds is empty) minus that. With a deck of 50, 20 selected ids and 5 taken out, it
     * shows 5 and 15.
     */
    private void refreshCounters()
    {
        final TextView cardsTakenOutTextView = takenOutValue;
        final TextView cardsRemainingTextView = remainingValue;
        int cardsTakenOutCount = WordListQuery.resultIds.size();
        int cardsRemainingCount = getKanjiIds().size() - cardsTakenOutCount;

        // display actual number of remaining card, depending on number of cards in deck and number of cards taken out
        if(WordListQuery.selectedIds.size() > 0) {
            cardsRemainingCount = WordListQuery.selectedIds.size() - cardsTakenOutCount;
        }

        // update values
        cardsTakenOutTextView.setText(String.valueOf(cardsTakenOutCount));
        cardsRemainingTextView.setText(String.valueOf(cardsRemainingCount));
    }

    /**
     * onPreExecute resets state on the main thread, doInBackground runs loadCards on a worker
     * thread, and onPostExecute passes the result to onCardsLoaded on the main thread.
     */
    private class LoadCardsTask extends AsyncTask<Void, Void, Boolean> {
        // variables
        private boolean scrollToTop;
        /**
         * Maps a kanji id (long) to its days until the next review, one map per review mode; both
         * are cleared in onPreExecute and published to WordListQuery after a load.
         */
        private Hashtable reviewDaysMode0 = new Hashtable();
        private Hashtable reviewDaysMode1 = new Hashtable();
        private Cursor reviewCursorMode0 = null;
        private Cursor reviewCursorMode1 = null;

        // implementation
        public LoadCardsTask(boolean scrollToTop) {
            this.scrollToTop = scrollToTop;
        }
        /**
         * Chooses the ids to load: the shared selectedIds when non-empty (the order of the last
         * load), otherwise the deck ids. It then queries the cards and review data and rebuilds
         * every row with its header.
         */
        public Boolean loadCards(Void... voids) {
            ArrayList sluKanjistudy = new ArrayList();

            ArrayList alKanjistudyIdLong = new ArrayList();
            ArrayList<String> alKanjistudyIdString = new ArrayList<>();
            ArrayList alKanjistudyIdInt;

            if (WordListQuery.selectedIds.size() > 0) {
                alKanjistudyIdInt = WordListQuery.selectedIds;
                for (int i = 0; i < alKanjistudyIdInt.size(); i++) {
                    alKanjistudyIdLong.add(Long.valueOf(((Integer) alKanjistudyIdInt.get(i)).longValue()));
                    alKanjistudyIdString.add(String.valueOf(alKanjistudyIdInt.get(i)));
                }

            } else {
                alKanjistudyIdInt = getKanjiIds();
                // These reuse the fragment's own lists instead of copies.
                alKanjistudyIdLong = getKanjiIdLongs();
                alKanjistudyIdString = getKanjiIdStrings();
            }

            // With no ids, nothing is queried and the cursor keeps whatever the previous load
            // left.
            if (alKanjistudyIdInt.size() > 0) {

                // search words in db
                setCursor(WordListQuery.queryCursor(alKanjistudyIdInt, getCursor(), getReviewManager(), getActivity()));

                // retrieve days until next review of each kanji, for review mode 0
                reviewCursorMode0 = getDatabase().queryByIds(0, getKanjiIdStrings());
                // Rewinding to -1 makes the first moveToNext land on the first row.
                reviewCursorMode0.moveToPosition(-1);
                while (reviewCursorMode0 != null && reviewCursorMode0.moveToNext()) {
                    long idLong = reviewCursorMode0.getLong(reviewCursorMode0.getColumnIndex("kanjiId"));
                    // Days are measured from the current time when the row is read.
                    reviewDaysMode0.put(idLong, DueSql.daysUntilDue(reviewCursorMode0, System.currentTimeMillis()));
                }

                // retrieve days until next review of each kanji, for review mode 1
                reviewCursorMode1 = getDatabase().queryByIds(1, getKanjiIdStrings());
                reviewCursorMode1.moveToPosition(-1);
                while (reviewCursorMode1 != null && reviewCursorMode1.moveToNext()) {
                    long idLong = reviewCursorMode1.getLong(reviewCursorMode1.getColumnIndex("kanjiId"));
                    reviewDaysMode1.put(idLong, DueSql.daysUntilDue(reviewCursorMode1, System.currentTimeMillis()));
                }

                // The cursors close once read; the hashtables keep the values.
                if (reviewCursorMode0 != null) {
                    reviewCursorMode0.close();
                }
                if (reviewCursorMode1 != null) {
                    reviewCursorMode1.close();
                }

            }

            // Rows are rebuilt only when a cursor exists; otherwise the adapter keeps its previous
            // data.
            if (cursor instanceof Cursor) {
                // empty cards and refill it with updated data
                setCards(new ArrayList<>());

                // Declared outside the loop, so a row for which no branch below builds a header
                // keeps the previous row's header; if the sort column matches no branch, it stays
                // null.
                FlashcardHeaderRow hItem = null;
                cursor.moveToPosition(-1);
                // Refilled in cursor order below, so after the load selectedIds matches the rows
                // as displayed; counters and later loads rely on this.
                WordListQuery.selectedIds.clear();
                while (cursor != null && cursor.moveToNext()) {
                    KanjiEntry kanjiEntry = new KanjiEntry(cursor);

                    if (WordListQuery.sortColumn.equals("strokes")) {
                        // The header is the plural stroke-count string for this kanji's stroke
                        // count.
                        String headerMessage = getResources().getQuantityString(R.plurals.kanji_learning_strokes_count, kanjiEntry.getStrokeCount(), kanjiEntry.getStrokeCount());
                        hItem = new FlashcardHeaderRow(headerMessage, getActivity());
                        hItem.setHeaderText(headerMessage);
                        hItem.setTextColor(R.color.ja_dark_blue);
                        hItem.setBackgroundColor(R.color.ja_light_medium_grey_transparent);
                        hItem.setSelectable(false);
                        hItem.setEnabled(true);
                    }

                    // The header is the first character of the translation in the app language, or
                    // empty text when there is no translation.
                    if (WordListQuery.sortColumn.equals("translation_trad")) {
                        String headerMessage = kanjiEntry.getTranslation(AppPreferences.getLanguage(getActivity()), 1, false);
                        if(headerMessage.length() > 0) {
                            headerMessage = headerMessage.substring(0, 1);
                        }
                        hItem = new FlashcardHeaderRow(headerMessage, getActivity());
                        hItem.setHeaderText(headerMessage);
                        hItem.setTextColor(R.color.ja_dark_blue);
                        hItem.setBackgroundColor(R.color.ja_light_medium_grey_transparent);
                        hItem.setSelectable(false);
                        hItem.setEnabled(true);
                    } else if (WordListQuery.sortColumn.equals("JLPT")) {
                        String headerMessage;
                        // JLPT levels 5 to 1 get their own label; any other value, such as 0, gets
                        // the not-JLPT label.
                        switch (kanjiEntry.getJlptLevel()) {
                            case 5:
                                headerMessage = getString(R.string.jlpt_n5_beginner);
                                break;

                            case 4:
                                headerMessage = getString(R.string.jlpt_n4_elementary);
                                break;

                            case 3:
                                headerMessage = getString(R.string.jlpt_n3_intermediate);
                                break;

                            case 2:
                                headerMessage = getString(R.string.jlpt_n2_advanced);
                                break;

                            case 1:
                                headerMessage = getString(R.string.jlpt_n1_expert);
                                break;

                            default:
                                headerMessage = getString(R.string.jlpt_not_jlpt);
                                break;
                        }

                        hItem = new FlashcardHeaderRow(headerMessage, getActivity());
                        hItem.setHeaderText(headerMessage);
                        hItem.setTextColor(R.color.ja_dark_blue);
                        hItem.setBackgroundColor(R.color.ja_light_medium_grey_transparent);
                        hItem.setSelectable(false);
                        hItem.setEnabled(true);
                    } else if (WordListQuery.sortColumn.equals("grade")) {
                        String headerMessage;
                        // Grades 1 to 6 and 8 get labels; any other grade, including 7, gets the
                        // not-jouyou label.
                        switch (kanjiEntry.getGrade()) {
                            case 1:
                                headerMessage = getString(R.string.jouyou_primary_year_1);
                                break;

                            case 2:
                                headerMessage = getString(R.string.jouyou_primary_year_2);
                                break;

                            case 3:
                                headerMessage = getString(R.string.jouyou_primary_year_3);
                                break;

                            case 4:
                                headerMessage = getString(R.string.jouyou_primary_year_4);
                                break;

                            case 5:
                                headerMessage = getString(R.string.jouyou_primary_year_5);
                                break;

                            case 6:
                                headerMessage = getString(R.string.jouyou_primary_year_6);
                                break;

                            case 8:
                                headerMessage = getString(R.string.jouyou_secondary_school);
                                break;

                            default:
                                headerMessage = getString(R.string.jouyou_not_jouyou);
                                break;
                        }
                        hItem = new FlashcardHeaderRow(headerMessage, getActivity());
                        hItem.setHeaderText(headerMessage);
                        hItem.setTextColor(R.color.ja_dark_blue);
                        hItem.setBackgroundColor(R.color.ja_light_medium_grey_transparent);
                        hItem.setSelectable(false);
                        hItem.setEnabled(true);
                    }

                    // Sort columns "0" and "1" group rows by days until the next review in that
                    // mode: 0 is today, 1–3 and 4–10 are near reviews, above 10 is well known, and
                    // no entry means not learned. A kanji due in 7 days falls under "within 10
                    // days" in orange. A negative count matches no branch, so the header is not
                    // replaced.
                    if (WordListQuery.sortColumn.equals(String.valueOf(0)) || WordListQuery.sortColumn.equals(String.valueOf(1))) {
                        Hashtable cache = new Hashtable();
                        if (WordListQuery.sortColumn.equals(String.valueOf(0)))
                            cache = reviewDaysMode0;
                        else
                            cache = reviewDaysMode1;
                        if (cache.containsKey(kanjiEntry.getId())) {
                            // Values are read back as Integer, matching what daysUntilDue stores.
                            int days = ((Integer) cache.get(kanjiEntry.getId())).intValue();
                            if (days == 0) {
                                // case review due today
                                String headerMessage = getString(R.string.review_today);
                                hItem = new FlashcardHeaderRow(headerMessage, getActivity());
                                hItem.setHeaderText(headerMessage);
                                hItem.setTextColor(R.color.ja_red);
                                hItem.setBackgroundColor(R.color.ja_light_red_transparent);

                            } else if (days > 0 && days <= 3) {
                                // case review due within 3 days
                                String headerMessage = getString(R.string.review_within_3days);
                                hItem = new FlashcardHeaderRow(headerMessage, getActivity());
                                hItem.setHeaderText(headerMessage);
                                hItem.setTextColor(R.color.ja_red);
                                hItem.setBackgroundColor(R.color.ja_light_red_transparent);

                            } else if (days > 3 && days <= 10) {
                                // case review due within 10 days
                                String headerMessage = getString(R.string.review_within_10days);
                                hItem = new FlashcardHeaderRow(headerMessage, getActivity());
                                hItem.setHeaderText(headerMessage);
                                hItem.setTextColor(R.color.ja_orange);
                                hItem.setBackgroundColor(R.color.ja_light_orange_transparent);

                            } else if (days > 10) {
                                // case kanji known well
                                String headerMessage = getString(R.string.well_known);
                                hItem = new FlashcardHeaderRow(headerMessage, getActivity());
                                hItem.setHeaderText(headerMessage);
                                hItem.setTextColor(R.color.ja_green);
                                hItem.setBackgroundColor(R.color.ja_light_green_transparent);

                            }
                        } else {
                            // case not learned yet
                            String headerMessage = getString(R.string.not_learned_yet);
                            hItem = new FlashcardHeaderRow(headerMessage, getActivity());
                            hItem.setHeaderText(headerMessage);
                            hItem.setBackgroundColor(R.color.ja_light_medium_grey_transparent);

                        }
                        hItem.setSelectable(false);
                        hItem.setEnabled(true);
                    }

                    // The count is the row's one-based position among card rows, which the click
                    // handler turns back into a deck index.
                    FlashcardRow rItem = new FlashcardRow(String.valueOf(kanjiEntry.getId()), kanjiEntry, hItem, getCards().size() + 1);
                    // Rows taken out before a reload are marked again from the static resultIds,
                    // so swipes survive re-sorting and filtering.
                    if (WordListQuery.resultIds.contains(kanjiEntry.getId().intValue())) {
                        rItem.setRemovedFromDeck(true);
                    }
                    getCards().add(rItem);

                    // Add updated id to list of selectedIds for further deck display
                    WordListQuery.selectedIds.add(Integer.valueOf(kanjiEntry.getId().intValue()));
                }

                // update cache
                WordListQuery.idCache = reviewDaysMode0;
                WordListQuery.nameCache = reviewDaysMode1;
            }

            // Returns true in every case; callers do not use the value to report an empty or
            // failed load.
            return true;
        }

        /**
         * Touches views only while the fragment is still attached and the task is not cancelled.
         */
        public void onCardsLoaded(Boolean cardsLoaded) {
            if (isAdded() && !isCancelled()) {
                if (cursor instanceof Cursor) {
                    getAdapter().updateDataSet(getCards());

                    // refresh number of items value
                    getCardsCountText().setText(getString(R.string.flashcards_number_of_cards_in_deck,
                            String.valueOf(getCards().size())).toUpperCase());

                    // scroll recyclerview to the predefined position
                    if (getPredefinedPosition() > -1
                            && getAdapter().getItemCount() > getPredefinedPosition()
                            && getAdapter().getItemCount() > 3) {
                        getKanjiRecyclerView().scrollToPosition(getPredefinedPosition() - 3); // - 3 to scroll to a little bit before, so that user knows there are previous items
                    }

                    // This runs after the predefined scroll, so a reset load ends at the top.
                    if (scrollToTop == true) {
                        getListener().onCardsReset();
                        getKanjiRecyclerView().scrollToPosition(0);
                    }
                }

                // The progress bar and count text switch back even when no cursor was available.
                getLoadingProgressBar().hide();// hide loading progress bar and display text containing number of cards in deck
                getCardsCountText().setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return loadCards(voids);
        }

        @Override
        protected void onCancelled() {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the rows from
            // this run are never shown.
            super.onCancelled();

            Log.d("TASK ITEMS LOADING", "CANCELLED");
        }

        @Override
        protected void onPostExecute(final Boolean cardsLoaded) {
            onCardsLoaded(cardsLoaded);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before loadCards, hiding the count until the new one is
            // ready.
            getLoadingProgressBar().setVisibility(View.VISIBLE);
            getCardsCountText().setVisibility(View.GONE);

            // re-init values when updating list
            reviewDaysMode0.clear();
            reviewDaysMode1.clear();
            super.onPreExecute();
        }
    }

    //////////////GETTER / SETTER////////////////////
    private KanjiAdapter getAdapter() {
        return this.adapter;
    }

    private BrowseListener getListener() {
        return this.listener;
    }
    /**
     * Returns the live list, not a copy, so callers see and change the fragment's own deck ids.
     */
    private ArrayList getKanjiIds() {
        return this.kanjiIds;
    }
    private ContentLoadingProgressBar getLoadingProgressBar() {
        return this.loadingProgressBar;
    }
    private TextView getCardsCountText() {
        return this.cardsCountText;
    }
    private ArrayList getKanjiIdLongs() {
        return this.kanjiIdLongs;
    }
    private ArrayList getKanjiIdStrings() {
        return this.kanjiIdStrings;
    }
    private Cursor getCursor() {
        return this.cursor;
    }
    /**
     * Stores the cursor and returns the same reference.
     */
    private Cursor setCursor(Cursor cursor) {
        return this.cursor = cursor;
    }
    private KanjiDb getReviewManager() {
        return this.reviewManager;
    }
    private KanjiTrackingQuery getDatabase() {
        return this.database;
    }
    private List getCards() {
        return cards;
    }
    /**
     * Replaces the list reference; the adapter keeps its old list until updateDataSet is called.
     */
    private void setCards(List cards) {
        this.cards = cards;
    }
    private int getPredefinedPosition() {
        return predefinedPosition;
    }
    private RecyclerView getKanjiRecyclerView() {
        return this.kanjiRecyclerView;
    }
    private ConstraintLayout getBottomMenuLayout() {
        return this.bottomMenuLayout;
    }
}
