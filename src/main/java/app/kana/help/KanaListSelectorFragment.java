/*
 * Shows a dialog for choosing a kana list in one of three modes: general lists, personal lists, or
 * today's scheduled review. onCreateView opens three database handles, reads the context mode from
 * the arguments, builds the mode dropdown, restores the last mode from "kana_module_prefs", and
 * calls reloadList. reloadList either queries lists into the RecyclerView (modes 0 and 1) or shows
 * review counts on two buttons (mode 2). A choice goes to the target fragment through
 * ListSelectionListener.onListSelected, and the dialog is then dismissed. Edits in the
 * personal-list dialog come back through the ListEditListener methods, each of which reloads the
 * list.
 */
package app.kana.help;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.kana.KanaEntry;
import app.kana.KeyLabelPair;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.common.ItemAdapter;
import app.database.KanaDao;
import app.database.KanaListDao;
import app.database.KanaTrackingDb;
import app.display.DialogWindowUtils;
import decoration.DividerDecoration;
import adapters.DropdownAdapter;
import app.prefs.AppPreferences;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kana.learning.activities.LearningSelmeRenActivity;
import com.dorrevio.android.jasensei.modules.kana.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;

import java.util.ArrayList;
import java.util.List;

import kana.KanaModuleAdapter;
import kanalist.KanaListItem;

/**
 * Fragment used as a dialog to select which kana list is used (when launching quiz for example).
 *
 */
public class KanaListSelectorFragment extends DialogFragment implements ListEditDialog.ListEditListener {

    /**
     * The three handles are opened in onCreateView and released in onDestroy, so they exist only
     * between those two callbacks.
     */
    private KanaListDao kanaDb;
    private KanaDao kanjiDb;
    private KanaTrackingDb reviewDb;

    /**
     * Holds the list query for modes 0 and 1, and is closed and set to null before each new query
     * and in onDestroy.
     */
    private Cursor cursor;

    /**
     * Set from the target fragment in onCreateView, and it receives every selection.
     */
    private ListSelectionListener listener;
    // main list
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private KanaModuleAdapter adapter;
    /**
     * Replaced by a new list on each reload that has a cursor.
     */
    private List items = new ArrayList<>();
    // list mode selector
    private int contextMode = 0; // 0: goes to quiz when going to next screen -- 1: takes user back to learning
    /**
     * These values are the same as the dropdown keys and the cases of the switch in reloadList.
     */
    private int listMode = 0; // 0: general list // 1: personal lists // 2: scheduled review setup
    private MaterialAutoCompleteTextView listModeSpinner;
    /**
     * Holds KeyLabelPair entries keyed 0, 1 and 2, in the same order the dropdown shows them.
     */
    private ArrayList dropdownItems = new ArrayList<>();
    private DropdownAdapter dropdownAdapter;
    /* Review setup */
    private ViewGroup reviewListArea;
    private MaterialButton recognitionButton;
    private MaterialButton writingButton;
    private MaterialButton quizButton;
    private MaterialButton learningButton;
    // Selector dialog for editing a personal list
    private ListEditDialog selectorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        View mainView = inflater.inflate(R.layout.fragment_kana_list_selector, container, false);

        // The target fragment must implement ListSelectionListener, or this cast throws
        // ClassCastException.
        listener = (ListSelectionListener) getTargetFragment();

        kanaDb = new KanaListDao(getActivity());
        // Opened before reloadList runs below, since reloadList queries kanaDb and reviewDb.
        kanaDb.open2();
        kanjiDb = new KanaDao(getActivity());
        kanjiDb.open();
        reviewDb = new KanaTrackingDb(getActivity());
        reviewDb.open3();

        recyclerView = mainView.findViewById(R.id.kana_recyclerview);
        listModeSpinner = mainView.findViewById(R.id.list_mode_spinner);

        reviewListArea = mainView.findViewById(R.id.review_list_area);
        recognitionButton = mainView.findViewById(R.id.select_review_button_recognition);
        writingButton = mainView.findViewById(R.id.select_review_button_writing);
        quizButton = mainView.findViewById(R.id.select_review_button_go_to_quiz);
        learningButton = mainView.findViewById(R.id.select_review_button_go_to_learning);

        // A stored value of 0 means the user has never picked a mode, so the spinner blinks as a
        // hint. The item click handler later stores 1, which stops the blink on later openings.
        int listModeClicked = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").getInt("kana_selector_list_mode_clicked", 0);

