/*
 * Shows a vocabulary word list in a RecyclerView and lets the user search it, select rows and
 * start flashcards or a quiz with the words on screen. onResume picks the source: word ids or one
 * kanji from the launching intent, otherwise the list id stored in preferences, which goes through
 * selectList. A ListLoadTask then builds header and word rows on a background thread and hands
 * them to the adapter when it finishes uncancelled. Search text is debounced through the handler
 * and checked against the full-text index; a missing index is first built by FtsIndexTask behind a
 * progress dialog, and the search runs afterwards. The main thread and the background tasks share
 * loadTask, cancellationSignal, the cursor fields and selectedWordIds, and the DAOs must be opened
 * in onViewCreated before any load starts.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.OperationCanceledException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.activities.VocabularyFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.SortOptionsDialog;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.VocabularyOptionsDialog;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.VocabularySelectionHelpDialog;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.VocabularySkillsFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;

import app.vocabulary5.VocabularyModule;
import androidx.core.content.ContextCompat;
import app.database.DatabaseHelper;
import app.database.DueSql;
import app.database.VocabularyDao;
import app.database.VocabularyListDao;
import app.database.VocabularyTrackingDao;
import decoration.DividerDecoration;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dictionary.VocabWord;
import app.dictionary.WordList;
import app.display.IconTintHelper;
import app.display.SearchFocusHelper;
import eu.davidea.fastscroller.FastScroller;
import app.db.FtsIndexManager;
import app.vocabulary6.HeaderRowItem;
import app.vocabulary6.VocabularyWordItem;
import app.kanjidetail.KanjiVocItem;
import app.common.ItemAdapter;
import app.vocabulary.listdialog.ListManagerDialog;
import app.vocabulary.listdialog.VocabularyListDeleteDialog;
import app.vocabulary.listdialog.VocabularyListSelectorFragment;
import app.prefs.AppPreferences;
import app.kanji2.ExampleSpan;
import vocabulary5.VocabularySettings;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Fragment for a list of words in vocabulary learning module.
 * Allows to select wordlist to display, shows wordlist.
 */

public class VocabularyLearningListFragment extends Fragment implements VocabularyOptionsDialog.OptionsChangeListener, VocabularyModule.VocabularyListener, VocabularyListSelectorFragment.OnListSelectedListener, SortOptionsDialog.OnSortChangedListener, VocabularyListDeleteDialog.DeleteListener, VocabularySkillsFragment.SkillSelectionListener {

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Created in setupRecycler during onViewCreated; the click listeners, the selection buttons
     * and ListLoadTask.onPostExecute all read rows through it, so none of them may run before the
     * view exists.
     */
    public VocabularyModule adapter;
    /**
     * Replaced with a fresh list at the start of each load task's background work; the adapter
     * receives it in onPostExecute only when that task was not cancelled.
     */
    public List listItems = new ArrayList<>();
    /**
     * Bound to the thread that creates the fragment; it only carries debounced search runnables,
     * and scheduleSearch and onDestroyView drop all of its pending callbacks.
     */
    public Handler handler = new Handler();
    public SharedPreferences prefs;
    /**
     * Current search text after trimming and one pass of double-space collapsing; scheduleSearch
     * reads it to choose its delay and captures it for the posted search.
     */
    public String searchQuery = "";

    public VocabularyDao wordDao;
    public VocabularyListDao listDao;
    public VocabularyTrackingDao trackingDao;
    /**
     * Working cursor of the running load task; each branch of doInBackground may assign it, and
     * the task's finally block closes it and sets it back to null.
     */
    public Cursor cursor;
    public Cursor extraCursor;
    /**
     * Cursor fetched for intent-supplied word ids or for a kanji search; it is handed to a
     * cursor-based ListLoadTask, which reads it as its custom cursor.
     */
    public Cursor resultCursor;
    public Cursor cachedCursor;
    /**
     * Cursor from listDao.findById; selectList fills it on the main thread, and the custom-list
     * branch of the load task closes the previous value before querying again.
     */
    public Cursor listCursor;

    public TextView selectionCountText;
    public MaterialButton learningOptionsButton;
    public MaterialButton selectionViewButton;
    public MaterialButton selectionBackButton;
    public MaterialButton selectionDeleteButton;
    public MaterialButton selectionAddToListButton;
    public MaterialButton selectionSrsButton;
    public MaterialButton selectionInfoButton;
    public MaterialButton searchBackButton;
    public MaterialButton searchSelectButton;
    public MaterialButton sortButton;
    public MaterialButton themesButton;
    public MaterialButton flashcardsButton;
    public MaterialButton quizButton;
    public LinearLayout controlsArea;
    public RelativeLayout searchArea;
    public RelativeLayout selectionArea;
    public SearchView searchView;
    public ContentLoadingProgressBar loadingProgress;
    public ConstraintLayout flashcardQuizMenu;
    public WordList wordList;
    public VocabularyListSelectorFragment listSelectorFragment;
    public VocabularyOptionsDialog optionsDialog;
    public VocabularyListDeleteDialog deleteDialog;
    public FloatingActionButton searchFab;
    /**
     * volatile because the load task publishes its signal from the background thread while
     * onPause, doSearch, buildFtsIndex and onDestroyView cancel and clear it on the main thread; a
     * task clears the field only while it still holds that task's own signal.
     */
    public volatile CancellationSignal cancellationSignal;

    /**
     * Records that selection mode was entered from the search panel, so hideSelection returns to
     * search instead of the normal controls.
     */
    public boolean selectionFromSearch = false;
    /**
     * Positive values are stored lists, -98 and -99 are the two review-today lists; 12 is the
     * fallback used when nothing or 0 is stored, and the value is saved under
     * learning_selected_list.
     */
    public Long selectedListId = 12L;
    /**
     * Integer ids of the words on screen: filled from the intent in onResume, then replaced by
     * each load task with its id list; openFlashcards and openQuiz pass it on.
     */
    public ArrayList selectedWordIds = new ArrayList<>();
    /**
     * Long copy of the ids; onResume keeps only positive ones, and loadSelectedWords queries words
     * with this list.
     */
    public ArrayList selectedWordLongIds = new ArrayList<>();

    /**
     * Latest started load; most callers cancel the previous task before replacing it, so an older,
     * slower load does not overwrite newer rows in the adapter.
     */
    public ListLoadTask loadTask;

    // For FTS index building dialog:
    public androidx.appcompat.app.AlertDialog ftsProgressDialog;
    public android.widget.TextView ftsMessageTextView;
    public android.widget.TextView ftsErrorTextView;
    public android.widget.ProgressBar ftsProgressBar;
    public MaterialButton ftsCloseButton;
    public FtsIndexTask ftsIndexTask;
    /**
     * True from buildFtsIndex until the build task finishes or is cancelled; while it is true,
     * checkFtsIndex answers searches with a toast instead of starting a second build.
     */
    public boolean ftsBuilding = false;

    // Reading segments per word id, taken from the launching intent
    public Hashtable readingSegments = new Hashtable<>();

    /**
     * Set only in onAttach; it receives the id of each newly selected list, clicked words in
     * default mode and the first word row after every completed load.
     */
    public ListSelectionListener listener;

    /**
     * Implemented by the host activity.
     */
    public interface ListSelectionListener {

        /**
         * Called right after a load for the list has been started, with the list id passed to
         * selectList.
         */
        void onSelectList(Long id);
        /**
         * Called when a word row is clicked while VocabularySettings is in modeTrad, with that
         * word's row id.
         */
        void onSelectWord(long id);
        /**
         * Called after each completed, uncancelled load with the first word row's id; it is not
         * called when the result has no word rows.
         */
        void onFirstWordChanged(Long id);

    }

