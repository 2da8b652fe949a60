/*
 * Builds the dialog in which the user picks which verb conjugation structures the verb quiz uses.
 * On view creation it opens two database helpers, loads one sample verb, reads every flection row
 * and groups the rows into category, tense and conjugation items, with each conjugation item
 * showing the sample verb conjugated by that structure. The selection is kept both in the adapter
 * and in each item's own flag, and it starts from the codes in PremiumVerbs.selectedVerbCodes.
 * Apply writes the adapter's selection back into that shared list, saves it, calls the target
 * fragment's onApply and then dismisses. loadConjugation must run before populateList, because
 * conjugation items are only built once a sample verb is loaded.
 */
package verbs2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.database.VerbFlectionDao;
import app.database.VocabularyDao;
import app.dictionary.VocabWord;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import app.verb.GrammarEntry;
import verbs.SortDialogFragment;
import app.verbs.VerbConjugator;

import inflection.InflectionAdapter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import app.common.ItemAdapter;
import app.vocabulary.adapter2.VocabularyHeaderItem;
import premium.PremiumVerbs;
import decoration.DividerDecoration;
import verbs.VerbCategoryItem;
import verbs.VerbConjugationItem;
import verbs.VerbTenseItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Dialog for selecting conjugations (verb structures) for the Verbs quiz.
 * <p>
 * Lists the available conjugations grouped in
 * VerbCategoryItem (verb type) > VerbTenseItem > VerbConjugationItem (structure).
 */
