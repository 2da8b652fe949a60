/*
 * Adds kanji to a private list, either an existing one picked from a dropdown or a new one named
 * in a form. The kanji are given in the arguments as one kanji string to look up or as a list of
 * integer ids. onCreateView opens both database adapters, fixes the selection mode from the
 * arguments and fills the dropdown from the visible private lists before wiring the buttons. The
 * button handlers then read selectionMode, selectedKanji or selectedKanjis, and the listIds and
 * selectedIndex pair that loadPrivateLists fills. The chosen dropdown index is saved to and
 * restored from kanji_module_prefs, non-premium users only see the upgrade area, and onDestroy
 * releases the databases and cursors.
 */
package app.kanji7;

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

import adapters.DropdownAdapter;
import app.database.KanjiDb;
import app.database.KanjiListsDbAdapter;
import app.display.DialogWindowUtils;
import app.kanji2.KanjiEntry;
import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class KanjiListManagerDialog extends DialogFragment {
  /**
   * Either "single", "multiple" or empty. It stays empty when no usable arguments arrive, which
   * makes hasSelection false and disables all three action buttons.
   */
  public String selectionMode = "";
  /**
   * Used to store all list IDs of the spinner.
   */
  public final ArrayList listIds = new ArrayList<>();
  /**
   * Selected position in the private lists dropdown.
   */
  public int selectedIndex = 0;
  public LinearLayout selectListArea;
  public LinearLayout createListArea;
  public LinearLayout createListForm;
  public TextInputLayout privateListsLayout;
  public MaterialAutoCompleteTextView privateListsSpinner;
  public MaterialButton createPrivateListButton;
  public TextInputEditText listNameInput;
  public MaterialButton createListButton;
  public MaterialButton addInListButton;
  public TextView selectedElementText;
  /**
   * Set only in "single" mode, and only from a lookup that matched exactly one row.
   */
  public KanjiEntry selectedKanji;
  /**
   * Integer kanji ids taken from the arguments; used only in "multiple" mode.
   */
  public ArrayList selectedKanjis;
  public LinearLayout controlArea;
  public LinearLayout becomePremiumArea;
  public MaterialButton becomePremiumButton;
  public KanjiDb kanjiDb;
  public Cursor kanjiCursor;
  public KanjiListsDbAdapter listDb;
  /**
   * Reused by loadPrivateLists and by both button handlers; onDestroy closes whichever cursor it
   * holds at that point.
   */
  public Cursor listCursor;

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
      // The no-title feature must be requested before the dialog content is set, so it comes
      // before inflating.
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    View v = inflater.inflate(R.layout.fragment_kanji_listmanager_popup_manager, container, false);

    selectListArea = v.findViewById(R.id.select_list_area);
    createListArea = v.findViewById(R.id.create_new_list_area);
    createListForm = v.findViewById(R.id.create_new_list_form);
    privateListsLayout = v.findViewById(R.id.spinner_private_lists_layout);
    privateListsSpinner = v.findViewById(R.id.spinner_private_lists);
    createPrivateListButton = v.findViewById(R.id.button_create_private_list);
    listNameInput = v.findViewById(R.id.list_name);
    createListButton = v.findViewById(R.id.create_list_button);
    addInListButton = v.findViewById(R.id.add_in_list_button);
    selectedElementText = v.findViewById(R.id.selected_element);
    controlArea = v.findViewById(R.id.control_area);
    becomePremiumArea = v.findViewById(R.id.become_premium);
    becomePremiumButton = v.findViewById(R.id.become_premium_button);

    // Open database
    listDb = new KanjiListsDbAdapter(getActivity());
    // Both adapters stay open for the dialog's whole life because the button handlers query them
    // later; onDestroy closes them.
    listDb.open();
    kanjiDb = new KanjiDb(getActivity());
    kanjiDb.open5();

    // Retrieve parameters passed in the arguments
    if (getArguments() != null && getArguments().getString("args_selected_kanji_string") != null) {
      String kanjiString = getArguments().getString("args_selected_kanji_string");
      if (kanjiString != null && kanjiString.length() > 0) {
        kanjiCursor = kanjiDb.fetchByKanji(kanjiString);
        // Only an exact single match is accepted; zero or several rows leave selectedKanji null
        // and the mode empty.
        if (kanjiCursor != null && kanjiCursor.getCount() == 1) {
          selectedKanji = new KanjiEntry(kanjiCursor);
          selectedElementText.setText(selectedKanji.getDisplayName());
          selectionMode = "single";
        }
      }
    } else if (getArguments() != null && getArguments().getIntegerArrayList("args_selected_kanjis_integerarray") != null) {
      selectedKanjis = getArguments().getIntegerArrayList("args_selected_kanjis_integerarray");
      if (selectedKanjis != null && selectedKanjis.size() > 0) {
        // Shows a count, e.g. three ids give "3 " followed by the items string.
        selectedElementText.setText(selectedKanjis.size() + " " + getString(R.string.items));
        selectionMode = "multiple";
      }
    }

    // Order matters. loadPrivateLists restores the saved dropdown position, and updateButtons runs
    // after the mode is known so it can replace the label with the empty-selection text.
    updateControlVisibility();

    loadPrivateLists();

    updateButtons();

    becomePremiumButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), BuyGooglePlay2025.class);
        startActivity(intent);
        // Also finishes the host activity after starting the purchase screen.
        getActivity().finish();
      }
    });

    //Create a list
    createPrivateListButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only swaps the button area for the name form; nothing is written until createListButton
        // is pressed.
        createListArea.setVisibility(View.GONE);
        createListForm.setVisibility(View.VISIBLE);
      }
    });
    createListButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!hasSelection()) {
          showSelectionEmpty();
          return;
        }
        String newListName = String.valueOf(listNameInput.getText());
        // Names shorter than three characters are rejected, e.g. "ab" (2) fails and "abc" passes;
        // spaces count toward the length.
        if (newListName.length() < 3) {
          Toast.makeText(getActivity(), getString(R.string.name_too_short), Toast.LENGTH_LONG).show();
          return;
        }
        if (listCursor != null) {
          listCursor.close();
        }
        // The duplicate-name check passes the raw app language, while loadPrivateLists maps every
        // language other than fr to en.
        listCursor = listDb.queryPrivateByName(AppPreferences.getLanguage(getActivity()), newListName, true);
        if (listCursor.getCount() > 0) {
          Toast.makeText(getActivity(), getString(R.string.this_name_is_already_used), Toast.LENGTH_LONG).show();
        } else {
          // The new name is passed as both name arguments. Single mode passes the kanji id as a
          // string and multiple mode the whole id list; a negative returned id means failure, and
          // the dialog then stays open.
          if (selectionMode.equals("single")) {
            long idListCreated = listDb.insertListFromNames(newListName, newListName, String.valueOf(selectedKanji.getKanjiId()), getActivity());
            if (idListCreated < 0) {
              Toast.makeText(getActivity(), getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(getActivity(), getString(R.string.list_created_and_kanji_added), Toast.LENGTH_LONG).show();
              dismiss();
            }
          }
          if (selectionMode.equals("multiple")) {
            long idListCreated = listDb.insertListFromIndices(newListName, newListName, selectedKanjis, getActivity());
            if (idListCreated < 0) {
              Toast.makeText(getActivity(), getString(R.string.the_list_couldnt_be_created), Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(getActivity(), getString(R.string.list_created_and_kanji_added), Toast.LENGTH_LONG).show();
              dismiss();
            }
          }
        }
      }
    });

    // Add in an existing list
    addInListButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!hasSelection()) {
          showSelectionEmpty();
          return;
        }
        // Returns 0 when no private lists exist, so the check below reports an error instead of
        // querying.
        long idListUsed = findSelectedListId();
        // The index is saved before the list is validated, so even a failed attempt becomes the
        // choice restored next time.
        writeLatestListPref();
        if (idListUsed < 1) {
          Toast.makeText(getActivity(), getString(R.string.error_use_another_list), Toast.LENGTH_LONG).show();
        } else {
          listCursor = listDb.queryById(idListUsed, listCursor);
          // A missing row and a duplicated row are reported the same way as an invalid id.
          if (listCursor.getCount() != 1) {
            Toast.makeText(getActivity(), getString(R.string.error_use_another_list), Toast.LENGTH_LONG).show();
          } else {
            KanjiItem list = new KanjiItem(listCursor);
            ArrayList currentValidIds = list.getElementList();
            if (selectionMode.equals("single")) {
              boolean exists = false;
              // Membership is compared as strings, because the list's element ids are cast to
              // String and the kanji id goes through String.valueOf.
              for (Object currentValidId : currentValidIds) {
                if (((String) currentValidId).equals(String.valueOf(selectedKanji.getKanjiId()))) {
                  Toast.makeText(getActivity(), getString(R.string.kanji_already_in_this_list), Toast.LENGTH_LONG).show();
                  exists = true;
                  break;
                }
              }
              if (!exists) {
                list.addElement(String.valueOf(selectedKanji.getKanjiId()), listDb);
                Toast.makeText(getActivity(), getString(R.string.element_added_to_the_list, selectedKanji.getDisplayName()), Toast.LENGTH_LONG).show();
                dismiss();
              }
            } else if (selectionMode.equals("multiple")) {
              // The whole selection is passed to addElements as is, and this branch checks no
              // single id before dismissing.
              list.addElements(selectedKanjis, listDb);
              Toast.makeText(getActivity(), getString(R.string.elements_added_to_the_list), Toast.LENGTH_LONG).show();
              dismiss();
            }
          }
        }
      }
    });

    return v;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The instanceof checks below also act as null checks, because a null reference is never an
    // instance of Cursor.
    kanjiDb.close();
    listDb.closeHelper();
    if (kanjiCursor instanceof Cursor) {
      kanjiCursor.close();
    }
    if (listCursor instanceof Cursor) {
      listCursor.close();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getActivity() != null) {
      // Phones use 93% of the screen width and large screens 40%.
      if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
        DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
      } else {
        DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
      }
    }
  }

  /**
   * Fills the dropdown with the visible private lists and keeps listIds parallel to it, so
   * dropdown position i maps to listIds.get(i). Every language other than fr is treated as en, so
   * the name column is nom_fr or nom_en. With no lists, the selection area is hidden and listIds
   * stays empty.
   */
  private void loadPrivateLists() {
    String currentLanguage = AppPreferences.getLanguage(getActivity());
    if (!currentLanguage.equals("fr")) {
      currentLanguage = "en";
    }
    listCursor = listDb.queryVisiblePrivate(currentLanguage);
    listIds.clear();
    if (listCursor.getCount() > 0) {
      List<String> adapterList = new ArrayList<>();
      // Rewinds first so the loop starts at the first row, wherever the cursor was left.
      listCursor.moveToPosition(-1);
      while (listCursor.moveToNext()) {
        long id = listCursor.getLong(listCursor.getColumnIndexOrThrow("_id"));
        listIds.add(id);
        adapterList.add(listCursor.getString(listCursor.getColumnIndexOrThrow("nom_" + currentLanguage)));
      }
      DropdownAdapter adapter = new DropdownAdapter(requireContext(), R.layout.ja_dropdown_item, adapterList);
      privateListsSpinner.setAdapter(adapter);

      privateListsSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Only the position is stored; the list id is taken from listIds when adding.
          selectedIndex = position;
        }
      });
    } else {
      selectListArea.setVisibility(View.GONE);
    }

    // Runs in both branches; with an empty listIds and a saved index of 0 or more it changes
    // nothing.
    restoreSelection();
  }

  /**
   * Maps the dropdown position to a list id. An out-of-range position is reset to 0, so with ids
   * [12, 40] and selectedIndex 5 the result is 12. Returns 0 when there are no lists, which the
   * caller rejects with its check for ids below 1.
   */
  private long findSelectedListId() {
    if (listIds.isEmpty()) {
      return 0;
    }
    if (selectedIndex < 0 || selectedIndex >= listIds.size()) {
      selectedIndex = 0;
    }
    return (Long) listIds.get(selectedIndex);
  }

  /**
   * Single mode needs a loaded entry with a non-null id, multiple mode needs at least one id, and
   * any other mode counts as empty.
   */
  public final boolean hasSelection() {
    if ("single".equals(selectionMode)) {
      return selectedKanji != null && selectedKanji.getId() != null;
    }
    if ("multiple".equals(selectionMode)) {
      return selectedKanjis != null && selectedKanjis.size() > 0;
    }
    return false;
  }

  public final void showSelectionEmpty() {
    Toast.makeText(getActivity(), R.string.selection_empty, Toast.LENGTH_LONG).show();
    // Vibrates along with the toast.
    JaSenseiApplication.vibrate(getActivity());
  }

  /**
   * Clamps the position into range, e.g. 7 with three lists becomes 2. It then shows that item's
   * text, and the false argument keeps the field from filtering its dropdown.
   */
  private void selectPosition(int position) {
    if (position < 0) {
      position = 0;
    }
    if (position >= listIds.size()) {
      position = listIds.size() - 1;
    }
    selectedIndex = position;

    if (privateListsSpinner.getAdapter() != null && privateListsSpinner.getAdapter().getCount() > 0) {
      Object item = privateListsSpinner.getAdapter().getItem(position);
      if (item != null) {
        privateListsSpinner.setText(String.valueOf(item), false);
      }
    }
  }

  private void writeLatestListPref() {
    SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("kanji_list_latest_private_list_selected", getSelectedIndex());
    editor.apply();
  }

  private int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Applies the index saved by writeLatestListPref only if it still fits. For example, a saved 4
   * with three lists is ignored and selectedIndex keeps its value of 0.
   */
  private void restoreSelection() {
    SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
    int savedIndex = preferences.getInt("kanji_list_latest_private_list_selected", 0);
    if (listIds.size() > savedIndex) {
      selectPosition(savedIndex);
    }
  }

  private void updateControlVisibility() {
    // Non-premium users see the upgrade area in place of all list controls.
    if (JaSenseiApplication.isPremium(getActivity())) {
      controlArea.setVisibility(View.VISIBLE);
      becomePremiumArea.setVisibility(View.GONE);
    } else {
      controlArea.setVisibility(View.GONE);
      becomePremiumArea.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Enables all three actions only when hasSelection holds; otherwise it also replaces the
   * selected-element label with the empty-selection text.
   */
  public final void updateButtons() {
    boolean hasSelection = hasSelection();
    if (!hasSelection) {
      selectedElementText.setText(R.string.selection_empty);
    }
    createPrivateListButton.setEnabled(hasSelection);
    createListButton.setEnabled(hasSelection);
    addInListButton.setEnabled(hasSelection);
  }
}
