/*
 * Adds either one radical or a batch of radical indices to one of the user's private lists, or
 * creates a new private list that holds them. onCreateView reads the fragment arguments to choose
 * "single" or "multiple" mode, opens both database adapters, fills the dropdown from the visible
 * private lists and wires the buttons. listIds runs parallel to the dropdown entries, so
 * selectedListIndex turns a dropdown position into a list row ID; that index is saved to and
 * restored from shared preferences. Users who are not premium see only the premium prompt instead
 * of the controls. onDestroy closes both adapters and whichever search and list cursors are still
 * held.
 */
package app.radicals2;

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
import androidx.fragment.app.FragmentActivity;

import app.database.RadicalsDbAdapter;
import app.database.RadicalsListsDbAdapter;
import app.display.DialogWindowUtils;
import app.kanji.Radical;
import app.kanji.RadicalSet;
import app.prefs.AppPreferences;
import adapters.DropdownAdapter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

import java.util.ArrayList;
import java.util.List;

public class RadicalListManagerDialog extends DialogFragment
{

    /**
     * Dropdown whose entries are the visible private list names, in the same order as the IDs in
     * listIds.
     */
    public MaterialAutoCompleteTextView spinnerPrivateLists;
    /**
     * Result of looking up the character passed as an argument; it is kept in a field so that
     * onDestroy can close it.
     */
    public Cursor searchCursor;
    /**
     * Shared by loadLists, the name-uniqueness check and the add-to-list lookup; the click
     * handlers close the previous cursor before replacing it.
     */
    public Cursor listCursor;
    // La liste de radicaux/kanji à ajouter à la liste de l'utilisateur
    public Radical selectedRadical;
    /**
     * Row indices taken from the integer array argument. They are only used when selectionMode is
     * "multiple".
     */
    public ArrayList selectedRadicals;
    // Radicaux
    public RadicalsDbAdapter radicalsDatabase;
    // Listes de l'utilisateur
    public RadicalsListsDbAdapter listsDatabase;
    // Doit-on ajouter un radical ou plusieurs?
    public String selectionMode = "single";
    // UI
    public LinearLayout selectListArea;
    /**
     * Holds the button that opens the creation form; a click on it swaps this area for
     * createNewListForm.
     */
    public LinearLayout createNewListArea;
    public LinearLayout createNewListForm;
    public TextInputLayout spinnerPrivateListsLayout;
    public MaterialButton createPrivateListButton;
    public TextInputEditText listNameInput;
    public MaterialButton createListButton;
    public MaterialButton addInListButton;
    public TextView selectedElementView;
    /**
     * Exactly one of controlArea and becomePremiumArea is visible, as chosen by
     * updateControlVisibility.
     */
    public LinearLayout controlArea;
    public LinearLayout becomePremiumArea;
    public MaterialButton becomePremiumButton;

    // IDs des listes privées visibles.
    // Ils aident à savoir quelle liste est affichée dans le dropdown,
    // ainsi qu'à savoir quelle liste enregistrer comme étant la dernière sélectionnée.
    public final ArrayList listIds = new ArrayList<>();
    // Index de la liste privée sélectionnée.
    public int selectedListIndex = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, so the
     * inputs arrive through getArguments instead.
     */
    public RadicalListManagerDialog()
    {

    }