    /**
     * Any Activity host is cast to ListSelectionListener, so a host activity that lacks the
     * interface fails here with ClassCastException; a non-Activity context leaves listener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.listener = (ListSelectionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_vocabulary_learning_list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The three DAOs are opened once, with the first view, and released in onDestroy; the load
        // task uses them from its background thread.
        if (wordDao == null) {
            wordDao = new VocabularyDao(getActivity());
            wordDao.openDatabase();
            listDao = new VocabularyListDao(getActivity());
            listDao.open2();
            trackingDao = new VocabularyTrackingDao(getActivity());
            trackingDao.open2();
        }
        // Same preference file as the stored list id; loadSelectedWords and searchByKanji read
        // learning_display_skill from it.
        prefs = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
        optionsDialog = new VocabularyOptionsDialog();
        // The target fragment lets the dialog reach this fragment through getTargetFragment; the
        // sort dialog below uses request code 2 instead of 1.
        optionsDialog.setTargetFragment(this, 1);
        // getView() already returns the view passed in, so the getView() and view lookups here
        // reach the same hierarchy.
        recyclerView = (RecyclerView) getView().findViewById(R.id.vocabulary_recyclerview);
        learningOptionsButton = (MaterialButton) view.findViewById(R.id.vocabulary_learning_options_view);
        selectionViewButton = (MaterialButton) view.findViewById(R.id.vocabulary_learning_selection_view);
        searchFab = (FloatingActionButton) view.findViewById(R.id.vocabulary_learning_search_view);
        sortButton = (MaterialButton) getView().findViewById(R.id.vocabulary_learning_sort);
        themesButton = (MaterialButton) view.findViewById(R.id.vocabulary_learning_themes_button);
        controlsArea = (LinearLayout) view.findViewById(R.id.vocabulary_learning_controls);
        loadingProgress = (ContentLoadingProgressBar) view.findViewById(R.id.loading_progressbar);
        flashcardQuizMenu = (ConstraintLayout) getView().findViewById(R.id.bottom_menu_flashcard_quiz);
        flashcardsButton = (MaterialButton) getView().findViewById(R.id.button_flashcards);
        quizButton = (MaterialButton) getView().findViewById(R.id.button_quiz);
        searchArea = (RelativeLayout) getView().findViewById(R.id.vocabulary_search_area);
        searchView = (SearchView) getView().findViewById(R.id.vocabulary_search_view);
        searchBackButton = (MaterialButton) getView().findViewById(R.id.vocabulary_search_back);
        searchSelectButton = (MaterialButton) getView().findViewById(R.id.vocabulary_search_select);
        selectionArea = (RelativeLayout) getView().findViewById(R.id.vocabulary_selection_area);
        selectionBackButton = (MaterialButton) getView().findViewById(R.id.vocabulary_selection_back);
        selectionDeleteButton = (MaterialButton) getView().findViewById(R.id.vocabulary_selection_delete);
        selectionAddToListButton = (MaterialButton) getView().findViewById(R.id.vocabulary_selection_addtolist);
        selectionSrsButton = (MaterialButton) getView().findViewById(R.id.vocabulary_selection_srs_options);
        selectionInfoButton = (MaterialButton) getView().findViewById(R.id.vocabulary_selection_info);
        selectionCountText = (TextView) getView().findViewById(R.id.vocabulary_selection_countselected);

        // Don't display certain controls in certain modes:
        if (VocabularySettings.displayMode == VocabularySettings.modeRomaji && !JaSenseiApplication.isPremium(getActivity())) {
            searchFab.setVisibility(View.GONE);
            selectionViewButton.setVisibility(View.GONE);
            learningOptionsButton.setVisibility(View.GONE);
        }
        if (VocabularySettings.displayMode == VocabularySettings.modeJlpt) {
            controlsArea.setVisibility(View.GONE);
            searchFab.setVisibility(View.GONE);
        }

        // Hide button "selection mode" help once selection mode was used at least twice
        int listsSelectionModeHintCount = AppPreferences.getPreferences(getActivity(), "application_prefs").getInt("lists_selection_mode_understood", 0);
        // The counter goes up on every long-click in selection mode, so after two range selections
        // the info button stays hidden whenever the view is created again.
        if (listsSelectionModeHintCount >= 2) {
            selectionInfoButton.setVisibility(View.GONE);
        }

        // Must run after the views above are found, because it needs the fast scroller from
        // getView(); it reads selectedListId before onResume restores the stored value, so the
        // header setup follows the default or the value this instance still holds.
        setupRecycler();

        // When the search text changes, display results:
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);  //Get the SearchView and set the searchable configuration
        // Takes the searchable configuration from the host activity's own component, so the search
        // field behaves as that activity's search.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        ImageView searchButtonImg = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        ImageView searchCloseButtonImg = (ImageView) searchView.findViewById(R.id.search_close_btn);
        View searchPlateView = searchView.findViewById(R.id.search_plate);
        // MULTIPLY combines the white colour with the plate's existing background, tinting it
        // rather than replacing it.
        searchPlateView.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.ja_white_always), PorterDuff.Mode.MULTIPLY);
        IconTintHelper.tintImageView(getActivity(), searchCloseButtonImg, R.color.ja_white_always);
        TextView searchPlateText = (TextView) searchView.findViewById(R.id.search_src_text);
        searchPlateText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.ja_medium_dark_grey));
        IconTintHelper.tintImageView(getActivity(), searchButtonImg, R.color.ja_white);
        // The magnifier icon is taken out of its parent layout completely, so only the text field
        // and the close button remain in the plate.
        ViewGroup linearLayoutSearchView = (ViewGroup) searchButtonImg.getParent();
        linearLayoutSearchView.removeView(searchButtonImg);
        searchPlateText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_white_always));
        // Clearing focus keeps the field from starting focused when the view is built; focusSearch
        // gives it focus later on purpose.
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // The replace runs once over non-overlapping pairs: "  neko   desu " trims to
                // "neko   desu", and its three spaces become two, giving "neko  desu".
                searchQuery = query.trim().replaceAll("  ", " ");
                // An empty query starts no search, so clearing the field keeps the last results
                // until hideSearch reloads the list.
                if (searchQuery.length() >= 1) {
                    scheduleSearch();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit to the SearchView itself; results come only from
                // text changes.
                return false;
            }

        });

        // Both dialogs are created once per view and reused; the isAdded checks in the click
        // handlers keep one instance from being shown twice.
        listSelectorFragment = new VocabularyListSelectorFragment();
        listSelectorFragment.setTargetFragment(this, 1);
        deleteDialog = new VocabularyListDeleteDialog();
        deleteDialog.setTargetFragment(this, 1);

        // Go to selection mode
        selectionViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count starts at zero because hideSelection clears the adapter selection
                // whenever selection mode is left.
                selectionCountText.setText("0");
                // Changes the shared VocabularySettings mode that the item click listeners in
                // setupRecycler branch on, switching row clicks from opening words to toggling
                // selection.
                VocabularySettings.useAlternateMode();
                // Display help dialog if needed
                SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "application_prefs");
                boolean selectionModeHelpDisplayed = preferences.getBoolean("list_selection_mode_help_displayed", false);
                // The flag is written before the dialog is shown, so the help appears
                // automatically once and afterwards only through the info button.
                if (!selectionModeHelpDisplayed) {
                    SharedPreferences.Editor preferencesEditor = preferences.edit();
                    preferencesEditor.putBoolean("list_selection_mode_help_displayed", true);
                    preferencesEditor.apply();
                    VocabularySelectionHelpDialog selectionModeDisclaimerDialog = new VocabularySelectionHelpDialog();
                    JaSenseiApplication.showDialogFragment(getActivity(), selectionModeDisclaimerDialog, false);
                }
                Toast.makeText(getActivity(), R.string.list_selection_activated, Toast.LENGTH_SHORT).show();
                // Visibility is switched only when the 200 ms fade-out ends, so the controls fade
                // away before the selection panel appears and fades in; the search button fades
                // over 300 ms in parallel.
                YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        controlsArea.setVisibility(View.GONE);
                        selectionArea.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeIn).duration(200).playOn(selectionArea);
                    }
                }).playOn(controlsArea);
                YoYo.with(Techniques.FadeOut).duration(300).playOn(searchFab);

            }
        });

        // Delete selection from list
        selectionDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header rows can be selected positions too; the instanceof check keeps only word
                // rows, and each row id is narrowed to int for the Integer list the dialog
                // receives.
                ArrayList<Integer> selectedWordIds = new ArrayList<>();
                List selectedPositions = adapter.getSelectedPositions();
                for (int i = 0; i < selectedPositions.size(); i++) {
                    if (adapter.getItem((Integer) selectedPositions.get(i)) instanceof VocabularyWordItem) {
                        VocabularyWordItem item = (VocabularyWordItem) adapter.getItem((Integer) selectedPositions.get(i));
                        selectedWordIds.add(item.getWordEntry().getRowId().intValue());
                    }
                }
                Bundle bundle = new Bundle();
                // With nothing selected the user gets a toast and a vibration; the delete dialog
                // opens only for positive list ids, so the review-today lists never reach it.
                if (selectedWordIds.size() < 1) {
                    Toast.makeText(getActivity(), R.string.list_management_select_one_item, Toast.LENGTH_SHORT).show();
                    JaSenseiApplication.vibrate(getActivity());
                } else {
                    bundle.putIntegerArrayList("args_selected_words_longarray", selectedWordIds);
                    bundle.putLong("args_selected_private_list", selectedListId);
                    if (!deleteDialog.isAdded()) {
                        if (selectedListId > 0) {
                            deleteDialog.setArguments(bundle);
                            JaSenseiApplication.showDialogFragment(getActivity(), deleteDialog, false);
                        }
                    }
                }
            }
        });

        // Add selection to list
        selectionAddToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> selectedWordIds = new ArrayList<>();
                List selectedPositions = adapter.getSelectedPositions();
                for (int i = 0; i < selectedPositions.size(); i++) {
                    if (adapter.getItem((Integer) selectedPositions.get(i)) instanceof VocabularyWordItem) {
                        VocabularyWordItem item = (VocabularyWordItem) adapter.getItem((Integer) selectedPositions.get(i));
                        selectedWordIds.add(item.getWordEntry().getRowId().intValue());
                    }
                }
                ListManagerDialog listManagerDialog = new ListManagerDialog();
                Bundle bundle = new Bundle();
                if (selectedWordIds.size() < 1) {
                    Toast.makeText(getActivity(), R.string.list_management_select_one_item, Toast.LENGTH_SHORT).show();
                    JaSenseiApplication.vibrate(getActivity());
                } else {
                    // One word is sent as a single long id, several as an Integer list, so the
                    // dialog receives exactly one of the two keys.
                    if (selectedWordIds.size() == 1) { // one selected
                        bundle.putLong("args_selected_word_id", selectedWordIds.get(0));
                    } else { // more selected
                        bundle.putIntegerArrayList("args_selected_words_longarray", selectedWordIds);
                    }
                    if (!listManagerDialog.isAdded()) {
                        listManagerDialog.setArguments(bundle);
                        JaSenseiApplication.showDialogFragment(getActivity(), listManagerDialog, false);
                    }
                }
            }
        });

        // Start SRS selection procedure
        selectionSrsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> selectedWordIds = new ArrayList<>();
                List selectedPositions = adapter.getSelectedPositions();
                for (int i = 0; i < selectedPositions.size(); i++) {
                    if (adapter.getItem((Integer) selectedPositions.get(i)) instanceof VocabularyWordItem) {
                        VocabularyWordItem item = (VocabularyWordItem) adapter.getItem((Integer) selectedPositions.get(i));
                        selectedWordIds.add(item.getWordEntry().getRowId().intValue());
                    }
                }
                // Each click creates a new skills dialog that targets this fragment, so the choice
                // made in it can call back here.
                VocabularySkillsFragment skillsFragment = new VocabularySkillsFragment();
                skillsFragment.setTargetFragment(VocabularyLearningListFragment.this, 1);
                Bundle bundle = new Bundle();
                if (selectedWordIds.size() < 1) {
                    Toast.makeText(getActivity(), R.string.list_management_select_one_item, Toast.LENGTH_SHORT).show();
                    JaSenseiApplication.vibrate(getActivity());
                } else {
                    if (selectedWordIds.size() == 1) {
                        bundle.putLong("args_selected_word_id", selectedWordIds.get(0));
                    } else {
                        bundle.putIntegerArrayList("args_selected_words_longarray", selectedWordIds);
                    }
                    if (!skillsFragment.isAdded()) {
                        skillsFragment.setArguments(bundle);
                        JaSenseiApplication.showDialogFragment(getActivity(), skillsFragment, false);
                    }
                }
            }
        });

        // Info dialog when clicking on the info icon
        selectionInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VocabularySelectionHelpDialog selectionModeDisclaimerDialog = new VocabularySelectionHelpDialog();
                JaSenseiApplication.showDialogFragment(getActivity(), selectionModeDisclaimerDialog, false);
            }
        });

        // Leave selection mode
        selectionBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelection();
            }
        });

        // Open search mode
        searchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, resetToList opens the search panel, or refocuses the field
                // when search is already shown.
                resetToList();
            }
        });

        // Enter selection mode from search mode
        searchSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the panels swap so hideSelection later fades back to the search
                // panel.
                selectionFromSearch = true;
                selectionCountText.setText("0");
                VocabularySettings.useAlternateMode();
                Toast.makeText(getActivity(), R.string.list_selection_activated, Toast.LENGTH_SHORT).show();
                YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        searchArea.setVisibility(View.GONE);
                        selectionArea.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeIn).duration(200).playOn(selectionArea);
                    }
                }).playOn(searchArea);
            }
        });

        // Leave search mode
        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
            }
        });

        // Configure order by dialog
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortOptionsDialog dialog = new SortOptionsDialog();
                // Request code 2 marks the sort dialog; a sort change comes back through
                // onSortChanged, and closing it through onSortDialogClosed.
                dialog.setTargetFragment(VocabularyLearningListFragment.this, 2);
                JaSenseiApplication.showDialogFragment(getActivity(), dialog, false);
            }
        });

        // Choose theme
        themesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager();
                Bundle args = new Bundle();
                // Context mode 0 is passed to the list selector, which reports the chosen list
                // through onListSelected.
                args.putInt("args_context_mode", 0);
                listSelectorFragment.setArguments(args);
                if ((getActivity() != null) && (!listSelectorFragment.isAdded())) {
                    JaSenseiApplication.showDialogFragment(getActivity(), listSelectorFragment, false);
                }
            }
        });

        // Manage learning options
        learningOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces the normal controls back and hides the search panel before the options
                // dialog opens; a changed option comes back through onOptionsChanged.
                searchArea.setVisibility(View.GONE);
                controlsArea.setVisibility(View.VISIBLE);
                JaSenseiApplication.showDialogFragment(getActivity(), optionsDialog, false);
            }
        });

        // Flashcards with current list:
        flashcardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFlashcards();
            }
        });

        // Quiz with current list:
        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuiz();
            }
        });

    }

    /**
     * Intent word ids take priority, then a single-kanji string, and only without either is the
     * stored list loaded; the view and DAOs from onViewCreated must already exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Get current list and start loading it (view must already be created)
        Intent intent = getActivity().getIntent();
        Bundle args = intent.getExtras();
        // Puts VocabularySettings back into its default mode on every resume, so row clicks open
        // words again even if selection mode was left active.
        VocabularySettings.useDefaultMode();

        // Runs before any load is started, because the load task looks up each word's reading
        // segments in this table.
        loadReadingSegments(args);

        // Example: intent ids [5, 0, 9] keep all three in selectedWordIds, while
        // selectedWordLongIds gets only 5 and 9, which loadSelectedWords then queries.
        if ((args != null) && (args.getIntegerArrayList("VOCABULARY_SELECTED_WORD_IDS") != null)) {
            selectedWordIds = args.getIntegerArrayList("VOCABULARY_SELECTED_WORD_IDS");
            selectedWordLongIds.clear();
            for (int identifier : (ArrayList<Integer>) selectedWordIds) {
                if (identifier > 0) {
                    selectedWordLongIds.add((long) identifier);
                }
            }
            // An empty id list starts no load and leaves the title unchanged.
            if (selectedWordIds.size() > 0) {
                loadSelectedWords();
                themesButton.setText(args.getString("VOCABULARY_CONTEXT_TITLE", "") );
            }
        } else if ((args != null) && (args.containsKey("VOCABULARY_SELECTED_KANJI_STRING")) && (args.getString("VOCABULARY_SELECTED_KANJI_STRING").length() == 1)) {
            String selectedKanjiString = args.getString("VOCABULARY_SELECTED_KANJI_STRING");
            searchByKanji(selectedKanjiString);
            themesButton.setText("" );
        } else {
            // restoreSelectedList goes through selectList, which may already have started a task;
            // that task is cancelled here and replaced by one for the final selectedListId.
            restoreSelectedList();
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new ListLoadTask(selectedListId);
            loadTask.execute();
        }

    }

    @Override
    public void onPause() {
        // Cancelling the signal stops an FTS query that honours it, since such a query throws
        // OperationCanceledException, which doInBackground catches; onResume later starts a fresh
        // load anyway.
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops both tasks, the dialog and pending debounced searches, since each of them touches
        // views that belong to the destroyed view hierarchy.
        super.onDestroyView();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Cancel any running FTS query
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }

        if (ftsIndexTask != null) {
            ftsIndexTask.cancel(true);
            ftsIndexTask = null;
        }

        // Dismiss FTS progress dialog if showing
        if (ftsProgressDialog != null && ftsProgressDialog.isShowing()) {
            // dismiss can throw when the dialog's window is already detached, so the error is
            // ignored and the reference is dropped anyway.
            try {
                ftsProgressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        ftsProgressDialog = null;

        // Reset so a later view can start an index build again instead of being blocked by a flag
        // from this one.
        ftsBuilding = false;

        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Closes all cursors and database connections.
     */
    @Override
    public void onDestroy() {
        // DAOs and cursors are released here rather than in onDestroyView, because the wordDao
        // null check in onViewCreated keeps them open across view recreation.
        super.onDestroy();

        // For a field declared as Cursor, instanceof is just a null check.
        if (cachedCursor instanceof Cursor) {
            cachedCursor.close();
            cachedCursor = null;
        }

        if (cursor instanceof Cursor) {
            cursor.close();
            cursor = null;
        }

        if (extraCursor instanceof Cursor) {
            extraCursor.close();
            extraCursor = null;
        }

        if (resultCursor instanceof Cursor) {
            resultCursor.close();
            resultCursor = null;
        }

        if (listCursor instanceof Cursor) {
            listCursor.close();
            listCursor = null;
        }

        if (wordDao != null) {
            wordDao.notifyChanged();
        }

        if (listDao != null) {
            listDao.invalidateCache();
        }

        if (trackingDao != null) {
            trackingDao.closeDatabase();
        }
    }

