/*
 * Shows one verb's inflections as a list and passes the inflection the user taps to the fragment
 * set as target. Inflections are grouped under expandable category items, with tense sub-headers
 * inside each category. onCreateView opens the vocabulary and inflection databases, binds the
 * views and sets up the adapter. It then loads the word whose id is in the arguments and calls
 * refreshList, which reads the inflection table in cursor order and conjugates the verb once per
 * row. Users who are not premium can return only the plain present affirmative; tapping any other
 * inflection opens an information dialog instead. onDestroy releases both database helpers and
 * closes any cursor still held, and onStart sizes the window by screen class.
 */
package io;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import inflection.InflectionAdapter;
import app.common.ItemAdapter;
import verbs.SortDialogFragment;
import app.verbs.VerbConjugator;
import app.database.VerbFlectionDao;
import app.database.VocabularyDao;
import decoration.DividerDecoration;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dictionary.VocabWord;
import app.display.DialogWindowUtils;
import app.verb.GrammarEntry;
import app.prefs.AppPreferences;
import app.verbs.quiz.VerbCategoryItem;
import app.verbs.quiz.VerbConjugationItem;
import app.verbs.quiz.VerbTenseItem;
import app.vocabulary.adapter2.VocabularyHeaderItem;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;

public class VerbsInflectionFragment extends DialogFragment implements InflectionAdapter.InflectionAdapterListener {

    // Variables ------------------------------------------------------------------------
    public VocabWord conjugationData = null;
    public ConstraintLayout topBarArea;
    public FrameLayout recyclerViewArea;
    public RecyclerView recyclerView;
    public FastScroller fastScroller;
    public RecyclerView.LayoutManager layoutManager;
    public InflectionAdapter adapter;
    public VocabularyDao wordQuery;
    public VerbFlectionDao inflectionQuery;
    public Cursor selectedWordCursor;
    /**
     * Cursor over all inflection rows. It is passed back into getAllFlections on each refresh and
     * stays open until onDestroy closes it.
     */
    public Cursor inflectionCursor;
    /**
     * Receives the chosen inflection. It is read from the target fragment, so the host must set a
     * target that implements InflectionSelectionListener before showing the dialog, because every
     * accepted tap calls it.
     */
    public InflectionSelectionListener listener;
    public SharedPreferences preferences;

    /**
     * Listen to the selected verb inflection.
     */
    public interface InflectionSelectionListener {

        /**
         * When a verb inflection is selected from the list.
         *
         * @param conjugationItem VerbConjugationItem object.
         */
        void onInflectionSelected(VerbConjugationItem conjugationItem);
    }

    // Constructor ----------------------------------------------------------------------
    public VerbsInflectionFragment() {
        // Required empty public constructor.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The no-title feature has to be requested before the window gets its content, so it is
        // requested here, before the layout is inflated and returned.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Data source
        wordQuery = new VocabularyDao(requireContext());
        // Both databases are opened before refreshList queries them, and they stay open until
        // onDestroy.
        wordQuery.openDatabase(); // Open databases
        inflectionQuery = new VerbFlectionDao(requireContext());
        inflectionQuery.open();

        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_verbs_quizfindgroup_selectinflection, container, false);

        // Setup views
        bindViews(view);
        // If the target fragment does not implement InflectionSelectionListener, this cast throws
        // ClassCastException. If no target is set, listener is null and the first accepted tap
        // fails.
        listener = (InflectionSelectionListener) getTargetFragment();
        preferences = AppPreferences.getPreferences(requireContext(), "verbs_module_prefs");
        setupEmptyPlaceholder();
        setupRecycler();

        // Get selected word id from arguments
        long selectedWordId = getArguments().getLong("args_selected_word_id_long", 0L);
        // A missing argument reads as 0, so it takes the same path as any id of 0 or below:
        // nothing is queried and the adapter keeps no items.
        if (selectedWordId > 0) {

            // Get cursor for the selected verb
            selectedWordCursor = wordQuery.findById(getArguments().getLong("args_selected_word_id_long"));
            // A verb is built only when exactly one row matches; zero or several rows skip
            // refreshList and leave the list empty.
            if (selectedWordCursor != null && selectedWordCursor.getCount() == 1) {

                conjugationData = new VocabWord(selectedWordCursor);

                // Build the list of inflections for the selected verb
                refreshList();
            }
            // The word cursor is closed whether or not a verb was built. Setting the field to null
            // keeps onDestroy from closing it a second time.
            if (selectedWordCursor != null) {
                selectedWordCursor.close();
                selectedWordCursor = null;
            }
        }