    /**
     * The dialog is the default one; its content comes from onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialogView = super.onCreateDialog(savedInstanceState);
        return dialogView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, resolves the selection from the arguments, loads the lists and attaches the
     * three button handlers; the handlers then depend on the fields set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // requestFeature has to run before the dialog's content is set, so it is called here,
        // before the inflated view is attached.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // attachToRoot is false because DialogFragment attaches the returned view to the dialog
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_radicals_listmanager_popup_manager, container, false);

        // UI controls.
        selectListArea = rootView.findViewById(R.id.select_list_area);
        createNewListArea = rootView.findViewById(R.id.create_new_list_area);
        createNewListForm = rootView.findViewById(R.id.create_new_list_form);
        spinnerPrivateListsLayout = rootView.findViewById(R.id.spinner_private_lists_layout);
        spinnerPrivateLists = rootView.findViewById(R.id.spinner_private_lists);
        createPrivateListButton = rootView.findViewById(R.id.button_create_private_list);
        listNameInput = rootView.findViewById(R.id.list_name);
        createListButton = rootView.findViewById(R.id.create_list_button);
        addInListButton = rootView.findViewById(R.id.add_in_list_button);
        selectedElementView = rootView.findViewById(R.id.selected_element);
        controlArea = rootView.findViewById(R.id.control_area);
        becomePremiumArea = rootView.findViewById(R.id.become_premium);
        becomePremiumButton = rootView.findViewById(R.id.become_premium_button);

        // Ouvre les bases de données.
        listsDatabase = new RadicalsListsDbAdapter(getActivity());
        // Both adapters must be open before the lookup below and before loadLists query them.
        listsDatabase.open();
        radicalsDatabase = new RadicalsDbAdapter(getActivity());
        radicalsDatabase.open();

        String selectedRadicalString;

        // The single-character argument takes precedence; the integer array is only read when no
        // string argument is present.
        if (getArguments() != null && getArguments().getString("args_selected_radical_string") != null)
        {
            // Récupère le caractère passé en argument
            selectedRadicalString = getArguments().getString("args_selected_radical_string");
            // Récupère un radical parmi ceux existants
            if (selectedRadicalString != null && selectedRadicalString.length() > 0)
            {
                searchCursor = radicalsDatabase.queryByElement(selectedRadicalString, searchCursor);
                // Only an exact single match selects a radical. Zero or several matches leave
                // selectedRadical null while the mode stays "single", and the create handler then
                // reports that the list could not be created.
                if ((searchCursor.getCount()) == 1)
                {
                    selectedRadical = new Radical(searchCursor);
                    selectedElementView.setText(selectedRadical.getElement());
                    selectionMode = "single";
                }
            }
        } else if (getArguments() != null && getArguments().getIntegerArrayList("args_selected_radicals_integerarray") != null)
        {
            selectedRadicals = getArguments().getIntegerArrayList("args_selected_radicals_integerarray");
            // An empty array leaves the mode at its default "single" with no radical selected.
            if (selectedRadicals != null && selectedRadicals.size() > 0)
            {
                // For example, three indices show as "3 " followed by the localized items word.
                selectedElementView.setText(selectedRadicals.size() + " " + getString(R.string.items));
                selectionMode = "multiple";
            }
        }

        // Visibility is set before loadLists, which may hide selectListArea on its own when no
        // list exists.
        updateControlVisibility();
        loadLists();

        // Définit les listeners des boutons.
        becomePremiumButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent settingsIntent = new Intent();
                settingsIntent.setClass(getActivity(), BuyGooglePlay2025.class);
                startActivity(settingsIntent);
                // Finishing the host activity after starting the purchase screen also removes this
                // dialog.
                getActivity().finish();
            }
        });
        createPrivateListButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                createNewListArea.setVisibility(View.GONE);
                createNewListForm.setVisibility(View.VISIBLE);
            }
        });
        createListButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Vérifie le nom de la liste.
                String listName = String.valueOf(listNameInput.getText());

                // Names are measured in characters, so "ab" is rejected and "abc" is accepted.
                if (listName.length() < 3) // Nom trop court
                {
                    Toast.makeText(getActivity(), getString(R.string.name_too_short), Toast.LENGTH_LONG).show();
                } else
                {
                    // Vérifie si ce nom n'est pas déjà utilisé
                    if (listCursor != null)
                    {
                        listCursor.close();
                    }
                    // Any row returned for this name in the current language counts as a clash and
                    // blocks creation.
                    listCursor = listsDatabase.queryPrivateByName(AppPreferences.getLanguage(getActivity()), listName, true);
                    if ((listCursor.getCount()) > 0)
                    {
                        Toast.makeText(getActivity(), getString(R.string.this_name_is_already_used), Toast.LENGTH_LONG).show();
                    } else // Ok on peut créer la liste.
                    {
                        // Comment se fait l'insertion?
                        if (selectionMode.equals("single") && selectedRadical == null)
                        {
                            Toast.makeText(getActivity(), getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
                        } else if (selectionMode.equals("single"))
                        {
                            // The same name is passed for both name arguments, and the radical
                            // goes in as its row ID text; row 42, for example, becomes "42".
                            long insertedList = listsDatabase.insertListFromNames(listName, listName, String.valueOf(selectedRadical.getRowId()), getActivity());
                            // Erreur d'insertion
                            if (insertedList < 0)
                            {
                                Toast.makeText(getActivity(), getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
                            } else // Ok
                            {
                                Toast.makeText(getActivity(), getString(R.string.list_created_and_kanji_added), Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        }

                        // This is a separate if rather than an else-if; because selectionMode
                        // holds a single value, at most one insert branch runs.
                        if (selectionMode.equals("multiple"))
                        {
                            // The raw index list from the arguments is handed over as is.
                            long insertedList = listsDatabase.insertListFromIndices(listName, listName, selectedRadicals, getActivity());
                            // Erreur d'insertion
                            if (insertedList < 0)
                            {
                                Toast.makeText(getActivity(), getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
                            } else // Ok
                            {
                                Toast.makeText(getActivity(), getString(R.string.list_created_and_kanji_added), Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        }
                    }
                }
            }
        });
        addInListButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Resolving first clamps an out-of-range index to 0, so saveSelectedList stores
                // the index that is actually used.
                long selectedListId = resolveSelectedListId();
                saveSelectedList();
                // resolveSelectedListId returns 0 when there are no lists, so any non-positive ID
                // is reported as unusable.
                if (selectedListId > 0)
                {
                    if (listCursor != null)
                    {
                        listCursor.close();
                    }
                    listCursor = listsDatabase.queryById(selectedListId);

                    // On vérifie qu'il n'y a qu'une seule liste résultant de cette recherche.
                    if ((listCursor.getCount()) == 1)
                    {
                        RadicalSet selectedList = new RadicalSet(listCursor);
                        // Récupère les radicaux/kanji de la liste.
                        ArrayList radicalsFromList = selectedList.getElementList();
                        // On va successivement regarder si la liste contient déjà le kanji cliqué.
                        // Si oui, alors, on annule. Sinon, on l'ajoute.
                        if (selectionMode.equals("single"))
                        {
                            // The list stores row IDs as strings, so the selected radical's ID is
                            // compared as text. This duplicate check exists only in "single" mode;
                            // "multiple" mode hands every index to addElements.
                            for (String radicalInList : (List<String>) radicalsFromList)
                            {
                                if (radicalInList.equals(String.valueOf(selectedRadical.getRowId())))
                                {
                                    Toast.makeText(getActivity(), getString(R.string.kanji_already_in_this_list), Toast.LENGTH_LONG).show();
                                    // Returning here keeps the dialog open so another list can be
                                    // picked.
                                    return;
                                }
                            }

                            // Procédure d'ajout du radical à la liste.
                            selectedList.addElement(String.valueOf(selectedRadical.getRowId()), listsDatabase);
                            FragmentActivity activityForToast = getActivity();
                            Toast.makeText(activityForToast, getString(R.string.element_added_to_the_list, selectedRadical.getElement()), Toast.LENGTH_LONG).show();
                            dismiss();
                        }

                        if (selectionMode.equals("multiple"))
                        {
                            // Procédure d'ajout du kanji à la liste.
                            selectedList.addElements(selectedRadicals, listsDatabase);
                            Toast.makeText(getActivity(), getString(R.string.elements_added_to_the_list), Toast.LENGTH_LONG).show();
                            dismiss();
                        }
                    }
                    // Erreur, on a pas récupéré la liste correctement?
                    else
                    {
                        // The same message covers a missing list row here and a missing list ID
                        // below.
                        Toast.makeText(getActivity(), getString(R.string.error_use_another_list), Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(getActivity(), getString(R.string.error_use_another_list), Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }

    /**
     * super.onStart shows the dialog, so its window exists by the time the style is applied.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // The window is 93% of the screen wide on screens not flagged large and 40% on large ones.
        DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(getResources().getBoolean(R.bool.screen_is_large) ? 0.4F : 0.93F));
    }

    /**
     * A null field fails the instanceof tests, so these double as null checks for cursors that
     * were never opened.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        radicalsDatabase.closeHelper();
        listsDatabase.closeHelper();
        if (searchCursor instanceof Cursor)
        {
            searchCursor.close();
        }
        if (listCursor instanceof Cursor)
        {
            listCursor.close();
        }
    }

    /**
     * Read on every view creation, so a change in premium status shows when the dialog is next
     * built.
     */
    private void updateControlVisibility()
    {
        if (JaSenseiApplication.isPremium(getActivity()))
        {
            controlArea.setVisibility(View.VISIBLE);
            becomePremiumArea.setVisibility(View.GONE);
        } else
        {
            controlArea.setVisibility(View.GONE);
            becomePremiumArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the dropdown and listIds together from the visible private lists, then reapplies the
     * saved selection.
     */
    private void loadLists()
    {
        String languageID = AppPreferences.getLanguage(getActivity());
        // Only "fr" is kept; any other language, such as "de", falls back to "en" and reads the
        // column "nom_en".
        if (!languageID.equals("fr"))
        {
            languageID = "en";
        }

        listCursor = listsDatabase.queryVisiblePrivate(languageID);
        // Cleared so that the IDs stay index-aligned with the adapter entries built below.
        listIds.clear();
        if (listCursor.getCount() > 0)
        {
            List listNamesForAdapter = new ArrayList();
            // Rewinding to -1 makes the first moveToNext land on row 0 wherever the cursor was
            // left.
            listCursor.moveToPosition(-1);
            while (listCursor.moveToNext())
            {
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing,
                // rather than reading a wrong column.
                long listId = listCursor.getLong(listCursor.getColumnIndexOrThrow("_id"));
                listIds.add(listId);
                listNamesForAdapter.add(listCursor.getString(listCursor.getColumnIndexOrThrow("nom_" + languageID)));
            }
            DropdownAdapter adapter = new DropdownAdapter(requireContext(), R.layout.ja_dropdown_item, listNamesForAdapter);
            spinnerPrivateLists.setAdapter(adapter);
            spinnerPrivateLists.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The position indexes listIds because both lists were filled in the same loop
                    // order.
                    selectedListIndex = position;
                }
            });
        } else
        {
            // With no lists, listIds stays empty and resolveSelectedListId returns 0, so adding to
            // a list reports an error.
            selectListArea.setVisibility(View.GONE);
        }
        // This runs in both branches; with no lists the size check inside makes it do nothing.
        restoreSelectedList();
    }

    /**
     * Maps the current dropdown position to a list row ID, resetting a stale position to the first
     * list. For example, index 5 with 3 lists becomes 0 and returns listIds.get(0).
     */
    private long resolveSelectedListId()
    {
        if (listIds.isEmpty())
        {
            return 0L;
        }

        if (selectedListIndex < 0 || selectedListIndex >= listIds.size())
        {
            selectedListIndex = 0;
        }

        // listIds only receives Long values from loadLists, so the cast always unboxes a list ID.
        return (Long) listIds.get(selectedListIndex);
    }

    private int getSelectedListIndex()
    {
        return selectedListIndex;
    }

    /**
     * A saved index is applied only if it is below the list count, so a saved 4 with 3 lists is
     * ignored. A negative value passes the check and is clamped to 0 by selectList.
     */
    private void restoreSelectedList()
    {
        SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "radicals_module_prefs");
        int savedSelectedListIndex = preferences.getInt("radicals_list_latest_private_list_selected", 0);
        if (listIds.size() > savedSelectedListIndex)
        {
            selectList(savedSelectedListIndex);
        }
    }

    /**
     * The position is stored rather than the list ID, so on restore it selects whichever list sits
     * at that position.
     */
    private void saveSelectedList()
    {
        SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "radicals_module_prefs");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("radicals_list_latest_private_list_selected", getSelectedListIndex());
        // apply writes the preference in the background without blocking the click handler.
        editor.apply();
    }

    /**
     * Clamps the index into range, records it, and shows that entry's name in the dropdown. It
     * expects at least one list ID, which restoreSelectedList guarantees before calling it.
     */
    private void selectList(int listIndex)
    {
        if (listIndex < 0)
        {
            listIndex = 0;
        }
        if (listIndex >= listIds.size())
        {
            listIndex = listIds.size() - 1;
        }

        selectedListIndex = listIndex;
        if (spinnerPrivateLists.getAdapter() != null && spinnerPrivateLists.getAdapter().getCount() > 0)
        {
            Object item = spinnerPrivateLists.getAdapter().getItem(listIndex);
            if (item != null)
            {
                // Passing false for the filter argument shows the name without filtering or
                // popping up the suggestion list.
                spinnerPrivateLists.setText(String.valueOf(item), false);
            }
        }
    }

}
