/*
 * Lets the user put one phrase, or a batch of phrase ids, into one of their private lists, or
 * create a new private list that starts with them. onCreateView reads the fragment arguments to
 * choose "single" or "multiple" mode, then fills the dropdown from the list DAO. It keeps
 * `listIds` in step with the dropdown rows so that a picked position maps to a database id. Button
 * handlers create or extend a list and then dismiss the dialog. The last chosen position is saved
 * to shared preferences and restored the next time the dialog loads. Both DAOs and any open
 * cursors are released in onDestroy.
 */
package app.phrases.listmanager;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

import java.util.ArrayList;
import java.util.List;

import adapters.DropdownAdapter;
import app.audiocache.Phrase;
import app.database.PhraseDao;
import app.database.PhraseListDao;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import srs.PhraseList;

public class PrivateListManagerDialog extends DialogFragment {

    private LinearLayout selectListArea;
    private LinearLayout createNewListArea;
    private LinearLayout createNewListForm;
    private TextInputLayout privateListsLayout;
    private MaterialAutoCompleteTextView privateListsDropdown;
    private MaterialButton createPrivateListButton;
    private TextInputEditText listNameInput;
    private MaterialButton createListButton;
    private MaterialButton addInListButton;
    private TextView selectedElementText;
    private LinearLayout controlArea;
    private LinearLayout becomePremiumArea;
    private MaterialButton becomePremiumButton;

    private Phrase selectedPhrase;
    private PhraseDao phraseDb;
    /**
     * Cursor for the phrase passed in the arguments; it stays open for the dialog's lifetime and
     * is closed in onDestroy.
     */
    private Cursor pendingCursor;
    /**
     * Shared by loadLists and the create and add handlers; each handler closes the previous cursor
     * before assigning a new one.
     */
    private Cursor listCursor;
    private PhraseListDao listDb;

    /**
     * Either "single" (one `selectedPhrase`) or "multiple" (`selectedPhraseIds`); the create and
     * add handlers branch on this value.
     */
    String mode = "single";

    /**
     * Filled from an Integer ArrayList in the arguments; used only in "multiple" mode.
     */
    private ArrayList selectedPhraseIds;

    // list ids in the dropdown (matching dropdown position)
    private final ArrayList<Long> listIds = new ArrayList<Long>();