        return view;
    }

    /**
     * Information dialog telling the user the tapped inflection needs premium; its single neutral
     * button only dismisses it.
     */
    private void showPremiumDialog() {

        // Prepare dialog
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext());
        dialogBuilder.setTitle(R.string.information);
        dialogBuilder.setMessage(R.string.feature_for_premium);
        dialogBuilder.setNeutralButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing
            }
        });

        // Show dialog
        dialogBuilder.show();
    }

    private void bindViews(View view) {
        topBarArea = view.findViewById(R.id.topbar_area);
        recyclerViewArea = view.findViewById(R.id.recyclerview_area);
        recyclerView = view.findViewById(R.id.recyclerview);
        fastScroller = view.findViewById(R.id.fast_scroller);
    }

    private void setupRecycler() {
        // The adapter starts with no items and refreshList fills it later. Items are unique by id,
        // headers expand when tapped, and no header sticks to the top while scrolling.
        adapter = new InflectionAdapter(null, this);
        adapter.setUniqueItems(true);
        adapter.setAnimationMode(0);
        adapter.setStickyHeaders(false);
        adapter.setShowCurrentCategoryHeadersOnly(false);
        adapter.setExpandOnHeaderClick(true);
        layoutManager = new SmoothScrollLinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(requireContext()));
        // Fast Scroll
        recyclerView.setAdapter(adapter);
        // The scroller hides one second after scrolling stops and hides its handle with it. It
        // uses a minimum scroll threshold of 70, and touches outside the handle are not ignored.
        fastScroller.setAutoHideEnabled(true);
        fastScroller.setAutoHideDelayInMillis(1000L);
        fastScroller.setHandleAlwaysVisible(false);
        fastScroller.setIgnoreTouchesOutsideHandle(false);
        fastScroller.setMinimumScrollThreshold(70);
        adapter.setFastScroller(fastScroller);
        // Item click listener
        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Header taps are ignored. A conjugation item is returned when its code is
                // PRESENT_AFFIRMATIVE_PLAIN or the user is premium; otherwise the premium dialog
                // opens. The handler returns true for every tap, headers included.
                if (adapter.getItem(position) instanceof VocabularyHeaderItem) {
                    // Header items are not selectable
                } else if (adapter.getItem(position) instanceof VerbConjugationItem) {
                    VerbConjugationItem item = (VerbConjugationItem) adapter.getItem(position);
                    if (item.getConjugation().getCode().equals("PRESENT_AFFIRMATIVE_PLAIN") || JaSenseiApplication.isPremium(requireContext())) {
                        // Return the selected inflection to the parent window
                        listener.onInflectionSelected(item);
                    } else {
                        // Other inflections are for premium users only
                        showPremiumDialog();
                    }
                }
                return true; // Event consumed
            }
        });
        adapter.addListener(new ItemAdapter.OnStickyHeaderChangeListener() {
            @Override
            public void onStickyHeaderChange(int newPosition, int newHeaderPosition) {
            }
        });
    }

    private void setupEmptyPlaceholder() {
        // No-op
    }

    /**
     * Refresh the items from database in the list.
     */
    public void refreshList() {

        // Rows must arrive grouped by category and then by tense. A new category or tense starts
        // only when the value differs from the previous row, so a category that reappears after
        // another would get a second entry.
        if (conjugationData != null) {

            // Prepare list to hold items
            adapter.clear();
            ArrayList allItems = new ArrayList<>();

            JaSenseiApplication.isPremium(requireContext());

            VerbCategoryItem categoryItem = null;
            VerbTenseItem tenseItem;
            String currentCategoryEn = "";
            String tmpCategoryEn;
            String previousTense = "";
            String tmpTense;
            String tmpMeaning;
            String tmpCategory;
            GrammarEntry tmpGrammar;

            // A negative verb type skips the inflection query entirely, so the adapter is cleared
            // and then given an empty list.
            int verbType = conjugationData.getVerbType();

            if (verbType > -1) {
                // Verbs
                inflectionCursor = inflectionQuery.getAllFlections(inflectionCursor);
                if (inflectionCursor != null && inflectionCursor.getCount() > 0) {
                    // Moving to -1 puts the cursor before the first row, so the first moveToNext
                    // lands on row 0 even when the cursor is reused from an earlier refresh.
                    inflectionCursor.moveToPosition(-1);
                    while (inflectionCursor != null && inflectionCursor.moveToNext()) {
                        tmpGrammar = new GrammarEntry(inflectionCursor);
                        // No conjugation for base code in quizzes
                        if (tmpGrammar.getCode().startsWith("BASE_")) {
                            continue;
                        }
                        tmpCategoryEn = tmpGrammar.getCategoryEn();
                        tmpCategory = tmpGrammar.getCategory(AppPreferences.getLanguage(requireContext()));
                        tmpTense = tmpGrammar.getTense(AppPreferences.getLanguage(requireContext()));
                        tmpMeaning = tmpGrammar.getMeaning(AppPreferences.getLanguage(requireContext()));
                        // An empty currentCategoryEn means no category has been started yet. The
                        // first category is created expanded, and every later one is created
                        // collapsed. For example, rows in categories A, A, B give A expanded with
                        // two items, then B collapsed.
                        if (currentCategoryEn.equals("")) {
                            // First one
                            categoryItem = new VerbCategoryItem(tmpCategoryEn, tmpCategory, tmpMeaning);
                            categoryItem.setExpanded(true);
                            previousTense = ""; // Reset
                            currentCategoryEn = tmpCategoryEn;
                        }
                        if (!currentCategoryEn.equals(tmpCategoryEn)) {
                            // Each processed row adds a conjugation item, so by the time a
                            // different category appears the current one already holds sub-items
                            // and is added to allItems before the next one is started.
                            if (categoryItem != null && categoryItem.getSubItemsCount() > 0) {
                                // Another category
                                allItems.add(categoryItem);
                                categoryItem = new VerbCategoryItem(tmpCategoryEn, tmpCategory, tmpMeaning);
                                categoryItem.setExpanded(false);
                                previousTense = ""; // Reset
                                currentCategoryEn = tmpCategoryEn;
                            }
                        }
                        // A tense header is added only when the tense text changes. previousTense
                        // is reset for each new category, so the first tense in a category always
                        // gets a header. Tenses Past, Past, Present give the headers Past and
                        // Present. A null tense adds no header.
                        if (tmpTense != null && !previousTense.equals(tmpTense)) {
                            // Another tense
                            tenseItem = new VerbTenseItem("VERB_TENSE" + tmpGrammar.getRowId(), tmpTense, categoryItem);
                            categoryItem.addSubItem(tenseItem);
                            previousTense = tmpTense;
                        }
                        // Inflection
                        if (categoryItem != null) {
                            // The verb is conjugated once per row by mapping the row's grammar
                            // code through SortDialogFragment.fromLabel. Item ids are built from
                            // the row id, which keeps them unique as setUniqueItems requires.
                            VerbConjugator conjugator = new VerbConjugator(conjugationData.getKanji(), conjugationData.getKana(), conjugationData.getRomaji(), verbType);
                            app.verbs.VocabWord tmpWord = conjugator.conjugate(SortDialogFragment.fromLabel(tmpGrammar.getCode()), requireContext());
                            categoryItem.addSubItem(new VerbConjugationItem(String.valueOf("flection_" + tmpGrammar.getRowId()), tmpGrammar, tmpWord, categoryItem));
                        }
                    }
                    // Add last (check if last is a valid category)
                    if (categoryItem != null && categoryItem.getSubItemsCount() > 0) {
                        allItems.add(categoryItem);
                    }
                }
            }

            // Add item to fill the list
            adapter.setItems(allItems);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both database helpers used by this dialog.
        inflectionQuery.resetDatabase();
        wordQuery.notifyChanged();
        if (inflectionCursor instanceof Cursor) {
            inflectionCursor.close();
        }
        // This is normally already null because onCreateView closes it. instanceof is false for
        // null, so a cursor that was already released is skipped.
        if (selectedWordCursor instanceof Cursor) {
            selectedWordCursor.close();
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        if (requireContext() != null) {
            // Screens not flagged as large get a full-screen dialog; large screens get a window
            // 40% of the screen width.
            if (!requireContext().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }
}
