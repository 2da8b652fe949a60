/*
 * Puts either one vocabulary word or a batch of word ids into a private word list. The user picks
 * an existing list from a dropdown or creates a new list by name. onCreateView inflates the layout
 * and opens both stores. It then reads the fragment arguments to set selectionMode to "single" or
 * "multiple", shows either the controls or the premium prompt, and fills the dropdown with the
 * active private lists. The dropdown position is kept in selectedListPosition and mapped to a row
 * id through privateListIds. It is saved to shared preferences when the add button is pressed, so
 * the next opening restores it. onDestroy closes the cursor fields that were opened and signals
 * both stores.
 */
package app.vocabulary.listdialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.database.VocabularyDao;
import app.database.VocabularyListDao;
import app.dictionary.VocabWord;
import app.dictionary.WordList;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

import adapters.DropdownAdapter;
import vocabulary5.VocabularySettings;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment that allows to create a new list of words or select an existing one and to add a kanji or list of kanji to it.
 * Requires passing arguments to the dialog : one long representing a selected kanji to add to a list, or an integer list of kanji ids
 */
public class ListManagerDialog extends DialogFragment {
    public VocabularyListDao listStore;
    public VocabularyDao wordStore;
    /**
     * listCursor is reassigned by the list load, the name check and the lookup by id. The click
     * handlers close the previous cursor before reassigning it, and onDestroy closes whichever
     * cursors are still held.
     */
    public Cursor listCursor, wordCursor;
    /**
     * Stays "single" unless a non-empty id list argument is supplied. Handlers compare it with
     * equals, so the exact strings "single" and "multiple" matter.
     */
    public String selectionMode = "single";
    public VocabWord selectedKanji;
    /**
     * Holds the Integer ids taken from the argument bundle and is only read when selectionMode is
     * "multiple".
     */
    public ArrayList selectedWordIds;
    public LinearLayout selectListArea;
    public LinearLayout createListArea;
    public LinearLayout createListForm;
    public LinearLayout becomePremiumArea;
    public LinearLayout controlArea;
    public TextInputLayout privateListsLayout;
    public MaterialAutoCompleteTextView privateListsSpinner;
    /**
     * Runs parallel to the dropdown entries: index i holds the boxed long _id of the list whose
     * name is shown at dropdown position i. loadPrivateLists clears and refills it.
     */
    public final ArrayList privateListIds = new ArrayList<>();
    public MaterialButton createPrivateListButton;
    public TextInputEditText listNameInput;
    public MaterialButton createListButton;
    public MaterialButton addInListButton;
    public MaterialButton becomePremiumButton;
    public TextView selectedElementText;
    /**
     * Index into privateListIds. It is set by dropdown clicks and by selectPrivateList, and
     * persisted by writeSelectedPosition.
     */
    public int selectedListPosition = 0;

    /**
     * Clamps the position into 0..size-1 before storing it; for example, with 3 lists, 5 becomes 2
     * and -2 becomes 0. It then shows the matching adapter item, passing false so that setText
     * does not trigger dropdown filtering.
     */
    private void selectPrivateList(int position) {
        if (position < 0) position = 0;
        if (position >= privateListIds.size()) position = privateListIds.size() - 1;
        selectedListPosition = position;
        if (privateListsSpinner.getAdapter() != null && privateListsSpinner.getAdapter().getCount() > 0) {
            final Object item = privateListsSpinner.getAdapter().getItem(position);
            if (item != null) privateListsSpinner.setText(String.valueOf(item), false);
        }
    }

    /**
     * Premium users see the control area and the premium prompt is hidden; everyone else sees only
     * the prompt.
     */
    private void updatePremiumVisibility() {
        if (JaSenseiApplication.isPremium(getActivity())) {
            controlArea.setVisibility(View.VISIBLE);
            becomePremiumArea.setVisibility(View.GONE);
        } else {
            controlArea.setVisibility(View.GONE);
            becomePremiumArea.setVisibility(View.VISIBLE);
        }
    }

