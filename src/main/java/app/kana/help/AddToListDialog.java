/*
 * Adds kana to a private list: either one kana looked up by its text, or a set of kana ids, goes
 * into a list picked from a dropdown or into a new list created by name. onCreateView reads the
 * arguments to choose "single" or "multiple" mode, opens both DAOs, fills the dropdown through
 * loadPrivateLists and wires the buttons; onDestroy releases the DAOs and closes the cursors.
 * listIds and selectedIndex are shared by the dropdown listener, findSelectedListId and the
 * preference save/restore pair, so positions in listIds must stay aligned with the dropdown
 * titles. Users without premium see an upgrade area in place of the controls.
 */
package app.kana.help;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.kana.KanaEntry;
import app.kana.KanaEntry2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.database.KanaDao;
import app.database.KanaListDao;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import adapters.DropdownAdapter;

public class AddToListDialog extends DialogFragment {
    /**
     * spareCursor holds the lookup of the selected kana; listCursor is reused by several list
     * queries, and whichever cursor it last held is closed in onDestroy.
     */
    private Cursor spareCursor, listCursor;
    private KanaListDao listDatabase;
    private KanaDao kanaDatabase;
    private KanaEntry2 selectedKana;
    /**
     * Stays "single" when neither argument yields a selection; selectedKana is then null, so
     * creating a list reports failure and adding does nothing.
     */
    private String selectionMode = "single";
    /**
     * Filled from the integer array argument and read only in "multiple" mode.
     */
    private ArrayList selectedKanaIds;
    private LinearLayout selectListArea;
    private LinearLayout createListArea;
    private LinearLayout createListForm;
    private TextInputLayout privateListLayout;
    private MaterialAutoCompleteTextView privateListSpinner;
    private MaterialButton createPrivateListButton, createListButton, addInListButton;
    private TextInputEditText newListNameEdit;
    private TextView selectedElementText;
    private LinearLayout controlArea;
    private LinearLayout premiumArea;
    private MaterialButton premiumButton;
    /**
     * Row ids (Long) of the active private lists, in the same order as the dropdown titles, so a
     * dropdown position is also an index here.
     */
    private final ArrayList listIds = new ArrayList();
    /**
     * Set by dropdown clicks and by restoreSelectedIndex, and kept in range by findSelectedListId
     * when it is read.
     */
    private int selectedIndex = 0;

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
        // The window feature has to be requested before the dialog's content view is set, which is
        // why it is done here rather than after inflation.
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // Dialog without a title bar
            this.getDialog().getWindow().requestFeature(1);
        }

        View view = inflater.inflate(R.layout.fragment_kana_listmanager_popup_manager, container, false);
        this.selectListArea = (LinearLayout) view.findViewById(R.id.select_list_area);
        this.createListArea = (LinearLayout) view.findViewById(R.id.create_new_list_area);
        this.createListForm = (LinearLayout) view.findViewById(R.id.create_new_list_form);
        this.privateListLayout = (TextInputLayout) view.findViewById(R.id.spinner_private_lists_layout);
        this.privateListSpinner = (MaterialAutoCompleteTextView) view.findViewById(R.id.spinner_private_lists);
        this.createPrivateListButton = (MaterialButton) view.findViewById(R.id.button_create_private_list);
        this.newListNameEdit = (TextInputEditText) view.findViewById(R.id.list_name);
        this.createListButton = (MaterialButton) view.findViewById(R.id.create_list_button);
        this.addInListButton = (MaterialButton) view.findViewById(R.id.add_in_list_button);
        this.selectedElementText = (TextView) view.findViewById(R.id.selected_element);
        this.controlArea = (LinearLayout) view.findViewById(R.id.control_area);
        this.premiumArea = (LinearLayout) view.findViewById(R.id.become_premium);
        this.premiumButton = (MaterialButton) view.findViewById(R.id.become_premium_button);
        // Both DAOs are opened here and released in onDestroy; every button handler below relies
        // on them being open.
        this.listDatabase = new KanaListDao(this.getActivity());
        this.listDatabase.open2();
        this.kanaDatabase = new KanaDao(this.getActivity());
        this.kanaDatabase.open();
        // The kana string argument is checked first, so when both arguments are present the id
        // array is ignored.
        if (this.getArguments() != null && this.getArguments().getString("args_selected_kana_string") != null) {
            String selectedKanaString = this.getArguments().getString("args_selected_kana_string");
            if (selectedKanaString.length() > 0) {
                this.spareCursor = this.kanaDatabase.getKanaByKana(selectedKanaString);
                // Only an exact single match selects a kana; zero or several matches leave
                // selectedKana null and the label empty.
                if (this.spareCursor.getCount() == 1) {
                    this.selectedKana = new KanaEntry2(this.spareCursor);
                    this.selectedElementText.setText(this.selectedKana.getKana());
                    this.selectionMode = "single";
                }
            }
        } else if (this.getArguments() != null && this.getArguments().getIntegerArrayList("args_selected_kanas_integerarray") != null) {
            this.selectedKanaIds = this.getArguments().getIntegerArrayList("args_selected_kanas_integerarray");
            // An empty array leaves the mode at "single" with no kana selected.
            if (this.selectedKanaIds != null && this.selectedKanaIds.size() > 0) {
                this.selectedElementText.setText(this.selectedKanaIds.size() + " " + this.getString(R.string.items));
                this.selectionMode = "multiple";
            }
        }

        // Lists are loaded even without premium; only their controls are hidden.
        this.updatePremiumVisibility();
        this.loadPrivateLists();
        // Besides opening the purchase screen, the handler finishes the hosting activity, which
        // also takes this dialog away.
        this.premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddToListDialog.this.getActivity(), BuyGooglePlay2025.class);
                AddToListDialog.this.startActivity(intent);
                AddToListDialog.this.getActivity().finish();
            }
        });
        this.createPrivateListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToListDialog.this.createListArea.setVisibility(View.GONE);
                AddToListDialog.this.createListForm.setVisibility(View.VISIBLE);
            }
        });
        this.createListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = String.valueOf(AddToListDialog.this.newListNameEdit.getText());
                // Names shorter than three characters are rejected, e.g. "ab" (length 2) shows the
                // toast and nothing is written.
                if (newName.length() < 3) {
                    Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.name_too_short), Toast.LENGTH_LONG).show();
                } else {
                    // The previous list cursor is closed before the field is replaced, so it is
                    // not left open.
                    if (AddToListDialog.this.listCursor != null) {
                        AddToListDialog.this.listCursor.close();
                    }
                    // A name already used by a private list for the current language blocks
                    // creation.
                    AddToListDialog.this.listCursor = AddToListDialog.this.listDatabase.findPrivateByName(AppPreferences.getLanguage(AddToListDialog.this.getActivity()), newName, true);
                    if (AddToListDialog.this.listCursor.getCount() > 0) {
                        Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.this_name_is_already_used), Toast.LENGTH_LONG).show();
                    } else {
                        if (AddToListDialog.this.selectionMode.equals("single")) {
                            // In single mode the new list starts with the kana's row id as a
                            // string; a null selectedKana is mapped to -1 so it takes the same
                            // failure path as a failed insert.
                            long newListId = AddToListDialog.this.selectedKana == null ? -1L : AddToListDialog.this.listDatabase.insertPrivateList(newName, newName, String.valueOf(AddToListDialog.this.selectedKana.getRowId()), AddToListDialog.this.getActivity());
                            if (newListId < 0L) {
                                Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.list_created_and_kanji_added), Toast.LENGTH_LONG).show();
                                AddToListDialog.this.dismiss();
                            }
                        }

                        // Multiple mode passes the whole id list in one insert; in both modes the
                        // dialog is dismissed only when the returned id is not negative.
                        if (AddToListDialog.this.selectionMode.equals("multiple")) {
                            long newListId = AddToListDialog.this.listDatabase.insertPrivateListWithIds(newName, newName, AddToListDialog.this.selectedKanaIds, AddToListDialog.this.getActivity());
                            if (newListId < 0L) {
                                Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.list_created_and_kanji_added), Toast.LENGTH_LONG).show();
                                AddToListDialog.this.dismiss();
                            }
                        }
                    }
                }
            }
        });
        this.addInListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yields 0 when there are no lists, which the check below turns into the error
                // toast.
                long listId = AddToListDialog.this.findSelectedListId();
                // The index is saved before validation, so even a failed attempt remembers the
                // user's choice for next time.
                AddToListDialog.this.saveSelectedIndexToPrefs();
                if (listId < 1L) {
                    Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.error_use_another_list), Toast.LENGTH_LONG).show();
                } else {
                    AddToListDialog.this.listCursor = AddToListDialog.this.listDatabase.findById(listId, AddToListDialog.this.listCursor);
                    // Anything other than exactly one row for the id is treated as an unusable
                    // list.
                    if (AddToListDialog.this.listCursor.getCount() != 1) {
                        Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.error_use_another_list), Toast.LENGTH_LONG).show();
                    } else {
                        KanaEntry list = new KanaEntry(AddToListDialog.this.listCursor);
                        ArrayList allEntries = list.getElementList();
                        // The loop ends either by exhausting the element strings, which adds the
                        // kana and returns, or by finding a match, which falls through to the
                        // "already in list" toast. Example: elements ["12","40"] with kana row 40
                        // stop at the second entry and warn; with row 7 the iterator runs out and
                        // 7 is added.
                        if (AddToListDialog.this.selectionMode.equals("single") && AddToListDialog.this.selectedKana != null) {
                            Iterator entryIterator = allEntries.iterator();

                            String s;
                            do {
                                if (!entryIterator.hasNext()) {
                                    list.addEntry(String.valueOf(AddToListDialog.this.selectedKana.getRowId()), AddToListDialog.this.listDatabase);
                                    Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.element_added_to_the_list, AddToListDialog.this.selectedKana.getKana()), Toast.LENGTH_LONG).show();
                                    AddToListDialog.this.dismiss();
                                    return;
                                }

                                s = (String) entryIterator.next();
                            } while (!s.equals(String.valueOf(AddToListDialog.this.selectedKana.getRowId())));

                            Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.kanji_already_in_this_list), Toast.LENGTH_LONG).show();
                        } else if (AddToListDialog.this.selectionMode.equals("multiple")) {
                            // Multiple mode hands every selected id to addEntries in one call and
                            // then dismisses.
                            list.addEntries(AddToListDialog.this.selectedKanaIds, AddToListDialog.this.listDatabase);
                            Toast.makeText(AddToListDialog.this.getActivity(), AddToListDialog.this.getString(R.string.elements_added_to_the_list), Toast.LENGTH_LONG).show();
                            AddToListDialog.this.dismiss();
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * The instanceof tests below also serve as null checks, because either cursor may never have
     * been assigned.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.kanaDatabase.resetHelper();
        this.listDatabase.invalidateCache();
        if (this.spareCursor instanceof Cursor) {
            this.spareCursor.close();
        }

        if (this.listCursor instanceof Cursor) {
            this.listCursor.close();
        }

    }

    /**
     * Sizing is done in onStart, when the dialog window exists: 93% of the width on normal
     * screens, 40% on large ones.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.getActivity() != null) {
            if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4F));
            }
        }

    }

    /**
     * Exactly one of the two areas is visible: the list controls for premium users, the upgrade
     * area otherwise.
     */
    private void updatePremiumVisibility() {
        if (JaSenseiApplication.isPremium(this.getActivity())) {
            this.controlArea.setVisibility(View.VISIBLE);
            this.premiumArea.setVisibility(View.GONE);
        } else {
            this.controlArea.setVisibility(View.GONE);
            this.premiumArea.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Any language other than "fr" is mapped to "en", so the title column read is either nom_fr or
     * nom_en; e.g. "de" becomes "en" and reads nom_en.
     */
    private void loadPrivateLists() {
        String language = AppPreferences.getLanguage(this.getActivity());
        if (!language.equals("fr")) {
            language = "en";
        }

        this.listCursor = this.listDatabase.findActivePrivate(language);
        this.listIds.clear();
        if (this.listCursor.getCount() > 0) {
            List listTitles = new ArrayList();
            String listTitle;
            // Rewinding to before the first row lets the loop visit every row whatever the
            // cursor's current position.
            this.listCursor.moveToPosition(-1);

            while (this.listCursor.moveToNext()) {
                long rowId = this.listCursor.getLong(this.listCursor.getColumnIndexOrThrow(BaseColumns._ID));
                // Id and title are appended in the same pass, keeping listIds and the adapter's
                // items position-aligned.
                this.listIds.add(rowId);
                listTitle = this.listCursor.getString(this.listCursor.getColumnIndexOrThrow("nom_" + language));
                listTitles.add(listTitle);
            }

            DropdownAdapter listAdapter = new DropdownAdapter(this.requireContext(), R.layout.ja_dropdown_item, listTitles);
            this.privateListSpinner.setAdapter(listAdapter);
            this.privateListSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    AddToListDialog.this.selectedIndex = position;
                }
            });
        } else {
            // With no lists the selection area is hidden and listIds stays empty, so the add
            // button reports an error.
            this.selectListArea.setVisibility(View.GONE);
        }

        // Runs in both branches; with no lists restoreSelectedIndex does nothing unless the saved
        // index is negative.
        this.restoreSelectedIndex();
    }

    /**
     * Out-of-range indexes fall back to the first list, e.g. index 7 with 5 lists returns
     * listIds.get(0); an empty list returns 0, which callers treat as invalid.
     */
    private long findSelectedListId() {
        if (this.listIds.isEmpty()) {
            return 0L;
        } else {
            if (this.selectedIndex < 0 || this.selectedIndex >= this.listIds.size()) {
                this.selectedIndex = 0;
            }

            return (Long) this.listIds.get(this.selectedIndex);
        }
    }

    private int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * The saved index is applied only when it is below the list count, e.g. a saved 3 with 2 lists
     * is ignored and the index stays 0.
     */
    private void restoreSelectedIndex() {
        SharedPreferences prefs = AppPreferences.getPreferences(this.getActivity(), "kana_module_prefs");
        int savedIndex = prefs.getInt("kana_list_latest_private_list_selected", 0);
        if (this.listIds.size() > savedIndex) {
            this.selectIndex(savedIndex);
        }
    }

    /**
     * apply() writes asynchronously, so the handler is not blocked by disk I/O.
     */
    private void saveSelectedIndexToPrefs() {
        SharedPreferences.Editor editor = AppPreferences.getPreferences(this.getActivity(), "kana_module_prefs").edit();
        editor.putInt("kana_list_latest_private_list_selected", this.getSelectedIndex());
        editor.apply();
    }

    /**
     * Clamps into [0, size-1]; with no lists the result is -1, which findSelectedListId never uses
     * because it checks for emptiness first.
     */
    private void selectIndex(int index) {
        if (index < 0) {
            index = 0;
        }

        if (index >= this.listIds.size()) {
            index = this.listIds.size() - 1;
        }

        this.selectedIndex = index;
        // The false argument sets the text without filtering, so the dropdown does not open or
        // narrow its items.
        if (this.privateListSpinner.getAdapter() != null && this.privateListSpinner.getAdapter().getCount() > 0) {
            Object item = this.privateListSpinner.getAdapter().getItem(index);
            if (item != null) {
                this.privateListSpinner.setText(String.valueOf(item), false);
            }
        }

    }
}