    /**
     * Loads list of words to display in RecyclerView adapter depending on selected word list.
     */
    public class ListLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * 0 means all words, a search or a custom cursor; positive values are stored lists; -98
         * and -99 are the review-today lists; doInBackground may overwrite it in romaji mode.
         */
        public Long listId;
        public String searchText;
        public boolean isTextSearch;
        /**
         * Created freshly in each doInBackground run and published through the fragment's
         * cancellationSignal, so main-thread code can stop a running FTS query.
         */
        public CancellationSignal loadCts;

        /**
         * The three lists hold the same ids in String, int and long form: the strings feed
         * trackingDao.queryByIds, the ints feed queryWords, and both the ints and the longs become
         * the fragment's selection id lists.
         */
        public ArrayList elementStrings = new ArrayList<>();
        public ArrayList elementInts = new ArrayList<>();
        public ArrayList elementLongs = new ArrayList<>(); // used to get full vocab element data
        /**
         * Row id to days until due for skill 0, and in the next table for skill 1; the
         * review-status headers read them and the finally block publishes both to
         * VocabularySettings.
         */
        public Hashtable newDueDays = new Hashtable<>();
        public Hashtable reviewDueDays = new Hashtable<>();
        public Cursor newCursor = null;
        public Cursor reviewCursor = null;