    // the real selected list position (same as dropdown position in this design)
    private int selectedIndex = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }



    /**
     * Binds the views, opens both DAOs and works out the mode from the arguments. It then sets
     * premium-dependent visibility, loads the lists and wires the four button listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window.requestFeature must run before the dialog's content is set, so the title bar is
        // removed here rather than later.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View rootView = inflater.inflate(R.layout.fragment_dorbeno_listmanager_popup_manager, container, false);

        selectListArea = (LinearLayout) rootView.findViewById(R.id.select_list_area);
        createNewListArea = (LinearLayout) rootView.findViewById(R.id.create_new_list_area);
        createNewListForm = (LinearLayout) rootView.findViewById(R.id.create_new_list_form);

        privateListsLayout = (TextInputLayout) rootView.findViewById(R.id.spinner_private_lists_layout);
        privateListsDropdown = (MaterialAutoCompleteTextView) rootView.findViewById(R.id.spinner_private_lists);

        createPrivateListButton = (MaterialButton) rootView.findViewById(R.id.button_create_private_list);

        listNameInput = (TextInputEditText) rootView.findViewById(R.id.list_name);
        createListButton = (MaterialButton) rootView.findViewById(R.id.create_list_button);

        addInListButton = (MaterialButton) rootView.findViewById(R.id.add_in_list_button);

        selectedElementText = (TextView) rootView.findViewById(R.id.selected_element);

        controlArea = (LinearLayout) rootView.findViewById(R.id.control_area);
        becomePremiumArea = (LinearLayout) rootView.findViewById(R.id.become_premium);
        becomePremiumButton = (MaterialButton) rootView.findViewById(R.id.become_premium_button);

        // Both DAOs are opened here and released through resetHelper in onDestroy, so their
        // lifetime matches the fragment's.
        listDb = new PhraseListDao(getActivity());
        listDb.open();

        phraseDb = new PhraseDao(getActivity());
        phraseDb.open();

        // Retrieve the id passed as a param and display the associated phrase
        if (getArguments() != null && getArguments().getLong("args_selected_phrase_id", 0) > 0) {
            long selectedPhraseId = getArguments().getLong("args_selected_phrase_id");
            pendingCursor = phraseDb.getPhraseById(selectedPhraseId);
            // The phrase is shown only if exactly one row matches; otherwise `selectedPhrase`
            // stays null and the text is left unset.
            if (pendingCursor.getCount() == 1) {
                selectedPhrase = new Phrase(pendingCursor);
                String phrase = selectedPhrase.getMeaning(AppPreferences.getLanguage(getActivity()));
                // fix overflow problems
                if (phrase != null && phrase.length() > 27) {
                    phrase = phrase.substring(0, 24) + "...";
                }
                selectedElementText.setText(phrase);
                mode = "single";
            }
        }
        else if (getArguments() != null) {
            if (getArguments().getIntegerArrayList("args_selected_phrases_longarray") != null) {
                selectedPhraseIds = getArguments().getIntegerArrayList("args_selected_phrases_longarray");
                // An empty id list leaves the mode at "single" and the label unchanged.
                if (selectedPhraseIds != null && selectedPhraseIds.size() > 0) {
                    // Shows a count label instead of phrase text; for example, 5 ids gives "5 "
                    // followed by the localized items string.
                    selectedElementText.setText(selectedPhraseIds.size() + " " + getString(R.string.items));
                    mode = "multiple";
                }
            }
        }

        updateControlVisibility();
        loadLists();

        // Starts the activity set on the intent and also finishes the host activity, so the user
        // does not come back to the screen that opened this dialog.
        becomePremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BuyGooglePlay2025.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // Only swaps the create area for the name form; nothing is written until the create button
        // is pressed.
        createPrivateListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewListArea.setVisibility(View.GONE);
                createNewListForm.setVisibility(View.VISIBLE);
            }
        });

        createListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns a null Editable into the text "null", so the length check
                // below always has a string to measure.
                String value = String.valueOf(listNameInput.getText());
                // Names shorter than three characters are rejected; for example, "ab" shows a
                // toast and the dialog stays open.
                if (value.length() < 3) {
                    Toast.makeText(getActivity(), getString(R.string.name_too_short), Toast.LENGTH_LONG).show();
                }
                else {
                    if (listCursor instanceof Cursor) {
                        listCursor.close();
                    }
                    // Looks up the name for the current language; any existing match blocks
                    // creation, so private list names stay unique per language.
                    listCursor = listDb.getPrivateListByName(AppPreferences.getLanguage(getActivity()), value, true);
                    if (listCursor.getCount() > 0) {
                        Toast.makeText(getActivity(), getString(R.string.this_name_is_already_used), Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (mode.equals("single")) {
                            // The same text is passed for both name arguments, and the phrase id
                            // is passed as a string; a negative return value means the insert
                            // failed.
                            long listId = listDb.insertList(value, value, String.valueOf(selectedPhrase.getPhraseId()), getActivity());
                            if (listId < 0) {
                                Toast.makeText(getActivity(), getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(getActivity(), getString(R.string.list_created_and_kanji_added), Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        }

                        // A separate check from the "single" branch; only one of the two can
                        // match, because `mode` holds one value.
                        if (mode.equals("multiple")) {
                            long listId = listDb.insertListFromIds(value, value, selectedPhraseIds, getActivity());
                            if (listId < 0) {
                                Toast.makeText(getActivity(), getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(getActivity(), getString(R.string.list_created_and_kanji_added), Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        }
                    }
                }
            }
        });

        addInListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yields 0 when no lists exist, which the check below treats as an error.
                long listId = currentListId();
                // save selected index
                saveSelectedIndex();

                if (listId < 1) {
                    Toast.makeText(getActivity(), getString(R.string.error_use_another_list), Toast.LENGTH_LONG).show();
                }
                else {
                    if (listCursor instanceof Cursor) {
                        listCursor.close();
                    }
                    // Reloads the chosen list so its current elements can be checked and extended.
                    listCursor = listDb.getListById(listId);

                    if (listCursor.getCount() != 1) {
                        Toast.makeText(getActivity(), getString(R.string.error_use_another_list), Toast.LENGTH_LONG).show();
                    } else {
                        PhraseList phraseList = new PhraseList(listCursor);
                        ArrayList elements = phraseList.getElementsList();
                        if (mode.equals("single")) {

                            // test that it is not an already existing element
                            for (Object o : elements) {
                                String elementId = (String) o;
                                if (elementId.equals(String.valueOf(selectedPhrase.getPhraseId()))) {
                                    Toast.makeText(getActivity(), getString(R.string.kanji_already_in_this_list), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }

                            phraseList.addElement(String.valueOf(selectedPhrase.getPhraseId()), listDb);
                            String phrase = selectedPhrase.getMeaning(AppPreferences.getLanguage(getActivity()));
                            // fix overflow problems
                            if (phrase != null && phrase.length() > 20) {
                                phrase = phrase.substring(0, 17) + "...";
                            }
                            Toast.makeText(getActivity(), getString(R.string.element_added_to_the_list, phrase), Toast.LENGTH_LONG).show();
                            dismiss();
                        }

                        if (mode.equals("multiple")) {
                            phraseList.addElements(selectedPhraseIds, listDb);
                            Toast.makeText(getActivity(), getString(R.string.elements_added_to_the_list), Toast.LENGTH_LONG).show();
                            dismiss();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Releases the DAO helpers and closes whichever cursors were opened; both cursor fields may
     * still be null, which the instanceof checks allow for.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        phraseDb.resetHelper();

        listDb.resetHelper();

        if (pendingCursor instanceof Cursor) {
            pendingCursor.close();
        }

        if (listCursor instanceof Cursor) {
            listCursor.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog takes 93% of the width on screens not flagged as large and 40% on large ones.
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }

    /**
     * Premium users see the list controls; everyone else sees only the upgrade area.
     */
    private void updateControlVisibility() {
        if (JaSenseiApplication.isPremium(getActivity())) {
            controlArea.setVisibility(LinearLayout.VISIBLE);
            becomePremiumArea.setVisibility(LinearLayout.GONE);
        } else {
            controlArea.setVisibility(LinearLayout.GONE);
            becomePremiumArea.setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * Rebuilds `listIds` and the dropdown labels in the same row order, so dropdown position i
     * maps to `listIds.get(i)`.
     */
    private void loadLists() {
        String language = AppPreferences.getLanguage(getActivity());
        // Only "fr" keeps its own name column; every other language falls back to "en". For
        // example, "de" reads the column "nom_en".
        if (!language.equals("fr")) {
            language = "en";
        }

        listCursor = listDb.getPrivateListsSorted(language);

        listIds.clear();

        if (listCursor.getCount() > 0) {

            List<String> items = new ArrayList<String>();

            // Resets to before the first row so the loop reads every row, even if the cursor was
            // moved earlier.
            listCursor.moveToPosition(-1);
            while (listCursor.moveToNext()) {
                long listId = listCursor.getLong(listCursor.getColumnIndexOrThrow("_id"));
                listIds.add(listId);

                String nom = listCursor.getString(listCursor.getColumnIndexOrThrow("nom_" + language));
                items.add(nom);
            }

            DropdownAdapter adapter = new DropdownAdapter(requireContext(), R.layout.ja_dropdown_item, items);
            privateListsDropdown.setAdapter(adapter);

            privateListsDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dropdown position is stored directly as the index into `listIds`.
                    selectedIndex = position;
                }
            });

        }
        else {
            // hide list select part
            selectListArea.setVisibility(View.GONE);
        }

        // Also called when there are no lists; in that case `listIds` is empty, so the size check
        // in restoreSelectedIndex skips the selection.
        restoreSelectedIndex();
    }

    /**
     * An index outside the list range is reset to 0; for example, index 4 with 3 lists returns the
     * first list's id.
     */
    private long currentListId() {
        if (listIds.isEmpty()) {
            return 0;
        }

        if (selectedIndex < 0 || selectedIndex >= listIds.size()) {
            selectedIndex = 0;
        }

        return listIds.get(selectedIndex);
    }

    private int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The local variable shadows the field; selectListItem is what writes the field. A saved index
     * is restored only if it is still within range. For example, with a saved 5 and 3 lists, the
     * index stays 0.
     */
    private void restoreSelectedIndex() {
        SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs");
        int selectedIndex = preferences.getInt("dorbeno_list_latest_private_list_selected", 0);

        if (listIds.size() > selectedIndex) {
            selectListItem(selectedIndex);
        }
    }

    /**
     * Saved with apply, which writes asynchronously; restoreSelectedIndex reads the value back
     * through the same preference file and key.
     */
    private void saveSelectedIndex() {
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs");
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("dorbeno_list_latest_private_list_selected", getSelectedIndex());
        editor.apply();
    }

    /**
     * Clamps the position to the range 0 to size-1, then shows that row's label in the dropdown.
     * The false argument to setText keeps the dropdown from filtering or opening.
     */
    private void selectListItem(int position) {
        if (position < 0) {
            position = 0;
        }

        if (position >= listIds.size()) {
            position = listIds.size() - 1;
        }

        selectedIndex = position;

        if (privateListsDropdown.getAdapter() != null && privateListsDropdown.getAdapter().getCount() > 0) {
            Object item = privateListsDropdown.getAdapter().getItem(position);
            if (item != null) {
                privateListsDropdown.setText(String.valueOf(item), false);
            }
        }
    }
}