    private void loadPrivateLists() {
        // List names exist in French and English; any other language falls back to English
        String listLanguage = AppPreferences.getLanguage(getActivity());
        if (!listLanguage.equals("fr")) {
            listLanguage = "en";
        }
        // The name column is built from the same language value, so "fr" reads nom_fr and every
        // other language reads nom_en.
        listCursor = listStore.findActivePrivate(listLanguage);
        privateListIds.clear();
        if (listCursor != null && listCursor.getCount() > 0) {
            final List listNames = new ArrayList<>();
            // Rewinding to before the first row lets the moveToNext loop visit every row starting
            // from the first, whatever position the cursor was left at.
            listCursor.moveToPosition(-1);
            while (listCursor.moveToNext()) {
                final long listId = listCursor.getLong(listCursor.getColumnIndexOrThrow("_id"));
                privateListIds.add(listId);
                final String listName = listCursor.getString(listCursor.getColumnIndexOrThrow("nom_" + listLanguage));
                listNames.add(listName);
            }
            DropdownAdapter adapter = new DropdownAdapter(requireContext(), R.layout.ja_dropdown_item, listNames);
            privateListsSpinner.setAdapter(adapter);
            // Only a click on a dropdown item changes selectedListPosition; text typed into the
            // field does not.
            privateListsSpinner.setOnItemClickListener((parent, view, position, id) -> selectedListPosition = position);
        } else {
            // With no lists, privateListIds stays empty, so getSelectedListId returns 0 and the
            // add handler shows its error toast.
            selectListArea.setVisibility(View.GONE);
        }
        // Runs in both branches; restoreSelectedPosition does nothing when no lists were loaded.
        restoreSelectedPosition();
    }