        /**
         * Set only by the cursor constructor; doInBackground uses it directly as the display
         * cursor, so the finally block closes it through the cursor field, and onCancelled closes
         * it if still open.
         */
        public Cursor customCursor;

        /**
         * Constructor used when searching by romaji/kana/kanji in search bar
         */
        public ListLoadTask(String constraint) {
            // listId 0 together with isTextSearch routes doInBackground to the search branch.
            searchText = constraint;
            listId = 0L;
            isTextSearch = true;
            if (customCursor != null) {
                customCursor.close();
                customCursor = null;
            }
        }

        /**
         * Constructor used when changing to a different list
         */
        public ListLoadTask(Long id) {
            listId = id;
            searchText = "";
            isTextSearch = false;
            if (customCursor != null) {
                customCursor.close();
                customCursor = null;
            }
        }

        /**
         * Constructor used when displaying selected list or words
         */
        public ListLoadTask(Cursor cursor) {
            // With listId 0 and no text search, doInBackground takes the custom-cursor branch,
            // which runs only when the cursor has rows; otherwise the result is an empty list.
            customCursor = cursor;
            listId = 0L;
            searchText = "";
            isTextSearch = false;
        }

        /**
         * Runs on the main thread before the background work, so the loading indicator shows for
         * the whole load.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            loadingProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Builds all rows off the main thread; returns false when cancelled, detached or
         * interrupted by OperationCanceledException, and true otherwise.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            loadCts = new CancellationSignal();
            cancellationSignal = loadCts;
            // A new list rather than clear(), so the adapter keeps the rows it already holds until
            // onPostExecute passes this one.
            listItems = new ArrayList<>();
            try {
                // Romaji mode ignores the requested list: premium users get listId 0, the
                // all-verbs branch, while others get stored list 35 through the custom-list
                // branch; a text search still takes the search branch because isTextSearch is
                // checked too.
                if (VocabularySettings.displayMode == VocabularySettings.modeRomaji) {  // if using conjugation tool, we'll always view verbs
                    if (JaSenseiApplication.isPremium(getActivity())) {
                        listId = 0L;
                    } else {
                        listId = 35L;
                    }
                }
                // Branch order example: listId 0 in romaji mode lists verbs; a search uses the
                // search text; a non-empty custom cursor comes next; listId 0 with none of these
                // leaves cursor null and yields an empty list.
                if ((listId == 0L) || (isTextSearch)) {                         // everything
                    if ((!isTextSearch) && (VocabularySettings.displayMode == VocabularySettings.modeRomaji)) {
                        // List all conjugable verbs
                        cursor = wordDao.queryConjugableVerbs(cursor);
                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            cursor.moveToPosition(-1); // go before 1st entry so we can loop normally later
                            while (!isCancelled() && cursor.moveToNext()) {
                                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                                elementLongs.add(id); // used to get full vocab element data
                                elementStrings.add(String.valueOf(id));
                                elementInts.add((int) id);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                        // The collected verb ids are queried again through queryWords, which
                        // returns the row cursor used to build the display items.
                        cursor = VocabularySettings.queryWords(elementInts, cursor, wordDao, getActivity(), null);

                    } else if ((searchText != null) && (isTextSearch) && (searchText.length() > 0)) {

                        // Filter results
                        boolean isRomajiMode = VocabularySettings.displayMode == VocabularySettings.modeRomaji;
                        FragmentActivity ctx = getActivity();
                        // Returning here still runs the finally block, which publishes the due-day
                        // maps.
                        if (ctx == null) return false;

                        boolean ftsEnabled = JaSenseiApplication.isFtsEnabled(ctx);
                        boolean ftsInstalled = FtsIndexManager.getInstallState(ctx) == 1;

                        // FTS disabled uses the legacy text search; FTS enabled with install state
                        // 1 uses the index and the task's cancellation signal; FTS enabled but not
                        // installed falls back to the legacy search, which receives no signal.
                        if (!ftsEnabled) {
                            // Legacy search
                            cursor = wordDao.searchByText(searchText, isRomajiMode);
                        } else if (ftsInstalled) {
                            // FTS search
                            cursor = wordDao.search(searchText, isRomajiMode, loadCts);
                        } else {
                            // Index not installed: legacy search
                            cursor = wordDao.searchByText(searchText, isRomajiMode);
                        }

                        if (cursor != null) {
                            while (!isCancelled() && cursor.moveToNext()) {
                                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                                elementLongs.add(id);
                                elementStrings.add(String.valueOf(id));
                                elementInts.add((int) id);
                            }
                        }
                    } else if ((customCursor != null) && (customCursor.getCount() > 0)) {
                        // List of words based on custom cursor
                        cursor = customCursor;
                        while (!isCancelled() && cursor.moveToNext()) {
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            elementLongs.add(id); // used to get full vocab element data
                            elementStrings.add(String.valueOf(id));
                            elementInts.add((int) id);
                        }
                    }
                } else if (listId > 0) {         // custom list

                    // Closes the list cursor left by selectList or an earlier run before the field
                    // is reused.
                    if (listCursor != null) {
                        listCursor.close();
                    }
                    listCursor = null;
                    cursor = null;

                    // Load selected list
                    listCursor = listDao.findById(listId);
                    if ((listCursor != null) && (listCursor.getCount() > 0)) {
                        // The element ids and strings come from the WordList, and the list cursor
                        // is closed right after it is built; if the list is not found, cursor
                        // stays null and the result is empty.
                        WordList list = new WordList(listCursor);
                        listCursor.close();
                        elementLongs = list.getElementIds(); // used to get full vocab element data
                        elementStrings = list.getElementList();
                        // Get vocab items from element Ids
                        for (Long elementId : (ArrayList<Long>) elementLongs) {
                            elementInts.add(elementId.intValue());
                        }
                        // Build cursor, save in given property
                        cursor = VocabularySettings.queryWords(elementInts, cursor, wordDao, getActivity(), null);
                    }
                } else if ((listId == -98L) || (listId == -99L)) {

                    // -98 asks for today's due items of skill 0 and -99 for skill 1; the motId
                    // column holds the word id, and the finally block closes the cursor even on
                    // cancellation.
                    Cursor todayList = null;
                    try {
                        if (listId == -98L) {
                            todayList = trackingDao.fetchElementsToReviewToday2(0);
                        } else if (listId == -99L) {
                            todayList = trackingDao.fetchElementsToReviewToday2(1);
                        }
                        long vocabularyElement;
                        if ((todayList != null) && (todayList.getCount() > 0)) {
                            todayList.moveToPosition(-1);
                            while (!isCancelled() && todayList.moveToNext()) {
                                vocabularyElement = todayList.getLong(todayList.getColumnIndexOrThrow("motId"));
                                elementLongs.add(vocabularyElement); // used to get full vocab element data
                                elementStrings.add(String.valueOf(vocabularyElement));
                                elementInts.add((int) vocabularyElement);
                            }
                            // Build cursor, save in given property
                            cursor = VocabularySettings.queryWords(elementInts, cursor, wordDao, getActivity(), null);
                        }
                    } finally {
                        if (todayList != null) {
                            try {
                                todayList.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                // Only a branch that produced a cursor reaches row building; otherwise listItems
                // stays empty and the adapter is cleared.
                if (cursor != null) {
                    // Published from the background thread: after any load that produced a cursor,
                    // flashcards and quiz use exactly the ids this task collected.
                    selectedWordIds = elementInts;
                    selectedWordLongIds = elementLongs;

                    // Get days till next review for all elements, per skill
                    if (!isCancelled()) {
                        // Skill 0 and skill 1 are queried separately, and each due row gives days
                        // until due relative to the current time, so the maps reflect the moment
                        // of loading.
                        newCursor = trackingDao.queryByIds(0, elementStrings);
                        if (newCursor != null) {
                            newCursor.moveToPosition(-1);
                            while (!isCancelled() && newCursor.moveToNext()) {
                                long id = newCursor.getLong(newCursor.getColumnIndex("motId"));
                                int daysLeft = DueSql.daysUntilDue(newCursor, System.currentTimeMillis());
                                newDueDays.put(id, daysLeft);
                            }
                        }
                    }
                    if (!isCancelled()) {
                        reviewCursor = trackingDao.queryByIds(1, elementStrings);
                        if (reviewCursor != null) {
                            reviewCursor.moveToPosition(-1);
                            while (!isCancelled() && reviewCursor.moveToNext()) {
                                long id = reviewCursor.getLong(reviewCursor.getColumnIndex("motId"));
                                int daysLeft = DueSql.daysUntilDue(reviewCursor, System.currentTimeMillis());
                                reviewDueDays.put(id, daysLeft);
                            }
                        }
                    }
                    // Closed as soon as they are read; the finally block repeats the close for
                    // runs that stop early.
                    if (newCursor != null) {
                        newCursor.close();
                        newCursor = null;
                    }
                    if (reviewCursor != null) {
                        reviewCursor.close();
                        reviewCursor = null;
                    }

                    HeaderRowItem rowHeader = null;
                    int jlpt;
                    String headerText;
                    // The sort column picks the header: mot_romaji takes the first romaji letter,
                    // mot_trad the first letter of the meaning, jlpt the level name, and "0" or
                    // "1" the review status for that skill; for any other column no branch assigns
                    // rowHeader, so rows get no header.
                    String sortColumn = VocabularySettings.getSortColumn();
                    if (cursor != null) cursor.moveToPosition(-1);
                    while ((cursor != null) && !isCancelled() && (cursor.moveToNext())) {
                        VocabWord word = new VocabWord(cursor);

                        // Irregular suru verbs in conjugation mode: append suru
                        if ((VocabularySettings.displayMode == VocabularySettings.modeRomaji) &&
                                (word.getPartOfSpeech().equals("vs") || word.getPartOfSpeech().contains("vs|") || word.getPartOfSpeech().contains("|vs")) &&
                                (!word.getRomaji().endsWith(" suru"))) {
                            word.setKanji(word.getKanji() + "する");
                            word.setKana(word.getKana() + "する");
                            word.setRomaji(word.getRomaji() + " suru");
                        }
                        // HEADERS
                        if (sortColumn.equals("mot_romaji")) {
                            // Example: romaji "neko" gives header "n"; an empty romaji keeps an
                            // empty header text.
                            headerText = word.getRomaji();
                            if (headerText.length() > 0) {
                                headerText = headerText.substring(0, 1);
                            }
                            rowHeader = new HeaderRowItem(headerText, getActivity());
                            rowHeader.setSubtitle(headerText);
                            rowHeader.setSelectable(false); // headers cannot be selected
                            rowHeader.setHidden(false);

                        } else if (sortColumn.equals("mot_trad")) {
                            headerText = (word.getMeaningText(AppPreferences.getLanguage(getActivity()), 1, false));
                            if (headerText.length() > 0) {
                                headerText = headerText.substring(0, 1);
                            }
                            rowHeader = new HeaderRowItem(headerText, getActivity());
                            rowHeader.setSubtitle(headerText);
                            rowHeader.setSelectable(false); // headers cannot be selected
                            rowHeader.setHidden(false);

                        } else if (sortColumn.equals("jlpt")) {
                            // Levels 1 to 5 get their own names; any other value, including 0,
                            // goes under the not-JLPT header.
                            jlpt = word.getJlptLevel();
                            switch (jlpt) {
                                case 1:
                                    headerText = getString(R.string.jlpt_n1_expert);
                                    break;
                                case 2:
                                    headerText = getString(R.string.jlpt_n2_advanced);
                                    break;
                                case 3:
                                    headerText = getString(R.string.jlpt_n3_intermediate);
                                    break;
                                case 4:
                                    headerText = getString(R.string.jlpt_n4_elementary);
                                    break;
                                case 5:
                                    headerText = getString(R.string.jlpt_n5_beginner);
                                    break;
                                default:
                                    headerText = getString(R.string.jlpt_not_jlpt);
                            }
                            rowHeader = new HeaderRowItem(headerText, getActivity());
                            rowHeader.setSubtitle(headerText);
                            rowHeader.setSelectable(false); // headers cannot be selected
                            rowHeader.setHidden(false);

                        }
                        // Review status headers
                        if ((sortColumn.equals(String.valueOf(0))) || (sortColumn.equals(String.valueOf(1)))) {

                            Hashtable dueDays;
                            if (sortColumn.equals(String.valueOf(0))) {
                                dueDays = newDueDays;
                            } else {
                                dueDays = reviewDueDays;
                            }
                            if (dueDays.containsKey(word.getRowId())) {
                                int daysLeft = ((int) dueDays.get(word.getRowId()));
                                if (daysLeft <= 0) {
                                    headerText = getString(R.string.review_today);
                                    rowHeader = new HeaderRowItem(headerText, getActivity());
                                    rowHeader.setSubtitle(headerText);
                                    rowHeader.setTitleColor(R.color.ja_red);
                                    rowHeader.setBackgroundColor(R.color.ja_light_red_transparent);
                                } else if (daysLeft > 0 && daysLeft <= 3) {
                                    headerText = getString(R.string.review_within_3days);
                                    rowHeader = new HeaderRowItem(headerText, getActivity());
                                    rowHeader.setSubtitle(headerText);
                                    rowHeader.setTitleColor(R.color.ja_red);
                                    rowHeader.setBackgroundColor(R.color.ja_light_red_transparent);
                                } else if (daysLeft > 3 && daysLeft <= 10) {
                                    headerText = getString(R.string.review_within_10days);
                                    rowHeader = new HeaderRowItem(headerText, getActivity());
                                    rowHeader.setSubtitle(headerText);
                                    rowHeader.setTitleColor(R.color.ja_orange);
                                    rowHeader.setBackgroundColor(R.color.ja_light_orange_transparent);
                                } else if (daysLeft > 10) {
                                    headerText = getString(R.string.well_known);
                                    rowHeader = new HeaderRowItem(headerText, getActivity());
                                    rowHeader.setSubtitle(headerText);
                                    rowHeader.setTitleColor(R.color.ja_green);
                                    rowHeader.setBackgroundColor(R.color.ja_light_green_transparent);
                                }
                            } else {
                                headerText = getString(R.string.not_learned_yet);
                                rowHeader = new HeaderRowItem(headerText, getActivity());
                                rowHeader.setSubtitle(headerText);
                            }
                            // Every integer falls into one of the four ranges, so rowHeader is set
                            // before these calls whenever this block runs.
                            rowHeader.setSelectable(false); // headers cannot be selected
                            rowHeader.setHidden(false);
                        }
                        // JLPT display mode and text search drop headers whatever the sort column.
                        if (VocabularySettings.displayMode == VocabularySettings.modeJlpt) {
                            rowHeader = null;
                        }
                        if (isTextSearch) {
                            rowHeader = null;
                        } // remove headers in search mode

                        new KanjiVocItem(String.valueOf(word.getRowId()), word, null);
                        // Keyed by Long row id from the intent; words without segments get null.
                        ArrayList<ExampleSpan> rs = (ArrayList<ExampleSpan>) readingSegments.get(word.getRowId());
                        // In search mode each row receives the search text; otherwise an empty
                        // string.
                        if (isTextSearch && !searchText.isEmpty()) {
                            listItems.add(new VocabularyWordItem(String.valueOf(word.getRowId()), word, rowHeader, searchText, rs));
                        } else {
                            listItems.add(new VocabularyWordItem(String.valueOf(word.getRowId()), word, rowHeader, "", rs));
                        }

                    }
                }

            } catch (OperationCanceledException ignored) {
                // Thrown when the signal cancels the FTS query; the finally block still closes the
                // cursors and publishes the maps.
                return false;
            } finally {
                // Close cursor if we used it
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (newCursor != null) {
                    newCursor.close();
                    newCursor = null;
                }
                if (reviewCursor != null) {
                    reviewCursor.close();
                    reviewCursor = null;
                }

                // Pass data to VocabularySettings
                VocabularySettings.labelCache = newDueDays;
                VocabularySettings.valueCache = reviewDueDays;
            }

            return !isCancelled();
        }

        @Override
        public void onPostExecute(Boolean result) {

            // When the fragment is detached or its view is gone, only the shared signal is
            // released; no view is touched.
            if (!isAdded() || getView() == null) {
                if (cancellationSignal == loadCts) cancellationSignal = null;
                return;
            }

            // Replace adapter's data with updated list
            if (!isCancelled()) {
                // The adapter reads the fragment's listItems field, which this task filled during
                // its run.
                adapter.updateDataSet(listItems);
                // The first word row is reported, skipping any header row before it.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItem(i) instanceof VocabularyWordItem) {
                        VocabularyWordItem firstWord = (VocabularyWordItem) adapter.getItem(i); // get first word row
                        if (listener != null) {
                            listener.onFirstWordChanged(firstWord.getWordEntry().getRowId());
                        }
                        break;
                    }
                }
            }

            // We no longer need any task or loading indicator
            loadingProgress.setVisibility(View.GONE);
            if (cancellationSignal == loadCts) cancellationSignal = null;
        }

        /**
         * Runs on the main thread instead of onPostExecute after cancel(true), once doInBackground
         * has returned.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            // Cancel CTS first (safe to call repeatedly)
            try {
                // Cancelling the task's own signal also stops an FTS query still running on the
                // background thread.
                if (loadCts != null && !loadCts.isCanceled()) {
                    loadCts.cancel();
                }
            } catch (Throwable ignored) {
            }

            if (customCursor != null && !customCursor.isClosed()) {
                customCursor.close();
                customCursor = null;
            }
            loadingProgress.setVisibility(View.GONE);
            if (cancellationSignal == loadCts) {
                cancellationSignal = null;
            }
        }
    }

    /**
     * A missing or stored 0 becomes 12; -98 or -99 stays as stored. VocabularySettings preferences
     * are reloaded after selectList is called.
     */
    private void restoreSelectedList() {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
        selectedListId = prefs.getLong("learning_selected_list", 12L);
        if (selectedListId == 0) {
            selectedListId = 12L;
        }
        // Call to method connected to UI items
        selectList(selectedListId);
        VocabularySettings.loadPreferences(getActivity());
    }