        if (listModeClicked == 0) {
            Animation blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_blink);
            listModeSpinner.startAnimation(blinkAnimation);
        }

        // context mode (default contextMode value is 0, and if arguments are passed, contextMode is set according to them)
        if (getArguments() != null) {
            // With arguments, context mode 0 shows only the quiz button and any other value shows
            // only the learning button. Without arguments, neither button is shown.
            contextMode = getArguments().getInt("args_context_mode", 0);

            if (contextMode == 0) {
                // this mode is used when picking list manually
                quizButton.setVisibility(View.VISIBLE);
                learningButton.setVisibility(View.GONE);
            } else {
                // this mode is used when picking list from learning list
                quizButton.setVisibility(View.GONE);
                learningButton.setVisibility(View.VISIBLE);
            }
        } else {
            quizButton.setVisibility(View.GONE);
            learningButton.setVisibility(View.GONE);
        }

        // private list editor
        selectorDialog = new ListEditDialog();
        // Making this fragment the target lets ListEditDialog call back renameList, mergeLists or
        // deleteList here, and 15 is the request code.
        selectorDialog.setTargetFragment(KanaListSelectorFragment.this, 15);

        // list switch
        loadDropdownItems();

        // fill recyclerview with content
        readListModePref();
        // The order matters here. loadDropdownItems must come before readListModePref, because
        // selectDropdownItem returns early while dropdownAdapter is null. setupRecyclerView must
        // come before reloadList, which pushes rows into the adapter.
        setupRecyclerView();
        reloadList();

        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").edit();
                // Stores mode 2 and list -98, the same id the recognition button reports, so the
                // selector reopens in review mode. commit writes synchronously, so the values are
                // saved before the next activity starts.
                editor.putInt("kana_selector_list_mode", 2); // scheduled review mode
                editor.putLong("selected_learning_list", -98L); // review recognition list
                editor.commit();

                Intent i = new Intent();
                // The new activity starts with NEW_TASK and CLEAR_TOP, and the host activity then
                // finishes, so the dialog's screen does not stay on the back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(getActivity(), Setup.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        // Saves the same preferences as the quiz button, but opens the learning activity instead.
        learningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").edit();
                editor.putInt("kana_selector_list_mode", 2); // scheduled review mode
                editor.putLong("selected_learning_list", -98L); // review recognition list
                editor.commit();

                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(getActivity(), LearningSelmeRenActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        listModeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field opens the full dropdown directly, without needing any typed
                // text.
                getListModeSpinner().showDropDown();
            }
        });

        listModeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // when a list type is selected
                KeyLabelPair selectedItem = null;

                if (getDropdownAdapter() != null) {
                    // The pair's key is cast to int for setListMode. A missing adapter or item
                    // falls back to mode 0, the general list.
                    selectedItem = (KeyLabelPair) getDropdownAdapter().getItem(position);
                }

                if (selectedItem != null) {
                    setListMode((int) selectedItem.getKey());
                } else {
                    setListMode(0);
                }

                // The mode is saved before the reload, so the dialog reopens in the mode just
                // chosen.
                saveListMode();

                reloadList();

                // listModeClicked was read when the view was created. While it is 0, each pick in
                // this dialog stores 1.
                if (listModeClicked == 0) {
                    SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").edit();
                    editor.putInt("kana_selector_list_mode_clicked", 1);
                    editor.commit();
                }
            }
        });

        recognitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -98 and -99 are the ids reported for the recognition and writing review lists,
                // not database record ids.
                listener.onListSelected(-98L);
                KanaListSelectorFragment.this.dismiss();
            }
        });

        writingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onListSelected(-99L);
                KanaListSelectorFragment.this.dismiss();
            }
        });

        return mainView;
    }

    private void loadDropdownItems() {
        dropdownItems = new ArrayList<>();
        dropdownItems.add(new KeyLabelPair(0L, getString(R.string.general)));
        dropdownItems.add(new KeyLabelPair(1L, getString(R.string.my_personal_lists)));
        dropdownItems.add(new KeyLabelPair(2L, getString(R.string.todays_review)));

        dropdownAdapter = new DropdownAdapter(getActivity(), R.layout.ja_dropdown_item, dropdownItems);
        listModeSpinner.setAdapter(dropdownAdapter);
    }

    private void setupRecyclerView() {
        // The edit action opens ListEditDialog for the tapped personal list and passes its record
        // id. The isAdded check and the tag lookup stop a quick double tap from showing the dialog
        // twice. The callback always returns false.
        KanaListItem.EditCallback filter_legacy = new KanaListItem.EditCallback() {
            @Override
            public boolean test(int index) {
                KanaListItem item = (KanaListItem) getAdapter().getItem(index);
                Bundle args;
                args = new Bundle();
                args.putLong("args_selected_private_list", item.getKanaList().getRecordId());

                if (!getSelectorDialog().isAdded()) {
                    getSelectorDialog().setArguments(args);
                    FragmentManager fragMgr = getActivity().getSupportFragmentManager();
                    if (fragMgr.findFragmentByTag("fragment_kana_list_edit_personal_list") == null) {
                        getSelectorDialog().show(getActivity().getSupportFragmentManager(), "fragment_kana_list_edit_personal_list");
                    }
                }

                return false;
            }
        };
        // Created with no data; reloadList fills it later.
        adapter = new KanaModuleAdapter(null, getActivity(), filter_legacy);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true); // improves perf when layout size is not affected by the adapter content
        recyclerView.addItemDecoration(new DividerDecoration(getActivity())); // adds divider between items of the list

        recyclerView.setAdapter(adapter);

        // set onclicklistener on recyclerview's adapter
        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // get list status
                String category = String.valueOf(view.getTag());

                // a view tag of 1 means the list is available
                if (category.equals(String.valueOf(1))) {
                    // if list is available, select it
                    listener.onListSelected(view.getId());
                    KanaListSelectorFragment.this.dismiss();
                } else {
                    onLockedItemTapped();
                }

                return true;
            }
        });
    }

    private void onLockedItemTapped() {
        // shows dialog asking to install module
        showInstallDialog();
    }

    private void showInstallDialog() {
        // asks the user to install the module
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());

        dialogBuilder.setTitle(R.string.information);
        dialogBuilder.setMessage(R.string.kanji_list_locked_install);
        dialogBuilder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Nothing to do, dialog is dismissed
            }
        });
        // The install button opens the module install screen with module id 4 and finishes the
        // host activity.
        dialogBuilder.setPositiveButton(R.string.install_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getActivity(), ModuleManagerInstallActivity.class);
                intent.putExtra("ARGS_SELECTED_MODULE_ID", 4);
                startActivity(intent);
                getActivity().finish();
            }
        });
        dialogBuilder.show();
    }

    private void readListModePref() {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
        // Falls back to 0, the general list, when nothing has been stored yet.
        listMode = prefs.getInt("kana_selector_list_mode", 0);
        selectDropdownItem(listMode);
    }

    private void writeListModePref() {
        SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "kana_module_prefs").edit();
        editor.putInt("kana_selector_list_mode", listMode);
        editor.commit();
    }

    public void reloadList() {
        // fill recyclerview with content according to the list mode

        // close cursor if necessary
        if (cursor instanceof Cursor) {
            cursor.close();
            cursor = null;
        }

        int filtered_list = listMode;

        String langToUse = "nom_en";

        // additional filtering for students
        String selection;
        String order;

        // Only the personal-list ordering uses this name column: nom_fr when the language is "fr",
        // nom_en otherwise.
        if (AppPreferences.getLanguage(getActivity()).equals("fr")) {
            // french lang selected
            langToUse = "nom_fr";
        }

        switch (filtered_list) {
            case 0:
                // general list
                selection = "categorie = 'general'";
                selection += " AND visible = 1";
                // For general list, only get lists available (1), locked (2) or completed (5).
                selection += " AND etat IN (1,2,5)";
                // Rows are sorted by state first and then by ordre, so available lists (1) come
                // before locked (2) and completed (5).
                order = "etat ASC, ordre ASC"; // Matters for general list.
                cursor = kanaDb.queryWithOrder(selection, order);
                break;
            case 1:
                // personal lists
                selection = "categorie = 'private'";
                selection += " AND visible = 1";
                // For personal lists, only get lists available (1) or locked (2).
                selection += " AND etat IN (1,2)";
                order = "etat ASC, " + langToUse + " ASC"; // Doesn't really matter because only locked or available lists are displayed.
                cursor = kanaDb.queryWithOrder(selection, order);
                break;
            case 2:
                // scheduled review
                cursor = null;
                break;

        }

        if (filtered_list == 2) {
            // scheduled review
            reviewListArea.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            Cursor kcursor = null;
            Cursor ccursor = null;
            try {
                // Calls with argument 0 and argument 1 give the recognition and writing counts
                // shown on the two buttons. A null cursor counts as 0, and the finally block
                // closes both cursors once they are counted.
                kcursor = reviewDb.fetchElementsToReviewToday2(0);
                int kcount = (kcursor != null) ? kcursor.getCount() : 0;

                recognitionButton.setText(getString(R.string.recognition) + " (" + kcount + ")");

                ccursor = reviewDb.fetchElementsToReviewToday2(1);
                int ccount = (ccursor != null) ? ccursor.getCount() : 0;

                writingButton.setText(getString(R.string.writing) + " (" + ccount + ")");
            } finally {
                if (kcursor != null) {
                    kcursor.close();
                }
                if (ccursor != null) {
                    ccursor.close();
                }
            }
        } else {
            reviewListArea.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // For general list and personal lists, create the content of the list.
            if (cursor instanceof Cursor) {
                // The rows are rebuilt only when a cursor exists.
                if (cursor.getCount() > 0) {
                    items = new ArrayList<>();
                    // position cursor at -1 to loop through it
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        KanaEntry kanaItem = new KanaEntry(cursor);
                        // Each row becomes a KanaEntry wrapped in a KanaListItem keyed by its
                        // record id as a string.
                        KanaListItem kItem = new KanaListItem(String.valueOf(kanaItem.getRecordId()), kanaItem);
                        items.add(kItem);
                    }

                    adapter.updateDataSet(items);
                } else {
                    // An empty result gives the adapter an empty list, so no rows are shown.
                    items = new ArrayList<>();
                    adapter.updateDataSet(items);
                }
            }
        }

    }

    /**
     * Finds the dropdown item whose key equals id and shows its label. An unknown id, such as a
     * stored 7, falls back to index 0, the general list. Passing false to setText shows the label
     * without filtering the dropdown.
     */
    private void selectDropdownItem(int id) {
        if (dropdownAdapter == null) return;
        if (dropdownItems == null || dropdownItems.isEmpty()) return;

        int index = 0;
        for (int i = 0; i < dropdownItems.size(); i++) {
            KeyLabelPair menuItem = (KeyLabelPair) dropdownItems.get(i);
            if ((int) menuItem.getKey() == id) {
                index = i;
                break;
            }
        }

        // select item from adapter
        KeyLabelPair selectedItem = (KeyLabelPair) dropdownAdapter.getItem(index);

        if (selectedItem != null) {
            listModeSpinner.setText(selectedItem.toString(), false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the database handles opened in onCreateView, then closes any open list cursor.
        kanaDb.invalidateCache();
        kanjiDb.resetHelper();
        reviewDb.closeAdapter();

        if (cursor instanceof Cursor) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * A rename changes a name shown in the personal lists, so the list is reloaded.
     */
    @Override
    public void renameList(String name) {
        // personal list edited the list name, update list.
        reloadList();
    }

    /**
     * A merge changes which lists exist, so the list is reloaded.
     */
    @Override
    public void mergeLists(long recordId1, long recordId2) {
        // personal list merged 2 lists, update list.
        reloadList();
    }

    /**
     * A deleted list must no longer be shown, so the list is reloaded.
     */
    @Override
    public void deleteList(long recordId) {
        // Personal list deleted a list, update list.
        reloadList();
    }

    /**
     * Interface of the object implementing this fragment type.
     */
    public interface ListSelectionListener {
        /**
         * Receives a list record id, or -98 or -99 for the review lists.
         */
        void onListSelected(long listId);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sizing is skipped when the fragment is no longer attached to an activity.
        if (getActivity() == null) return;

        // size of dialog
        if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
            // For phones in portrait mode, floating dialogs might not be practical, so set it to full screen
            DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
        } else {
            // For tablets, make it always 50% of screen width.
            DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
        }
    }

    public MaterialAutoCompleteTextView getListModeSpinner() {
        return listModeSpinner;
    }

    public DropdownAdapter getDropdownAdapter() {
        return dropdownAdapter;
    }


    /**
     * Only the field changes, and the value set is returned. saveListMode writes it, and
     * reloadList applies it.
     */
    public int setListMode(int listMode) {
        this.listMode = listMode;
        return listMode;
    }

    /**
     * Persists the current listMode under kana_selector_list_mode.
     */
    public void saveListMode() {
        writeListModePref();
    }

    public KanaModuleAdapter getAdapter() {
        return adapter;
    }

    public ListEditDialog getSelectorDialog() {
        return selectorDialog;
    }
}
