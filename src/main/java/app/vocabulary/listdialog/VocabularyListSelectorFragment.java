/*
 * Shows a dialog for picking a vocabulary list. A dropdown offers the list modes: topic tiers,
 * JLPT, lessons, illustrated situations, personal lists and today's review. The selected mode
 * either fills a recycler view from a database cursor or shows two review buttons with counts.
 * onCreateView opens the DAOs, builds the modes, restores the last mode from shared preferences,
 * wires the recycler view and loads the list, and each dropdown pick saves the mode and reloads. A
 * chosen list id goes back to the target fragment through OnListSelectedListener; today's review
 * uses the negative ids -98 and -99.
 */
package app.vocabulary.listdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.display.DialogWindowUtils;
import app.dictionary.LabeledId;
import app.dictionary.WordList;
import adapters.DropdownAdapter;
import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import app.vocabulary.listadapter.VocabularyListAdapter;
import app.vocabulary.listitem.VocabularyListItem;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;
import com.dorrevio.android.jasensei.modules.situations.container.activities.SituationsContainerActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;

import java.util.ArrayList;
import java.util.List;

import app.database.VocabularyDao;
import app.database.VocabularyListDao;
import app.database.VocabularyTrackingDao;

import decoration.DividerDecoration;

/**
 * Implements ListEditListener so the edit dialog, which gets this fragment as its target in
 * onCreateView, can report renames, merges and deletions; each of these triggers a reload.
 */
public class VocabularyListSelectorFragment extends DialogFragment implements VocabularyListEditDialog.ListEditListener {

    /**
     * Receives the chosen list id; it is cast from getTargetFragment(), so the fragment that shows
     * this dialog must set itself as target and implement the interface, or the cast in
     * onCreateView throws.
     */
    public OnListSelectedListener targetListener;

    /**
     * Supplies the cursors for every list mode except today's review; opened in onCreateView
     * before the first reloadList.
     */
    public VocabularyListDao listRepository;
    public VocabularyListEditDialog editDialog;
    public VocabularyDao lessonRepository;
    /**
     * Used only for today's review counts in reloadList and closed in onDestroy.
     */
    public VocabularyTrackingDao situationRepository;
    /**
     * Works as a read-only dropdown; the chosen mode is identified by the text it displays, which
     * getSelectedEntry maps back to an entry.
     */
    public MaterialAutoCompleteTextView listModeSpinner;

    public DropdownAdapter dropdownAdapter;
    /**
     * Parallel to topicNames: index i of both lists describes the same mode, and each entry's row
     * id is the global mode number 0 to 9 that reloadList switches on.
     */
    public ArrayList topicEntries = new ArrayList<>();
    public ArrayList topicNames = new ArrayList<>();

    /**
     * Owned by this fragment: reloadList closes it before replacing it, and onDestroy closes the
     * last one.
     */
    public Cursor cursor;

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public VocabularyListAdapter adapter;
    public List listItems = new ArrayList<>();
    public LinearLayout reviewListArea;
    public MaterialButton recognitionButton;
    public MaterialButton writingButton;
    public MaterialButton goToQuizButton;
    public MaterialButton goToLearningButton;
    /**
     * Read from the arguments: 0 shows the quiz button and any other value shows the learning
     * button.
     */
    public int contextMode = 0;

    /**
     * Negative ids are reserved for today's review: -98 is recognition and -99 is writing.
     */
    public interface OnListSelectedListener {
        void onListSelected(long listId);
    }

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
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it happens here rather than in onStart.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(R.layout.fragment_vocabulary_list_selector, container, false);

        this.targetListener = (OnListSelectedListener) getTargetFragment();

        listRepository = new VocabularyListDao(getActivity());
        listRepository.open2();
        lessonRepository = new VocabularyDao(getActivity());
        lessonRepository.openDatabase();
        situationRepository = new VocabularyTrackingDao(getActivity());
        situationRepository.open2();