    /**
     * apply writes asynchronously, so the id is stored without blocking the main thread.
     */
    private void saveSelectedList() {
        SharedPreferences.Editor ed = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs").edit();
        ed.putLong("learning_selected_list", selectedListId);
        ed.apply();
    }

    /**
     * Reopens the search panel when the sort dialog closes, or refocuses it when already visible.
     */
    public void onSortDialogClosed() {
        resetToList();
    }

    // When clicking on a custom list in the drawer menu
    @Override
    public void onListSelected(long id) {
        // Example: id 40 with state 0 first selects and saves 40, then selects the list stored as
        // 12, which saves 12, cancels the load for 40, and offers installation; ids 0 or below
        // other than -98 and -99 are ignored.
        if (id > 0) {
            selectList(id);
            selectedListId = id;
            // If the list is not ready, fall back to the default list
            if (wordList.getState() != 1) {
                selectedListId = 12L;
                selectList(selectedListId);
                showHelpDialog();
            }
        } else if ((id == -98L) || (id == -99L)) {
            selectList(id);
            selectedListId = id;
        }
    }

    // Displays the given list
    public final void selectList(Long listId) {
        // Romaji mode fixes the title, disables list choice and loads with id 0, which
        // doInBackground remaps; this branch starts its task without cancelling the previous one.
        if (VocabularySettings.displayMode == VocabularySettings.modeRomaji) {
            themesButton.setText(R.string.module_name_verbs);
            themesButton.setClickable(false);
            loadTask = new ListLoadTask(0L);
            loadTask.execute();
            listener.onSelectList(listId);
        } else {
            if (listId > 0) {
                // The list's details come from listDao on the main thread; listCursor stays open
                // here, and the load task's custom-list branch closes it before querying again.
                listCursor = listDao.findById(listId);
                if ((listCursor != null) && (listCursor instanceof Cursor)) {
                    wordList = new WordList(listCursor);
                    selectedListId = wordList.getId();
                    String listName = wordList.localizedName(AppPreferences.getLanguage(getActivity()));
                    themesButton.setText(listName);
                    // The cloud id prefix adds a difficulty letter from resources in parentheses,
                    // e.g. a title with the SITILF prefix becomes "Title (x)" where x is the easy
                    // initial letter string.
                    if (wordList.getCloudId().startsWith("SITILF")) {
                        themesButton.setText(themesButton.getText() + " (" + getString(R.string.easy_initial_letter) + ")");
                    } else if (wordList.getCloudId().startsWith("SITILM")) {
                        themesButton.setText(themesButton.getText() + " (" + getString(R.string.medium_initial_letter) + ")");
                    } else if (wordList.getCloudId().startsWith("SITILD")) {
                        themesButton.setText(themesButton.getText() + " (" + getString(R.string.hard_initial_letter) + ")");
                    }
                    // Only lists in the private category show the delete button in selection mode.
                    if (wordList.getCategory().equals("private")) {
                        selectionDeleteButton.setVisibility(View.VISIBLE);
                    } else {
                        selectionDeleteButton.setVisibility(View.GONE);
                    }

                    // Save the list id for later
                    saveSelectedList();

                    // Loading list
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                    loadTask = new ListLoadTask(listId);
                    loadTask.execute();
                    listener.onSelectList(listId);
                }
            } else if (listId == -98L || listId == -99L) {
                if (listId == -98L) {
                    themesButton.setText(getString(R.string.todays_review_recognition));
                } else if (listId == -99L) {
                    themesButton.setText(getString(R.string.todays_review_writing));
                }
                // Review-today lists show their title without any compound drawable.
                themesButton.setCompoundDrawables(null, null, null, null);
                selectedListId = listId;
                saveSelectedList();
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new ListLoadTask(listId);
                loadTask.execute();
                listener.onSelectList(listId);
            }
        }
    }