    /**
     * Returns 0 when there are no lists, which the add handler rejects as below 1. A stale
     * position is reset to 0 first, for example position 4 when only 2 lists exist.
     */
    private long getSelectedListId() {
        if (privateListIds.isEmpty()) return 0;
        if (selectedListPosition < 0 || selectedListPosition >= privateListIds.size()) {
            selectedListPosition = 0;
        }
        // The cast to Long holds because loadPrivateLists only adds boxed long values.
        return (Long) privateListIds.get(selectedListPosition);
    }
    private int getSelectedListPosition() {
        return selectedListPosition;
    }
    private void restoreSelectedPosition() {
        final SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
        // The stored position defaults to 0 and is applied only if it fits the current list count.
        // For example, a saved 4 with 3 lists leaves selectedListPosition at its current value.
        final int positionToRestore = prefs.getInt("vocabulary_list_latest_private_list_selected", 0);
        if (privateListIds.size() > positionToRestore) {
            selectPrivateList(positionToRestore);
        }
    }
    private void writeSelectedPosition() {
        final SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("vocabulary_list_latest_private_list_selected", getSelectedListPosition());
        // apply writes the preference asynchronously, so the click handler is not blocked.
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        return super.onCreateDialog(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Window.requestFeature is only accepted before content is set on the window, which is why
        // the title is removed here, before the view is returned to the dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View myView;
        myView = inflater.inflate(R.layout.fragment_vocabulary_listmanager_popup_manager, container, false);

        selectListArea = myView.findViewById(R.id.select_list_area);
        createListArea = myView.findViewById(R.id.create_new_list_area);
        createListForm = myView.findViewById(R.id.create_new_list_form);
        privateListsLayout = myView.findViewById(R.id.spinner_private_lists_layout);
        privateListsSpinner = myView.findViewById(R.id.spinner_private_lists);
        createPrivateListButton = myView.findViewById(R.id.button_create_private_list);
        listNameInput = myView.findViewById(R.id.list_name);
        createListButton = myView.findViewById(R.id.create_list_button);
        addInListButton = myView.findViewById(R.id.add_in_list_button);
        selectedElementText = myView.findViewById(R.id.selected_element);
        controlArea = myView.findViewById(R.id.control_area);
        becomePremiumArea = myView.findViewById(R.id.become_premium);
        becomePremiumButton = myView.findViewById(R.id.become_premium_button);

        // Open the database
        listStore = new VocabularyListDao(getActivity());
        // Both stores are opened each time the view is created, and the click handlers below use
        // them.
        listStore.open2();
        wordStore = new VocabularyDao(getActivity());
        wordStore.openDatabase();

        //We load the arguments to know whether a single kanji or several kanji are to be added to a list
        if(getArguments() != null && getArguments().getLong("args_selected_word_id", 0) > 0) {
            //We need to add a single kanji to the list
            long selectedWordId = getArguments().getLong("args_selected_word_id");
            // The cursor is kept in a field so onDestroy can close it. Exactly one row is
            // required; with zero rows selectedKanji stays null, and the single-mode branches of
            // both handlers then do nothing.
            wordCursor = wordStore.findById(selectedWordId);
            if(wordCursor.getCount() == 1) {
                selectedKanji = new VocabWord(wordCursor);
                selectedElementText.setText(selectedKanji.getKanji());
                selectionMode = "single";
            }
        } else {
            // Only reached when no positive single id was passed, so a single id takes precedence
            // over an id array.
            if(getArguments() != null && getArguments().getIntegerArrayList("args_selected_words_longarray") != null) {
                //We need to add an array of kanji to the list
                ArrayList<Integer> selectedWordIds = getArguments().getIntegerArrayList("args_selected_words_longarray");
                this.selectedWordIds = selectedWordIds;
                // An empty array leaves selectionMode at "single" with selectedKanji null, so
                // neither handler adds anything.
                if(selectedWordIds != null && selectedWordIds.size() > 0) {
                    selectedElementText.setText(this.selectedWordIds.size() + " " + getString(R.string.items));
                    selectionMode = "multiple";
                }
            }
        }

        // Visibility is decided before the lists load; loadPrivateLists may additionally hide the
        // selection area.
        updatePremiumVisibility();
        loadPrivateLists();

        //Behavior when clicking the become premium button
        becomePremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Intent to start the activity
                Intent i = new Intent();
                // The purchase screen is started before getActivity() is finished.
                i.setClass(getActivity(), BuyGooglePlay2025.class);
                startActivity(i);
                //Close the current activity
                getActivity().finish();
            }
        });

        //Behavior when clicking the CREATE PRIVATE LIST button
        createPrivateListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display the form to create a list
                createListArea.setVisibility(View.GONE);
                createListForm.setVisibility(View.VISIBLE);
            }
        });

        //Behavior when clicking the CREATE button to create new private list
        createListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Check the list name, then create the list with the selected kanji
                String listName = String.valueOf(listNameInput.getText());
                // Names shorter than 3 characters are rejected: "ab" fails and "abc" passes.
                // length() counts UTF-16 chars, not glyphs.
                if (listName.length() < 3) {
                    Toast.makeText(getActivity(), getString(R.string.name_too_short), Toast.LENGTH_LONG).show();
                } else { // List name is not too short
                    if (listCursor != null) listCursor.close();
                    // The raw language preference is passed here, unlike loadPrivateLists, which
                    // falls back to "en" for anything other than "fr". Any matching row means the
                    // name is taken.
                    listCursor = listStore.findPrivateByName(AppPreferences.getLanguage(getActivity()), listName, true);
                    if (listCursor.getCount() > 0) {
                        Toast.makeText(getActivity(), getString(R.string.this_name_is_already_used), Toast.LENGTH_LONG).show();
                    } else {
                        if (selectionMode.equals("single") && selectedKanji != null) {
                            // The name is passed twice, and the single word's row id, as a string,
                            // becomes the list's initial content. A negative result is treated as
                            // failure and the dialog stays open.
                            long insertResult = listStore.insertPrivateList(listName, listName, String.valueOf(selectedKanji.getRowId()),getActivity());
                            if (insertResult < 0) {
                                Toast.makeText(getActivity(), getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
                            } else { //List successfully created
                                Toast.makeText(getActivity(), getString(R.string.list_created_and_kanji_added), Toast.LENGTH_LONG).show();
                                showVerbsListTutorial();
                                ListManagerDialog.this.dismiss();
                            }
                        }
                        // This is a separate if rather than an else, but selectionMode holds one
                        // value, so at most one of the two branches runs.
                        if (selectionMode.equals("multiple")) {
                            long insertResult = listStore.insertPrivateListWithIds(listName, listName, selectedWordIds,getActivity());
                            if (insertResult < 0) {
                                Toast.makeText(getActivity(), getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
                            } else { //List successfully created
                                Toast.makeText(getActivity(), getString(R.string.list_created_and_kanji_added), Toast.LENGTH_LONG).show();
                                showVerbsListTutorial();
                                ListManagerDialog.this.dismiss();
                            }
                        }
                    }
                }
            }
        });

        //Behavior when clicking the ADD button to add kanji(s) to an existing private list
        addInListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Remember the chosen list, verify it and add kanji(s) to it
                long idToUse = getSelectedListId();
                // The position is saved before the id is checked, so even a rejected attempt
                // remembers the chosen list for the next opening.
                writeSelectedPosition();
                if (idToUse < 1) {
                    Toast.makeText(getActivity(), getString(R.string.error_use_another_list), Toast.LENGTH_LONG).show();
                } else { //Id corresponds to a private list
                    if (listCursor != null) listCursor.close();
                    listCursor = listStore.findById(idToUse);
                    // Exactly one row must come back for the id; otherwise the same error toast as
                    // an invalid id is shown.
                    if (listCursor.getCount() == 1) {
                        //Word list exists, now add selected kanji(s) to it
                        WordList selectedList = new WordList(listCursor);
                        ArrayList<String> currentList = selectedList.getElementList();
                        if (selectionMode.equals("single") && selectedKanji != null) {
                            boolean alreadyInList = false;
                            // Elements are stored as strings, so the row id is compared as its
                            // decimal string. For example, row 42 matches the element "42" and
                            // blocks a duplicate add.
                            for (String element : currentList) {
                                if (element.equals(String.valueOf(selectedKanji.getRowId()))) {
                                    alreadyInList = true;
                                    break;
                                }
                            }
                            if (alreadyInList) { //Kanji is already in selected list
                                Toast.makeText(getActivity(), getString(R.string.kanji_already_in_this_list), Toast.LENGTH_LONG).show();
                            } else { //Kanji isn't already in selected list, proceed
                                selectedList.addElement(String.valueOf(selectedKanji.getRowId()), listStore);
                                showVerbsListTutorial();
                                Toast.makeText(getActivity(), getString(R.string.element_added_to_the_list, selectedKanji.getKanji()), Toast.LENGTH_LONG).show();
                                ListManagerDialog.this.dismiss();
                            }
                        } else if (selectionMode.equals("multiple")) {
                            // In multiple mode the ids are passed as a whole, with no membership
                            // check in this method.
                            selectedList.addElements(selectedWordIds, listStore);
                            showVerbsListTutorial();
                            Toast.makeText(getActivity(), getString(R.string.elements_added_to_the_list), Toast.LENGTH_LONG).show();
                            ListManagerDialog.this.dismiss();
                        }
                    } else { //The selected list could not be found
                        Toast.makeText(getActivity(), getString(R.string.error_use_another_list), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        );

        return myView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called on every destroy, whether or not anything was added, after the fragment's own
        // teardown.
        wordStore.notifyChanged();
        listStore.invalidateCache();
        // instanceof is false for null, so each cursor is closed only if one was actually
        // assigned.
        if(wordCursor instanceof Cursor) {
            wordCursor.close();
        }
        if(listCursor instanceof Cursor) {
            listCursor.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // The dialog takes 93% of the width on screens not flagged as large, and 40% on large
            // ones.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }

    public final void showVerbsListTutorial() {
        // The tutorial only applies in romaji display mode. Once the preference flag is true, it
        // is never shown again.
        if(VocabularySettings.displayMode == VocabularySettings.modeRomaji) {
            final SharedPreferences onceDisplayedVerbsPrefs = AppPreferences.getPreferences(getActivity(), "verbs_module_prefs");
            boolean verbsTutorialListDisplayed = onceDisplayedVerbsPrefs.getBoolean("verbs_tutorial_lists_in_vocabulary_module_displayed", false);

            if (!verbsTutorialListDisplayed) {
                //Tutorial hasn't been shown
                if (getActivity() != null) {
                    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getActivity());
                    alert.setTitle(R.string.information);
                    alert.setMessage(R.string.verbs_list_added_to_vocabulary);
                    alert.setPositiveButton(R.string.close, (dialog, whichButton) -> {
                        // Closing the dialog is enough
                    });
                    // Not cancelable, so the user must press the close button to dismiss the
                    // information alert.
                    alert.setCancelable(false);
                    alert.show();

                    //Activate the preference that remembers we've displayed the tutorial
                    SharedPreferences.Editor editor = onceDisplayedVerbsPrefs.edit();
                    // The flag is written only after the alert has been shown, so a missing getActivity()
                    // leaves it unset for a later attempt.
                    editor.putBoolean("verbs_tutorial_lists_in_vocabulary_module_displayed", true);
                    editor.apply();
                }
            }
        }
    }
}