        recyclerView = v.findViewById(R.id.vocabulary_recyclerview);
        listModeSpinner = v.findViewById(R.id.list_mode_spinner);
        reviewListArea = v.findViewById(R.id.review_list_area);
        recognitionButton = v.findViewById(R.id.select_review_button_recognition);
        writingButton = v.findViewById(R.id.select_review_button_writing);
        goToQuizButton = v.findViewById(R.id.select_review_button_go_to_quiz);
        goToLearningButton = v.findViewById(R.id.select_review_button_go_to_learning);
        // The dropdown blinks until the user has picked a mode once; the item click listener
        // stores the flag. clickedMode is read only here, so during one dialog the flag is
        // rewritten on every pick.
        final SharedPreferences selectorPreferences = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
        final int clickedMode = selectorPreferences.getInt("vocabulary_selector_list_mode_clicked", 0);
        if (clickedMode == 0) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_blink);
            listModeSpinner.startAnimation(anim);
        }
        // Without arguments neither navigation button is visible, so only the list and review
        // choices remain.
        if (getArguments() != null) {
            contextMode = getArguments().getInt("args_context_mode", 0);
            if (contextMode == 0) {
                goToQuizButton.setVisibility(View.VISIBLE);
                goToLearningButton.setVisibility(View.GONE);
            } else {
                goToQuizButton.setVisibility(View.GONE);
                goToLearningButton.setVisibility(View.VISIBLE);
            }
        } else {
            goToQuizButton.setVisibility(View.GONE);
            goToLearningButton.setVisibility(View.GONE);
        }

        // Edit personal list dialog
        editDialog = new VocabularyListEditDialog();
        // Request code 15 makes the edit dialog's callbacks come back to this fragment as its
        // ListEditListener.
        editDialog.setTargetFragment(this, 15);

        // Order matters. populateListModes fills the entries and shows the first label, and
        // restoreSelectedMode then replaces that label with the stored mode. setupRecyclerView
        // must create the adapter before reloadList calls updateDataSet, and reloadList reads the
        // mode from the label set just before.
        populateListModes();
        setupSpinner();
        restoreSelectedMode();
        setupRecyclerView();
        reloadList();

        goToQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores mode 9 and list -98 so the selector next opens on today's recognition
                // review. commit writes synchronously, so the values are saved before this
                // activity finishes.
                SharedPreferences.Editor prefsEditor = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs").edit();
                prefsEditor.putInt("vocabulary_selector_list_mode", 9); // go to today's review
                prefsEditor.putLong("learning_selected_list", -98); // auto-select reconnaissance list for review
                prefsEditor.commit();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Clears the static word list on Setup so the quiz starts without words forced
                // from an earlier run.
                Setup.forcedWordIds = new ArrayList<>();
                intent.setClass(getActivity(), Setup.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        goToLearningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stored preferences as the quiz button, but it opens LearningActivity and
                // leaves Setup's static list untouched.
                SharedPreferences.Editor prefsEditor = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs").edit();
                prefsEditor.putInt("vocabulary_selector_list_mode", 9); // go to today's review
                prefsEditor.putLong("learning_selected_list", -98); // auto-select reconnaissance list for review
                prefsEditor.commit();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getActivity(), LearningActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        listModeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this runs the dropdown already shows the picked label, so
                // saveSelectedMode and reloadList both read the new mode.
                saveSelectedMode();
                reloadList();

                if (clickedMode == 0) {
                    SharedPreferences.Editor prefsEditor = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs").edit();
                    prefsEditor.putInt("vocabulary_selector_list_mode_clicked", 1);
                    prefsEditor.apply();
                }

                // show long click info
                int globalMode = (int) getSelectedEntry().getRowId();
                if (globalMode == 5 || globalMode == 6 || globalMode == 7 || globalMode == 4) {
                    SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
                    int hasLongClickJumpShown = preferences.getInt("vocabulary_selector_list_long_click_jump", 0);
                    if (hasLongClickJumpShown == 0) {
                        showLongClickJumpDialog();
                        SharedPreferences.Editor prefsEditor = preferences.edit();
                        prefsEditor.putInt("vocabulary_selector_list_long_click_jump", 1);
                        prefsEditor.apply();
                    }
                }
            }
        });

        recognitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back the recognition sentinel and closes the selector without loading any
                // list.
                targetListener.onListSelected(-(long)98); // today's review, recognition
                dismiss();
            }
        });

        writingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetListener.onListSelected(-(long)99); // today's review, writing
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listRepository != null) {
            listRepository.invalidateCache();
        }
        if (lessonRepository != null) {
            lessonRepository.notifyChanged();
        }
        if (situationRepository != null) {
            situationRepository.closeDatabase();
        }
        // The instanceof test also works as a null check, so onDestroy is harmless when no cursor
        // was ever loaded.
        if (cursor instanceof Cursor) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Sizes the window on every start: full screen unless the resource marks the screen as large,
     * and half the width on large screens.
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

    /**
     * Reloads so a renamed personal list shows its new name and sort position.
     */
    @Override
    public void onRenamed(String newName) {
        reloadList();
    }

    @Override
    public void onMerged(long sourceListId, long targetListId) {
        reloadList();
    }

    @Override
    public void onDeleted(long deletedListId) {
        reloadList();
    }

    /**
     * Informational only; the positive button just closes the alert.
     */
    public final void showLongClickJumpDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.vocabulary_list_long_click_jump);
        builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //Cancel, nothing to do...
            }
        });
        builder.show();
    }

    /**
     * Turns the autocomplete field into a plain dropdown. With no input type and no key listener
     * the user cannot type, a threshold of 0 allows the full list, and a tap opens it.
     */
    public final void setupSpinner() {
        listModeSpinner.setInputType(InputType.TYPE_NULL);
        listModeSpinner.setKeyListener(null);
        listModeSpinner.setCursorVisible(false);
        listModeSpinner.setThreshold(0);
        listModeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listModeSpinner.showDropDown();
            }
        });
    }

    private void setupRecyclerView() {
        // The adapter starts with no data and reloadList fills it. An edit request opens the edit
        // dialog for that row's list id. The isAdded check and the tag lookup keep repeated taps
        // from showing the single reused dialog twice. Returning false leaves the event to other
        // handlers.
        adapter = new VocabularyListAdapter(null, getActivity(), new VocabularyListItem.OnEditRequestListener() {
            @Override
            public boolean onEditRequested(int pos) {
                VocabularyListItem item = (VocabularyListItem) adapter.getItem(pos);
                Bundle bundle = new Bundle();
                bundle.putLong("args_selected_private_list", item.getWordList().getId());

                if (!editDialog.isAdded()) {
                    editDialog.setArguments(bundle);
                    // show only if no dialog with this tag is already shown
                    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("fragment_vocabulary_list_edit_personal_list");
                    if (prev == null) {
                        editDialog.show(getActivity().getSupportFragmentManager(), "fragment_vocabulary_list_edit_personal_list");
                    }
                }

                return false;
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Item changes never change the recycler view's own size, which lets it skip relayout when
        // the data set is replaced.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View child, int position) {
                // The row view's tag decides selectability. It is compared as text, so a tag of
                // Integer 1 or "1" both select the list, and any other tag, including none
                // ("null"), opens the locked dialog. The view id carries the list id.
                if (String.valueOf(child.getTag()).equals(String.valueOf(1))) {
                    targetListener.onListSelected(child.getId());
                    dismiss();
                } else {
                    showLockedDialog();
                }
                return true;
            }
        });

        adapter.addListener(new ItemAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // Long clicks act only in modes 4 to 7, and only on lists in state 1; other states
                // get the locked dialog. Situation modes map to a level string, for example mode 6
                // gives "moyen", and the row's linked id is passed as the situation id.
                int globalMode = (int) getSelectedEntry().getRowId();
                if (globalMode == 5 || globalMode == 6 || globalMode == 7 || globalMode == 4) {
                    VocabularyListItem item = (VocabularyListItem) adapter.getItem(position);
                    if (item.getWordList().getState() == 1) {
                        if (globalMode == 5 || globalMode == 6 || globalMode == 7) {
                            String situationLevel = "facile";
                            switch (globalMode) {
                                case 5:
                                    situationLevel = "facile";
                                    break;
                                case 6:
                                    situationLevel = "moyen";
                                    break;
                                case 7:
                                    situationLevel = "difficile";
                                    break;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("situation_level", situationLevel);
                            bundle.putLong("situation_id", item.getLinkedId().longValue());
                            Intent i = new Intent();
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setClass(getActivity(), SituationsContainerActivity.class);
                            i.putExtras(bundle);
                            startActivity(i);
                        } else if (globalMode == 4) {
                            // Stores the lesson position as "<linkedId>|0", for example "12|0" for
                            // linked id 12, so that LessonsMainActivity can open at that lesson.
                            SharedPreferences.Editor prefsEditor = AppPreferences.getPreferences(getActivity(), "lessons_module_prefs").edit();
                            prefsEditor.putString("last_page_postision", String.valueOf(item.getLinkedId().longValue()) + "|0");
                            prefsEditor.apply();

                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(getActivity(), LessonsMainActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        showLockedDialog();
                    }

                    // Runs after either branch, including the locked case.
                    // dismissAllowingStateLoss avoids an exception if the state was already saved
                    // while the activity launch was in progress.
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Offers the module installer for lists that cannot be opened. The activity check covers
     * presses made after the fragment has detached, which can happen after the long-click path has
     * already dismissed the fragment.
     */
    private void showLockedDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.vocabulary_list_locked_install);
        builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(R.string.install_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getActivity(), ModuleManagerInstallActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Maps the stored mode number back to a dropdown position. A stored mode that is not currently
     * offered falls back to position 0; for example, mode 1 stored while the medium module is no
     * longer installed selects the first entry.
     */
    private void restoreSelectedMode() {
        SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
        int selectedGlobalMode = preferences.getInt("vocabulary_selector_list_mode", 0);
        int spinnerPosition = 0;
        for (int i = 0; i < topicEntries.size(); i++) {
            LabeledId entry = (LabeledId) topicEntries.get(i);
            if ((int) entry.getRowId() == selectedGlobalMode) {
                spinnerPosition = i;
                break;
            }
        }

        if (!topicNames.isEmpty()) {
            listModeSpinner.setText((CharSequence) topicNames.get(spinnerPosition), false);
        }
    }

    /**
     * Saves the mode number rather than the position, because positions shift when optional
     * modules appear or disappear.
     */
    private void saveSelectedMode() {
        SharedPreferences.Editor prefsEditor = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs").edit();
        prefsEditor.putInt("vocabulary_selector_list_mode", (int) getSelectedEntry().getRowId());
        prefsEditor.apply();
    }

    /**
     * Modes 0 and 4 to 9 are always present, while 1, 2 and 3 depend on stored module flags, so
     * the list has 7 to 10 entries. With only the medium module installed the entries are 0, 1 and
     * 4 to 9, and mode 0 takes the "easy" label. It rebuilds both parallel lists from scratch, so
     * it can be called again.
     */
    public final void populateListModes() {
        SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
        final int currentModuleJlptAccess = preferences.getInt("module_jlpt_access", 0);
        final int currentModuleMediumInstalled = preferences.getInt("module_medium_installed", 0);
        final int currentModuleHardInstalled = preferences.getInt("module_hard_installed", 0);

        topicEntries.clear();
        topicNames.clear();

        String generalTopicsLabelName = getString(R.string.topic_lists);
        if (currentModuleMediumInstalled == 1 || currentModuleHardInstalled == 1) {
            generalTopicsLabelName = getString(R.string.topic_lists_easy);
        }

        topicEntries.add(new LabeledId(0L, generalTopicsLabelName));
        if (currentModuleMediumInstalled == 1) {
            topicEntries.add(new LabeledId(1L, getString(R.string.topic_lists_medium)));
        }
        if (currentModuleHardInstalled == 1) {
            topicEntries.add(new LabeledId(2L, getString(R.string.topic_lists_hard)));
        }
        if (currentModuleJlptAccess == 1) {
            topicEntries.add(new LabeledId(3L, "JLPT"));
        }
        topicEntries.add(new LabeledId(4L, getString(R.string.lessons_lists)));
        topicEntries.add(new LabeledId(5L, getString(R.string.situations_illustrated_easy_list_title)));
        topicEntries.add(new LabeledId(6L, getString(R.string.situations_illustrated_medium_list_title)));
        topicEntries.add(new LabeledId(7L, getString(R.string.situations_illustrated_hard_list_title)));
        topicEntries.add(new LabeledId(8L, getString(R.string.my_personal_lists)));
        topicEntries.add(new LabeledId(9L, getString(R.string.todays_review)));

        for (Object entry : topicEntries) {
            LabeledId labeledId = (LabeledId) entry;
            topicNames.add(labeledId.getLabel());
        }

        // Attaches the adapter and shows the first label as a default, which restoreSelectedMode
        // may then replace.
        dropdownAdapter = new DropdownAdapter(requireContext(), R.layout.ja_dropdown_item, topicNames);
        listModeSpinner.setAdapter(dropdownAdapter);
        if (!topicNames.isEmpty()) {
            listModeSpinner.setText((CharSequence) topicNames.get(0), false);
        }
    }

    /**
     * Resolves the mode from the displayed text by looking it up in topicNames. If two labels were
     * equal the first would win. Unknown text falls back to the first entry, an index past the end
     * is clamped to the last entry, and an empty mode list yields a stand-alone mode 0 entry.
     */
    public final LabeledId getSelectedEntry() {
        if (topicEntries == null || topicEntries.isEmpty()) {
            return new LabeledId(0L, getString(R.string.topic_lists));
        }

        String selectedLabel = listModeSpinner.getText() == null
                ? ""
                : String.valueOf(listModeSpinner.getText());
        int selectedPosition = topicNames.indexOf(selectedLabel);
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }
        if (selectedPosition >= topicEntries.size()) {
            selectedPosition = topicEntries.size() - 1;
        }
        return (LabeledId) topicEntries.get(selectedPosition);
    }

    /**
     * Closes and drops the previous cursor before querying, so only one list cursor is open at a
     * time. The sort column follows the app language: "fr" sorts by nom_fr and every other
     * language by nom_en.
     */
    public void reloadList() {
        if (cursor instanceof Cursor) {
            cursor.close();
        }
        cursor = null;
        int globalMode = (int) getSelectedEntry().getRowId();
        String languageCode = AppPreferences.getLanguage(getActivity());
        String name = "nom_en";
        if (languageCode.equals("fr")) {
            name = "nom_fr";
        }
        switch (globalMode) {
            case 0:
                // Topic lists show states 1, 2 and 5, sorted by state and then by localized name;
                // the situation modes below exclude state 2, and the JLPT and lesson modes sort by
                // their stored order instead.
                cursor = listRepository.queryFiltered("groupe = 'thematique' AND categorie = 'general' AND visible = 1 AND etat IN (1,2,5)", "etat ASC, " + name + " ASC");
                break;
            case 1:
                cursor = listRepository.queryFiltered("groupe = 'thematique_moyen' AND categorie = 'general' AND visible = 1 AND etat IN (1,2,5)", "etat ASC, " + name + " ASC");
                break;
            case 2:
                cursor = listRepository.queryFiltered("groupe = 'thematique_difficile' AND categorie = 'general' AND visible = 1 AND etat IN (1,2,5)", "etat ASC, " + name + " ASC");
                break;
            case 3:
                cursor = listRepository.queryFiltered("groupe = 'jlpt' AND categorie = 'general' AND visible = 1 AND etat IN (1,2,5)", "ordre ASC");
                break;
            case 4:
                cursor = listRepository.queryFiltered("groupe = 'lecons' AND categorie = 'general' AND visible = 1 AND etat IN (1,2,5)", "ordre ASC");
                break;
            case 5:
                cursor = listRepository.queryFiltered("groupe = 'situations_illustrees_facile' AND categorie = 'general' AND visible = 1 AND etat IN (1,5)", "etat ASC, " + name + " ASC");
                break;
            case 6:
                cursor = listRepository.queryFiltered("groupe = 'situations_illustrees_moyen' AND categorie = 'general' AND visible = 1 AND etat IN (1,5)", "etat ASC, " + name + " ASC");
                break;
            case 7:
                cursor = listRepository.queryFiltered("groupe = 'situations_illustrees_difficile' AND categorie = 'general' AND visible = 1 AND etat IN (1,5)", "etat ASC, " + name + " ASC");
                break;
            case 8:
                cursor = listRepository.queryFiltered("categorie = 'private' AND visible = 1 AND etat IN (1,2,5)", "etat ASC, " + name + " ASC");
                break;
            case 9:
                cursor = null;
                break;
        }
        // Today's review swaps the recycler view for the two buttons. The adapter is not updated,
        // so the hidden list keeps its previous items. The argument 0 counts recognition reviews
        // and 1 counts writing reviews. Both cursors are closed in the finally block, even if
        // fetching the second one throws.
        if (globalMode == 9) { // show counts of today's recognition and writing reviews
            reviewListArea.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Cursor c1 = null;
            Cursor c2 = null;
            try {
                c1 = situationRepository.fetchElementsToReviewToday2(0);
                int countC1 = c1 != null ? c1.getCount() : 0;
                recognitionButton.setText(getString(R.string.recognition) + " (" + countC1 + ")");
                c2 = situationRepository.fetchElementsToReviewToday2(1);
                int countC2 = c2 != null ? c2.getCount() : 0;
                writingButton.setText(getString(R.string.writing) + " (" + countC2 + ")");
            } finally {
                if (c1 != null) {
                    c1.close();
                }
                if (c2 != null) {
                    c2.close();
                }
            }
        } else {
            reviewListArea.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            listItems = new ArrayList<>();
            // Rewinding to -1 makes the loop start at the first row whatever position the cursor
            // was left at. Each row becomes a WordList keyed by its id as text.
            if (cursor instanceof Cursor && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    WordList wordList = new WordList(cursor);
                    VocabularyListItem listItem = new VocabularyListItem(String.valueOf(wordList.getId()), wordList);
                    listItems.add(listItem);
                }
            }
            // Replaces the adapter's data with the freshly built list, which may be empty when the
            // query returned no rows.
            adapter.updateDataSet(listItems);
        }
    }
}