public class SelectInflectionFragment extends androidx.fragment.app.DialogFragment
        implements InflectionAdapter.InflectionAdapterListener {

    /**
     * Holds the grouped list; its selected positions feed the counter, the alert message and the
     * saved selection.
     */
    public InflectionAdapter adapter;
    public SharedPreferences prefs;
    public VocabularyDao verbDb;
    public VerbFlectionDao structureDb;
    /**
     * Cursor over all flection rows; it is passed back into getAllFlections on each populateList
     * and closed in onDestroy.
     */
    public Cursor structureCursor;
    /**
     * Used only briefly by loadConjugation, which closes and nulls it once the row is read.
     */
    public Cursor lookupCursor;

    public ConstraintLayout topbarArea, bottomMenu, selectedCounterArea;
    public TextView selectedLabel, selectedValue, alertMessage;
    public MaterialDivider bottomMenuDivider;
    public MaterialButton resetButton, applyButton;
    public RecyclerView recyclerView;
    public FastScroller fastScroller;
    public RecyclerView.LayoutManager layoutManager;

    /**
     * Sample verb from which every conjugation item is conjugated; it stays null when the lookup
     * does not return exactly one row, and then populateList adds no conjugation items.
     */
    public VocabWord conjugation = null;

    /* Apply Listener callback */
    public interface ApplyListener {
        /**
         * Called by the Apply button after the selection has been saved and before the dialog is
         * dismissed.
         */
        void onApply();
    }

    /**
     * Assigned from getTargetFragment in onCreateView, so the target fragment must implement
     * ApplyListener or the cast throws ClassCastException.
     */
    public ApplyListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The title feature has to be requested before any content is added to the window,
            // which is why this comes first.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        verbDb = new VocabularyDao(getActivity());
        // Both databases are opened before loadConjugation and populateList read from them.
        verbDb.openDatabase();
        structureDb = new VerbFlectionDao(getActivity());
        structureDb.open();

        View view = inflater.inflate(
                R.layout.fragment_verbs_quizconjugate_selectinflection, container, false);

        // Views must be bound before setupRecyclerView, which uses recyclerView and fastScroller.
        bindViews(view);

        // Load conjugation (verb)
        loadConjugation();

        // Get callback
        callback = (ApplyListener) getTargetFragment();

        // Load preferences
        prefs = AppPreferences.getPreferences(getActivity(), "verbs_module_prefs");

        // setupRecyclerView creates the adapter, so populateList, which clears and fills it, has
        // to come after it.
        setupRecyclerView();
        populateList();

        // Set main buttons listeners
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear selección
                ArrayList<Integer> selected = (ArrayList<Integer>) adapter.getSelectedPositions();
                adapter.clearSelection();
                for (int pos : selected) {
                    VerbConjugationItem item = (VerbConjugationItem) adapter.getItem(pos);
                    item.setSelected(false);
                    adapter.notifyItemChanged(pos);
                }
                // After a reset the counter shows 0 and the alert asks for at least one structure.
                refreshSelection();
                updateAlertMessage();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comprobamos selección y guardamos cambios
                PremiumVerbs.selectedVerbCodes.clear();
                for (int pos : adapter.getSelectedPositions()) {
                    VerbConjugationItem item = (VerbConjugationItem) adapter.getItem(pos);
                    String code = item.getConjugation().getCode();
                    if (!PremiumVerbs.selectedVerbCodes.contains(code)) {
                        PremiumVerbs.selectedVerbCodes.add(code);
                    }
                }

                // The selection is saved before onApply, so the target fragment sees the stored
                // selection.
                PremiumVerbs.saveSelection(getActivity());

                // Execute calback
                callback.onApply();
                // Close
                dismiss();
            }
        });

        return view;
    }

    private void setupRecyclerView() {
        // The adapter starts with no data; populateList supplies the items.
        adapter = new InflectionAdapter(null, this);
        adapter.setSelectionEnabled(true);
        adapter.setMode(2);
        // Several categories can stay open at once, and a group that is opened scrolls into view.
        adapter.setAutoCollapseOnExpand(false);
        adapter.setStickyHeaders(false);
        adapter.setAutoScrollOnExpand(true);

        layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        // Fast scroller
        fastScroller.setAutoHideEnabled(true);
        fastScroller.setAutoHideDelayInMillis(1000);
        fastScroller.setHandleAlwaysVisible(false);
        fastScroller.setIgnoreTouchesOutsideHandle(false);
        fastScroller.setMinimumScrollThreshold(70);
        adapter.setFastScroller(fastScroller);

        // Click listener on items
        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Only conjugation rows react to a tap; any other row falls through, and the click
                // is still reported as handled by returning true.
                if (!(adapter.getItem(position) instanceof VocabularyHeaderItem)) {
                    if (adapter.getItem(position) instanceof VerbConjugationItem) {
                        VerbConjugationItem item = (VerbConjugationItem) adapter.getItem(position);
                        // Premium only
                        if (!PremiumVerbs.premiumVerbCodes.contains(item.getConjugation().getCode())
                                && !JaSenseiApplication.isPremium(getActivity())) {
                            // Reached when the structure's code is not in premiumVerbCodes and the
                            // user is not premium, so the selection stays unchanged.
                            showPremiumPrompt();
                        } else {
                            // The item flag and the adapter selection are flipped together, so
                            // what is drawn and what is counted stay in step.
                            item.setSelected(!item.isSelected());
                            adapter.toggleSelection(position);
                            adapter.notifyItemChanged(position);
                            refreshSelection();
                            updateAlertMessage();
                        }
                    }
                }
                return true;
            }
        });

        adapter.addListener(new ItemAdapter.OnStickyHeaderChangeListener() {
            @Override
            public void onStickyHeaderChange(int oldPosition, int newPosition) {
                // Nothing
            }
        });
    }

    private void bindViews(View view) {
        topbarArea = view.findViewById(R.id.topbar_area);
        recyclerView = view.findViewById(R.id.recyclerview);
        bottomMenu = view.findViewById(R.id.bottom_menu);
        selectedCounterArea = view.findViewById(R.id.selected_counter_area);
        selectedLabel = view.findViewById(R.id.selected_label);
        selectedValue = view.findViewById(R.id.selected_value);
        alertMessage = view.findViewById(R.id.alert_message);
        bottomMenuDivider = view.findViewById(R.id.bottom_menu_divider);
        resetButton = view.findViewById(R.id.reset_button);
        applyButton = view.findViewById(R.id.apply_button);
        fastScroller = view.findViewById(R.id.fast_scroller);
    }

    /**
     * For example, three toggled rows make getSelectedItemCount return 3, so the counter shows 3.
     */
    private void refreshSelection() {
        // Refresh the amount of selected structures
        selectedValue.setText(String.valueOf(adapter.getSelectedItemCount()));
    }

    /**
     * Informational dialog only; its close button performs no further action.
     */
    public final void showPremiumPrompt() {
        MaterialAlertDialogBuilder promptDialog = new MaterialAlertDialogBuilder(getActivity());
        promptDialog.setTitle(R.string.information);
        promptDialog.setMessage(R.string.feature_for_premium);
        promptDialog.setPositiveButton(R.string.button_close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                });
        promptDialog.show();
    }

    /* Get random conjugation from user's premium verbs list */
    public final void loadConjugation() {
        // Randomly get 1 verb from user's premium verbs, if possible
        long conjugationId = 44998;
        // With 5 premium ids, nextInt(5) returns 0 to 4, so any one of the five can be chosen.
        if (PremiumVerbs.premiumVerbIds.size() > 0 && JaSenseiApplication.isPremium(getActivity())) {
            Random rand = new Random();
            conjugationId = PremiumVerbs.premiumVerbIds.get(
                    rand.nextInt(PremiumVerbs.premiumVerbIds.size()));
        }
        // Fetch verb from list
        lookupCursor = verbDb.findById(conjugationId);
        // Only an exact single-row result becomes the sample verb; zero or several rows leave
        // conjugation unchanged.
        if (lookupCursor != null && lookupCursor.getCount() == 1) {
            conjugation = new VocabWord(lookupCursor);
        }
        // Clear cursor
        if (lookupCursor != null) {
            lookupCursor.close();
            // Nulling the field makes the instanceof check in onDestroy skip this cursor.
            lookupCursor = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clear up database(s)
        structureDb.resetDatabase();
        verbDb.notifyChanged();
        // instanceof is false for null, so a cursor that was never assigned, or was already
        // nulled, is not closed again.
        if (structureCursor instanceof Cursor) structureCursor.close();
        if (lookupCursor instanceof Cursor) lookupCursor.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fullscreen on small screens, narrower dialog on large ones
        if (getActivity() != null) {
            boolean screenIsLarge = getActivity().getResources().
                    getBoolean(R.bool.screen_is_large);

            if (!screenIsLarge) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }

    public final void populateList() {
        // Clears and (re)creates the list by reading from
        // structures data store
        adapter.clear();

        // Raw list of top-level category items that is handed to updateDataSet.
        List items = new ArrayList<>();

        // Premium state is checked but its result is not used here
        JaSenseiApplication.isPremium(getActivity());
        structureCursor = structureDb.getAllFlections(structureCursor);

        // With a null or empty cursor the adapter receives an empty list, the counter shows 0 and
        // the alert asks for a selection.
        if (structureCursor != null && structureCursor.getCount() > 0) {
            // Track the current category by English name and the current localized tense; an empty
            // string means no group has started yet.
            String categorizer = "";
            String tenseCategorizer = "";

            VerbCategoryItem category = null;

            // Moves to before the first row so the loop visits every row, even when a reused
            // cursor was left at another position.
            structureCursor.moveToPosition(-1);
            while (structureCursor != null && structureCursor.moveToNext()) {
                GrammarEntry entry = new GrammarEntry(structureCursor);

                // Hide "utility" conjugations
                if (entry.getCode().startsWith("BASE_")) {
                    continue;
                }

                // Grouping compares only the English category name; the localized category, tense
                // and meaning are only passed into the items.
                String cat = entry.getCategoryEn();
                String catLocal = entry.getCategory(AppPreferences.getLanguage(getActivity()));
                String tenseLocal = entry.getTense(AppPreferences.getLanguage(getActivity()));
                String hintLocal = entry.getMeaning(AppPreferences.getLanguage(getActivity()));

                // True only for the first row kept, which opens the first category.
                if (categorizer.equals("")) {
                    // Instanciar TAG
                    category = new VerbCategoryItem(cat, catLocal, hintLocal);
                    category.setExpanded(false);

                    categorizer = cat;
                    tenseCategorizer = "";
                }

                // When the English category changes, the finished group is added and a new one is
                // started with tense tracking reset, so rows must arrive ordered by category:
                // categories A, A, B, A would produce three groups, with A appearing twice.
                if (!categorizer.equals(cat) && category != null && category.getSubItemsCount() > 0) {
                    // Añadir TAG a la lista
                    items.add(category);
                    // Instanciar nuevo TAG
                    category = new VerbCategoryItem(cat, catLocal, hintLocal);
                    category.setExpanded(false);

                    categorizer = cat;
                    tenseCategorizer = "";
                }

                // Tenses
                if (tenseLocal != null && !tenseCategorizer.equals(tenseLocal)) {
                    VerbTenseItem tense = new VerbTenseItem(
                            "VERB_TENSE" + entry.getRowId(), tenseLocal, category);
                    category.addSubItem(tense);
                    tenseCategorizer = tenseLocal;
                }

                // Conjugation items need both a category and the sample verb; without a sample
                // verb each category holds only tense items.
                if (category != null && conjugation != null) {
                    // Item (conjugación)
                    app.verbs.VocabWord result = new VerbConjugator(conjugation.getKanji(), conjugation.getKana(),
                            conjugation.getRomaji(), conjugation.getVerbType())
                            .conjugate(SortDialogFragment.fromLabel(entry.getCode()), getActivity());

                    VerbConjugationItem item = new VerbConjugationItem(
                            "flection_" + entry.getRowId(),
                            entry,
                            result,
                            category);
                    item.setSelected(false);

                    // Restore previous selection
                    if (PremiumVerbs.selectedVerbCodes.contains(entry.getCode())) {
                        item.setSelected(true);
                        category.setExpanded(true);
                    }

                    category.addSubItem(item);
                }
            }

            // Añadir el ultimo TAG a la lista
            if (category != null && category.getSubItemsCount() > 0) {
                items.add(category);
            }

        }

        adapter.updateDataSet(items);

        // Check if any of the selected ones is in the list and set it (flag) as selected
        if (PremiumVerbs.selectedVerbCodes.size() > 0) {
            for (int index = 0; index < adapter.getCurrentItems().size(); index++) {
                if (adapter.getItem(index) instanceof VerbConjugationItem) {
                    VerbConjugationItem item = ((VerbConjugationItem) adapter.getItem(index));

                    // Check if selected
                    if (PremiumVerbs.selectedVerbCodes.contains(item.getConjugation().getCode())) {
                        item.setSelected(true);
                        adapter.addSelection(index);
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }

        refreshSelection();
        updateAlertMessage();
    }

    public final void updateAlertMessage() {
        // More than 4 selections shows the too-many warning and fewer than 1 asks for one, so 5
        // warns, 4 hides the message and 0 warns.
        if (adapter.getSelectedItemCount() > 4) {
            alertMessage.setText(R.string.verbs_too_many_structures_selected);
            alertMessage.setVisibility(View.VISIBLE);
        } else if (adapter.getSelectedItemCount() < 1) {
            alertMessage.setText(R.string.verbs_structures_select_one_at_least);
            alertMessage.setVisibility(View.VISIBLE);
        } else {
            alertMessage.setVisibility(View.GONE);
        }
    }

}