    @Override
    public void onOptionsChanged() {
        // Rebinds the current rows only; no new load is started.
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run after the view exists because it looks up the fast scroller through getView().
     */
    public final void setupRecycler() {

        adapter = new VocabularyModule(null, getActivity(), this);
        adapter.setSelectionEnabled(true);
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setMode(2);

        // Set layout manager
        layoutManager = new LinearLayoutManager(getActivity());

        // Hide or display header list depending on list used
        if (selectedListId == -98L) {
            // -98 shows headers without the side index, -99 shows the index without headers, and
            // any other list shows both.
            adapter.setHeadersEnabled(true);
            adapter.setIndexEnabled(false);
        } else if (selectedListId == -99L) {
            adapter.setHeadersEnabled(false);
            adapter.setIndexEnabled(true);
        } else { // other lists non-SRS
            adapter.setHeadersEnabled(true);
            adapter.setIndexEnabled(true);
        }

        recyclerView.setLayoutManager(layoutManager);
        // The list's changing content does not change the RecyclerView's own size, so layout
        // passes can skip remeasuring it.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        FastScroller fastScroller = (FastScroller) getView().findViewById(R.id.fast_scroller);
        fastScroller.setAutoHideEnabled(true);
        fastScroller.setAutoHideDelayInMillis(1000);
        fastScroller.setHandleAlwaysVisible(false);
        fastScroller.setIgnoreTouchesOutsideHandle(false);
        // Scrolls shorter than this threshold do not bring up the fast scroller.
        fastScroller.setMinimumScrollThreshold(70);
        adapter.setFastScroller(fastScroller);

        // Click on item: open the word, or toggle selection in selection mode
        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Returning true consumes clicks on header rows without any action.
                if (!(adapter.getItem(position) instanceof VocabularyWordItem))
                    return true;  // do nothing on headers
                // modeTrad opens the clicked word through the listener; modeEnglish toggles its
                // selection, marks the row activated and refreshes the count.
                if (VocabularySettings.currentMode == VocabularySettings.modeTrad) {
                    if (adapter.getItem(position) instanceof VocabularyWordItem) {
                        VocabularyWordItem word = (VocabularyWordItem) adapter.getItem(position);
                        listener.onSelectWord(word.getWordEntry().getRowId());
                    }
                } else if (VocabularySettings.currentMode == VocabularySettings.modeEnglish) {
                    // In selection mode: click: whether to select or not
                    adapter.toggleSelection(position);
                    view.setActivated(adapter.isSelected(position));
                    selectionCountText.setText(String.valueOf(adapter.getSelectedItemCount()));
                }
                return true;
            }
        });

        // Long click on item: manage word lists, or select a range in selection mode
        adapter.addListener(new ItemAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                if (!(adapter.getItem(position) instanceof VocabularyWordItem))
                    return; // do nothing on headers
                // In modeTrad a long click opens the list manager for that one word; in
                // modeEnglish it selects or clears a range.
                if (VocabularySettings.currentMode == VocabularySettings.modeTrad) {
                    // lookup mode: -> open picker to manage word lists
                    ListManagerDialog listManagerDialog = new ListManagerDialog();
                    Bundle bundle = new Bundle();
                    if (adapter.getItem(position) instanceof VocabularyWordItem) {
                        VocabularyWordItem item = (VocabularyWordItem) adapter.getItem(position);
                        long wordId = item.getWordEntry().getRowId();
                        bundle.putLong("args_selected_word_id", wordId);
                        listManagerDialog.setArguments(bundle);
                        JaSenseiApplication.showDialogFragment(getActivity(), listManagerDialog, false);
                    }
                } else if (VocabularySettings.currentMode == VocabularySettings.modeEnglish) {
                    // selection mode:
                    List selectedPositions = adapter.getSelectedPositions();

                    // Count how often selection mode was used
                    SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "application_prefs");
                    // Incremented on every long click in selection mode; onViewCreated hides the
                    // info button once it reaches 2.
                    int counter = preferences.getInt("lists_selection_mode_understood", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("lists_selection_mode_understood", counter + 1);
                    editor.apply();

                    // With nothing selected, every word row from the top through the pressed row
                    // is selected, e.g. a long click at 4 selects word rows 0 to 4.
                    if (selectedPositions.size() < 1) { // no row selected
                        for (int i = 0; i <= position; i++) {
                            if (adapter.getItem(i) instanceof VocabularyWordItem) {
                                adapter.addSelection(i);
                                adapter.notifyItemChanged(i);
                            }
                        }
                    } else { // a few rows are selected
                        int i;
                        int largestPosition = -1;
                        // Finds the nearest selected row above the pressed one, e.g. selected {1,
                        // 7} and a press at 5 give 1, so rows 2 to 5 get selected; with only {7}
                        // selected the result is -1 and rows 0 to 5 get selected.
                        for (i = 0; i < selectedPositions.size(); i++) { // find largest existing index smaller than selected index
                            if (((int) selectedPositions.get(i) < position) && ((int) selectedPositions.get(i)) > largestPosition) {
                                largestPosition = (int) selectedPositions.get(i);
                            }
                        }
                        if ((largestPosition + 1 != position)) { // number of selected elements in range > 0
                            for (i = largestPosition + 1; i <= position; i++) {
                                if (adapter.getItem(i) instanceof VocabularyWordItem) {
                                    adapter.addSelection(i);
                                    adapter.notifyItemChanged(i);
                                }
                            }
                        } else if (largestPosition + 1 == position) { // deselect all selected
                            // When the row just above is selected, the walk goes upward from the
                            // pressed row removing selections and skipping headers until an
                            // unselected word row: selected {3, 4, 5} and a press at 5 clear all
                            // three, while {4} and a press at 5 stop at once.
                            i = position;
                            while (i >= 0) {
                                if (adapter.getItem(i) instanceof VocabularyWordItem) {
                                    if (!adapter.isSelected(i)) {
                                        break;
                                    }
                                    adapter.removeSelection(i);
                                    adapter.notifyItemChanged(i);
                                }
                                i--;
                            }
                        }
                    }
                    selectionCountText.setText(String.valueOf(adapter.getSelectedItemCount()));
                }
            }
        });

    }

    /**
     * Displays help offering to install the module.
     */
    private void showHelpDialog() {

        // Installing starts the module manager for module 1 and finishes the host activity;
        // closing does nothing.
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(R.string.information);
        alertDialogBuilder.setMessage(R.string.vocabulary_help_main_menu);
        alertDialogBuilder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Nothing
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.install_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent();
                i.setClass(getActivity(), ModuleManagerInstallActivity.class);
                i.putExtra("ARGS_SELECTED_MODULE_ID", 1);
                startActivity(i);
                getActivity().finish();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * The index check comes first because it may take over the search with a build; only
     * afterwards are the running load and its query cancelled and the search started.
     */
    public final void doSearch(String query) {
        if (query == null || query.isEmpty()) return;

        // 1) Validate FTS index first
        if (checkFtsIndex(query)) {
            return; // build/retry flow is in charge
        }

        // 2) Cancel any running list task
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }

        // 3) Start load
        startLoad(false, query);
    }

    public boolean isSearchVisible() {
        // Visibility switches only when a fade-out ends, so during the 200 ms animation this still
        // reports the previous panel.
        return searchArea.getVisibility() == View.VISIBLE;
    }

    public boolean isSelectionVisible() {
        return selectionArea.getVisibility() == View.VISIBLE;
    }

    /**
     * Clearing the query text sends an empty string to onQueryTextChange, which starts no search;
     * the stored list is reloaded at once, without waiting for the animation.
     */
    public void hideSearch() {
        YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                controlsArea.setVisibility(View.VISIBLE);
                searchArea.setVisibility(View.GONE);
                ((TextView) searchView.findViewById(R.id.search_src_text)).setText("");
                YoYo.with(Techniques.FadeIn).duration(200).playOn(controlsArea);
            }
        }).playOn(searchArea);
        YoYo.with(Techniques.FadeIn).duration(200).playOn(searchFab);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ListLoadTask(selectedListId);
        loadTask.execute();
    }

    /**
     * Returns to whichever panel selection mode was entered from, clears the adapter selection and
     * its count, and restores the default VocabularySettings mode.
     */
    public void hideSelection() {
        VocabularySettings.useDefaultMode();
        if (selectionFromSearch) {
            YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    searchArea.setVisibility(View.VISIBLE);
                    selectionArea.setVisibility(View.GONE);
                    YoYo.with(Techniques.FadeIn).duration(200).playOn(searchArea);
                }
            }).playOn(selectionArea);
        } else {
            YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    controlsArea.setVisibility(View.VISIBLE);
                    selectionArea.setVisibility(View.GONE);
                    YoYo.with(Techniques.FadeIn).duration(200).playOn(controlsArea);
                }
            }).playOn(selectionArea);
            YoYo.with(Techniques.FadeIn).duration(300).playOn(searchFab);
        }
        adapter.clearSelection();
        selectionCountText.setText("0");
        selectionFromSearch = false;
    }

    /**
     * Fades the controls out and the search panel in, then asks for focus; when search is already
     * shown it only refocuses the field.
     */
    public final void resetToList() {
        if (isSearchVisible()) {
            // Already in search: just re-focus the field cleanly
            focusSearch();
            return;
        }
        // Swap panels
        YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                controlsArea.setVisibility(View.GONE);
                searchArea.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(200).playOn(searchArea);
            }
        }).playOn(controlsArea);

        YoYo.with(Techniques.FadeOut).duration(300).playOn(searchFab);

        // After the fade-in starts, give the SearchView a real focus pass
        focusSearch();
    }

    /**
     * The 240 ms delay exceeds the 200 ms fade-out after which the search panel becomes visible,
     * so focus is requested once the field is on screen.
     */
    public final void focusSearch() {
        if (searchView == null) return;
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchFocusHelper.focusSearchView(getActivity(), searchView);
            }
        }, 240);
    }

    /**
     * Requires module_installed to be 1; then sends the ids of the last load or of the intent, and
     * refuses with a toast when they are empty; otherwise it opens the module installer without
     * closing this screen.
     */
    public final void openFlashcards() {
        if (AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs").getInt("module_installed", 0) == 1) {
            if (!selectedWordIds.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("args_data_ids_integers", selectedWordIds);
                intent.setClass(getActivity(), VocabularyFlashcardsMainActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.selection_empty, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.install_vocabulary_module), Toast.LENGTH_LONG).show();
            Intent i = new Intent();
            i.setClass(getActivity(), ModuleManagerInstallActivity.class);
            i.putExtra("ARGS_SELECTED_MODULE_ID", 1);
            startActivity(i);
        }
    }

    /**
     * Same checks as openFlashcards, but the ids go to the quiz setup under a different extra key.
     */
    public final void openQuiz() {
        if (AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs").getInt("module_installed", 0) == 1) {
            if (!selectedWordIds.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("args_forced_dynamic_word_ids", selectedWordIds);
                intent.setClass(getActivity(), Setup.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.selection_empty, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.install_vocabulary_module), Toast.LENGTH_LONG).show();
            Intent i = new Intent();
            i.setClass(getActivity(), ModuleManagerInstallActivity.class);
            i.putExtra("ARGS_SELECTED_MODULE_ID", 1);
            startActivity(i);
        }
    }

    /**
     * Reloads the stored list, not the current search results, so the rows are rebuilt with fresh
     * data.
     */
    @Override
    public void onRecognitionChosen() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ListLoadTask(selectedListId);
        loadTask.execute();
    }

    /**
     * Same reload as onRecognitionChosen.
     */
    @Override
    public void onWritingChosen() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ListLoadTask(selectedListId);
        loadTask.execute();
    }

    /**
     * Rebuilding is needed because headers and row order come from the sort column during the
     * load.
     */
    @Override
    public void onSortChanged() {
        // Refresh data
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ListLoadTask(selectedListId);
        loadTask.execute();
    }

    /**
     * Also reloads the stored list, even while search results are shown.
     */
    public void onListContentChanged() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ListLoadTask(selectedListId);
        loadTask.execute();
    }

    /**
     * Only clears the selection and reports the number of removed items; the rows on screen are
     * not reloaded here.
     */
    @Override
    public void onWordsDeleted(ArrayList indexes) {
        adapter.clearSelection();
        Toast.makeText(getActivity(), (getString(R.string.list_items_removed, indexes.size())), Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts FTS index installation if needed.
     * Returns true if the search is taken over by the index build flow.
     */
    public final boolean checkFtsIndex(String query) {

        // Returns true whenever the caller must not search now: during a build it only shows a
        // toast, and when the index is not installed it starts a build; FTS disabled or install
        // state 1 return false.
        if (getActivity() == null) return false;
        if (!JaSenseiApplication.isFtsEnabled(getActivity())) return false;

        int installState = FtsIndexManager.getInstallState(getActivity());

        // Index is fine for search
        if (installState == 1) {
            return false;
        }

        // Index install/upgrade in progress: don't search
        if (ftsBuilding) {
            Toast.makeText(getActivity(), getString(R.string.vocabulary_fts_build_in_progress), Toast.LENGTH_SHORT).show();
            return true;
        }

        buildFtsIndex(query);
        return true;
    }

    /**
     * Builds/updates the FTS index in a background AsyncTask while a progress dialog is shown.
     */
    public final void buildFtsIndex(String query) {
        // Marks the build, stops loads that depend on the index and sets install state 2 before
        // showing a dialog that cannot be cancelled or closed by an outside touch.
        if (getActivity() == null) return;
        ftsBuilding = true;

        // Stop any background list load (since search depends on the index)
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }

        // Mark installation in progress
        FtsIndexManager.setInstallState(getActivity(), 2);

        // Build progress dialog UI
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // A null parent is used because the dialog supplies the parent when it sets this view.
        View v = inflater.inflate(R.layout.fragment_vocabulary_learning_list_dialog_fts_index, null);
        ftsMessageTextView = (TextView) v.findViewById(R.id.textMessage);
        ftsErrorTextView = (TextView) v.findViewById(R.id.textError);
        ftsProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        ftsCloseButton = (MaterialButton) v.findViewById(R.id.buttonClose);

        // Hide error + close initially
        if (ftsErrorTextView != null) ftsErrorTextView.setVisibility(View.GONE);
        if (ftsCloseButton != null) ftsCloseButton.setVisibility(View.GONE);

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setView(v);
        dialogBuilder.setCancelable(false);
        ftsProgressDialog = dialogBuilder.create();
        ftsProgressDialog.setCanceledOnTouchOutside(false);
        ftsProgressDialog.show();

        // Start the actual FTS build/update task
        ftsIndexTask = new FtsIndexTask(query);
        // The serial executor is also the one plain execute() uses, so load tasks started after
        // this wait until the build's background work ends.
        ftsIndexTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Builds the FTS index and then runs the pending search.
     */
    public class FtsIndexTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The search text that started the build; it is run once the build finishes.
         */
        public final String textToSearch;
        public Exception error;

        public FtsIndexTask(String textToSearch) {
            this.textToSearch = textToSearch;
        }

        /**
         * The application context outlives the activity, so the build keeps its database handle if
         * the activity is recreated; a detached fragment returns false before starting.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            // Use application context to survive configuration changes
            Context appContext = (getActivity() != null) ? getActivity().getApplicationContext() : null;
            if (appContext == null) return false;

            try {
                SQLiteDatabase db = DatabaseHelper.getInstance(appContext).openDatabase2();
                boolean startedLocalTx = false;

                try {
                    // A transaction is begun only when none is open, and only that local
                    // transaction is committed or ended here.
                    if (!db.inTransaction()) {
                        db.beginTransactionNonExclusive();
                        startedLocalTx = true;
                    }

                    FtsIndexManager.createFts(db, true);

                    FtsIndexManager.populateIndex(db, true);

                    FtsIndexManager.optimize(db);

                    // Example: if populateIndex throws, setTransactionSuccessful is skipped,
                    // endTransaction rolls the work back, and the catch sets install state 0 and
                    // returns false.
                    if (startedLocalTx) {
                        db.setTransactionSuccessful();
                    }
                } finally {
                    if (startedLocalTx && db.inTransaction()) {
                        try {
                            db.endTransaction();
                        } catch (Exception ignored) {
                        }
                    }
                    // The database handle is released in every case, before the install state is
                    // set.
                    DatabaseHelper.getInstance(appContext).closeDatabase2();
                }

                FtsIndexManager.setInstallState(appContext, 1);
                return true;

            } catch (Exception e) {
                error = e;
                try {
                    FtsIndexManager.setInstallState(appContext, 0);
                } catch (Exception ignored) {
                }
                return false;
            }
        }


        @Override
        public void onPostExecute(Boolean success) {
            onBuildFinished(success);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            ftsBuilding = false;
            ftsIndexTask = null;

            if (ftsProgressDialog != null && ftsProgressDialog.isShowing()) {
                ftsProgressDialog.dismiss();
                ftsProgressDialog = null;
            }

            if (getActivity() != null) {
                // Clear the "installation in progress" state
                AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs")
                        .edit()
                        .putInt("vocabulary_fts_index_installation", 0)
                        .apply();
            }
        }

        /**
         * A detached fragment returns at once. On success the dialog closes and startLoad's index
         * check sees state 1 and lets the search run; on failure the error and close button are
         * shown, and the search waits for that button.
         */
        public void onBuildFinished(Boolean success) {
            // Always guard fragment state
            if (!isAdded()) return;

            ftsBuilding = false;
            ftsIndexTask = null;

            if (ftsProgressDialog != null && ftsProgressDialog.isShowing()) {
                if (success) {
                    ftsProgressDialog.dismiss();
                    ftsProgressDialog = null;
                } else {
                    // Show error UI + close button
                    if (ftsProgressBar != null) ftsProgressBar.setVisibility(View.GONE);
                    if (ftsErrorTextView != null) {
                        String msg = getString(R.string.vocabulary_fts_build_error);
                        ftsErrorTextView.setText(msg);
                        ftsErrorTextView.setVisibility(View.VISIBLE);
                    }

                    if (ftsCloseButton != null) {
                        ftsCloseButton.setVisibility(View.VISIBLE);
                        ftsCloseButton.setOnClickListener(v -> {
                            if (ftsProgressDialog != null && ftsProgressDialog.isShowing()) {
                                ftsProgressDialog.dismiss();
                                ftsProgressDialog = null;
                            }
                            // Run the search without checking the index again
                            startLoadChecked(false, textToSearch, false);
                        });
                        return;
                    }
                }
            }

            // Proceed with the search
            startLoad(false, textToSearch);
        }
    }

    /**
     * The tracked words are queried on the main thread with the learning_display_skill preference,
     * defaulting to 0, and the cursor is handed to a new load task that uses it as its custom
     * cursor.
     */
    public void loadSelectedWords() {

        resultCursor = wordDao.fetchWithTracking(prefs.getInt("learning_display_skill", 0), selectedWordLongIds);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ListLoadTask(resultCursor);
        loadTask.execute();

    }

    public void searchByKanji(String kanji) {

        // Same flow as loadSelectedWords, but the words are found by the given kanji.
        resultCursor = wordDao.searchKanjiWithTracking(prefs.getInt("learning_display_skill", 0), kanji);

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ListLoadTask(resultCursor);
        loadTask.execute();

    }

    /**
     * Plays the word's audio.
     */
    @Override
    public void onItemSelected(final long id) {

        // Plays the word's audio at normal speed (1.0f).
        VocabWord.playAudio(getActivity(), id, true, null, 1.0f);

    }

    /**
     * Gives the number of complete segment tuples: any null list gives 0, e.g. sizes 3, 3, 2, 3,
     * 3, 3 give 2, and the extra entries are ignored.
     */
    public final int minSize(ArrayList wrd, ArrayList pos, ArrayList start, ArrayList len, ArrayList limit, ArrayList flg) {
        if (wrd == null || pos == null || start == null || len == null || limit == null || flg == null) return 0;
        int m = Math.min(wrd.size(), pos.size());
        m = Math.min(m, start.size());
        m = Math.min(m, len.size());
        m = Math.min(m, limit.size());
        m = Math.min(m, flg.size());
        return m;
    }

    public final void loadReadingSegments(Bundle args) {
        // Cleared first, so a resume without extras drops the previous segments.
        readingSegments.clear();
        if (args == null) {
            return;
        }

        ArrayList<Integer> wrd = args.getIntegerArrayList("KANJI_READING_SEGMENT_VOCABULARY_IDS");
        ArrayList<Integer> pos = args.getIntegerArrayList("KANJI_READING_SEGMENT_EXAMPLE_IDS");
        ArrayList<Integer> start = args.getIntegerArrayList("KANJI_READING_SEGMENT_KANJI_POSITIONS");
        ArrayList<Integer> len = args.getIntegerArrayList("KANJI_READING_SEGMENT_KANA_STARTS");
        ArrayList<Integer> limit = args.getIntegerArrayList("KANJI_READING_SEGMENT_KANA_LENGTHS");
        ArrayList<Integer> flg = args.getIntegerArrayList("KANJI_READING_SEGMENT_FLAGS");

        int count = minSize(wrd, pos, start, len, limit, flg);
        for (int i = 0; i < count; i++) {
            // Boxed as Long so it matches the lookups with word.getRowId() in the load task; an
            // Integer key would not equal a Long key.
            long wordId = wrd.get(i);
            ExampleSpan span = new ExampleSpan(pos.get(i), start.get(i), len.get(i), limit.get(i), flg.get(i));
            // Spans are grouped per word: ids [7, 7, 9] give word 7 two spans and word 9 one.
            ArrayList<ExampleSpan> wordSegments = (ArrayList<ExampleSpan>) readingSegments.get(wordId);
            if (wordSegments == null) {
                wordSegments = new ArrayList<>();
                readingSegments.put(wordId, wordSegments);
            }
            wordSegments.add(span);
        }
    }

    /**
     * Always allows the index check; the rebuildAttempted flag is only passed through.
     */
    private void startLoad(boolean rebuildAttempted, String query) {
        startLoadChecked(rebuildAttempted, query, true);
    }

    /**
     * Shows the loading indicator at once, cancels the previous load and starts a search load for
     * the query.
     */
    public final void startLoadChecked(boolean rebuildAttempted, String query, boolean allowFtsCheck) {
        // Check the FTS index first unless told to skip it
        if (allowFtsCheck && query != null && !query.isEmpty() && checkFtsIndex(query)) {
            return;
        }

        loadingProgress.setVisibility(View.VISIBLE);

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ListLoadTask(query);
        loadTask.execute();
    }

    /**
     * Example: "ne" waits 50 ms and "nek" runs with 0 ms, yet is still posted, so clearing all
     * pending callbacks first means only the newest query runs; q captures the text so later
     * typing does not change it.
     */
    public final void scheduleSearch() {
        // Slightly longer debounce for very short inputs to reduce keystroke load
        final int delayMs = (searchQuery != null && searchQuery.length() >= 3) ? 0 : 50;
        // Clear pending callback so we only execute the latest query
        handler.removeCallbacksAndMessages(null);

        // Capture the query string for the runnable
        final String q = searchQuery;

        // Run the search after the (optional) delay
        handler.postDelayed(() -> doSearch(q), delayMs);
    }
}
