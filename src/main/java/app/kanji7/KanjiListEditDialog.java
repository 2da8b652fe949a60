/*
 * Lets the user rename, merge or delete one private kanji list given by its id in the fragment
 * arguments. onCreateView opens the databases, loads that list and dismisses when the id is
 * missing, matches no single row or the list is not private. It then fills the title, the rename
 * field and the merge dropdown and wires the buttons. Each action button reveals its own area and
 * hides the other two; each confirm button writes through listDatabase or the loaded KanjiItem,
 * reports to the target fragment through EditListener and dismisses. listCursor is shared by every
 * query and is closed or handed back before reuse.
 */
package app.kanji7;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.dorrevio.android.jasensei.R;

import adapters.DropdownAdapter;
import app.database.KanjiDb;
import app.database.KanjiListsDbAdapter;
import app.display.DialogWindowUtils;
import app.dictionary.WordList;
import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class KanjiListEditDialog extends DialogFragment {
    public Cursor spareCursor;
    /**
     * Reused by every query here: setupMergeTargets and onRenameConfirmed close it first,
     * queryById receives it as its second argument, and onDestroy closes whatever remains.
     */
    public Cursor listCursor;
    public KanjiListsDbAdapter listDatabase;
    public KanjiDb kanjiDatabase;
    public KanjiItem selectedList;
    public long selectedListId;
    public TextView titleText;
    public EditListener listener;

    // Action buttons row
    public MaterialButton renameButton;
    public MaterialButton mergeButton;
    public MaterialButton deleteButton;
    public TextView renameLabel;
    public TextView mergeLabel;
    public TextView deleteLabel;

    // Rename list area

    public RelativeLayout renameArea;
    public TextView renameExplanation;
    public TextInputEditText renameInput;
    public MaterialButton renameConfirmButton;

    // Merge lists area
    public RelativeLayout mergeArea;
    public TextView mergeExplanation;
    public MaterialAutoCompleteTextView mergeTargetSpinner;
    public MaterialButton mergeConfirmButton;
    /**
     * Row ids of the merge targets, index-aligned with the dropdown labels, so dropdown position i
     * selects listIds.get(i).
     */
    public final ArrayList<Long> listIds = new ArrayList<>();
    /**
     * Dropdown position last tapped; getSelectedListId resets it to 0 when it falls outside
     * listIds.
     */
    public int selectedIndex = 0;

    // Delete list area
    public RelativeLayout deleteActionArea;
    public TextView deleteExplanation;
    public MaterialButton deleteConfirmButton;

    /**
     * Implemented by the target fragment, which is told of each change after it has been written.
     */
    public interface EditListener {
        void onListRenamed(String newName);

        void onListMerged(long selectedListId, long targetListId);

        void onListDeleted(long listId);
    }

    /**
     * Each row's id is pushed and popped at once, then pushed back only for lists other than the
     * selected one, so ids and labels keep the same order. Example: visible lists 4, 7 and 9 with
     * list 7 selected give labels for 4 and 9 and listIds [4, 9].
     */
    private void setupMergeTargets() {
        // Fetch all available lists, then filter out the current one
        if (listCursor != null) {
            listCursor.close();
        }
        listCursor = listDatabase.queryVisiblePrivate(AppPreferences.getLanguage(getContext()));
        listIds.clear();
        if (listCursor != null && listCursor.getCount() > 0) {
            List<String> labels = new ArrayList<>();
            // Position -1 makes the first moveToNext land on row 0 even if the cursor was read
            // before.
            listCursor.moveToPosition(-1);
            while (listCursor.moveToNext()) {
                long rowId = listCursor.getLong(listCursor.getColumnIndexOrThrow("_id"));
                listIds.add(rowId);
                WordList l = new WordList(listCursor);
                // The ids are compared as int values.
                if (l.getId().intValue() != selectedList.getRowId().intValue()) {
                    listIds.remove(listIds.size() - 1);
                    labels.add(l.getNameEn());
                    listIds.add(l.getId());
                } else {
                    // Keep ids aligned with the labels shown in the dropdown
                    listIds.remove(listIds.size() - 1);
                }
            }
            DropdownAdapter adapter = new DropdownAdapter(requireContext(), R.layout.ja_dropdown_item,
                    labels);
            mergeTargetSpinner.setAdapter(adapter);
            // A dropdown tap is the only thing here that updates selectedIndex.
            mergeTargetSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedIndex = position;
                }
            });
            // Preselects the first target; passing false to setText keeps the dropdown from
            // filtering on that text.
            if (!labels.isEmpty()) {
                selectedIndex = 0;
                mergeTargetSpinner.setText(labels.get(0), false);
            }
        }
        // An empty adapter disables merge confirmation. When the query gave no rows no adapter is
        // set, the button keeps its state, and getSelectedListId returns 0 on confirm.
        if (mergeTargetSpinner != null && mergeTargetSpinner.getAdapter() != null
                && mergeTargetSpinner.getAdapter().getCount() < 1) {
            mergeConfirmButton.setEnabled(false);
        }
    }

    /**
     * The show methods keep at most one action area visible: each bolds its own label, hides the
     * other two areas and fades its own in over 200 ms.
     */
    private void showDeleteArea() {
        deleteLabel.setTypeface(null, Typeface.BOLD);
        hideMergeArea();
        hideRenameArea();
        deleteActionArea.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(200).playOn(deleteActionArea);
    }

    private void showMergeArea() {
        mergeLabel.setTypeface(null, Typeface.BOLD);
        hideRenameArea();
        hideDeleteArea();
        mergeArea.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(200).playOn(mergeArea);
    }

    private void showRenameArea() {
        renameLabel.setTypeface(null, Typeface.BOLD);
        hideMergeArea();
        hideDeleteArea();
        renameArea.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(200).playOn(renameArea);
    }

    /**
     * Hiding resets the label to normal weight and takes the area out of the layout with GONE.
     */
    private void hideDeleteArea() {
        deleteLabel.setTypeface(null, Typeface.NORMAL);
        deleteActionArea.setVisibility(View.GONE);
    }

    private void hideMergeArea() {
        mergeLabel.setTypeface(null, Typeface.NORMAL);
        mergeArea.setVisibility(View.GONE);
    }

    private void hideRenameArea() {
        renameLabel.setTypeface(null, Typeface.NORMAL);
        renameArea.setVisibility(View.GONE);
    }

    private void onRenameClicked(View v) {
        showRenameArea();
    }

    private void onMergeClicked(View v) {
        showMergeArea();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Removes the title bar; requestFeature only takes effect before the dialog receives its
        // content, which DialogFragment sets after this view is returned.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_kanji_list_selector_edit_list, container, false);
        // The target fragment must implement EditListener or this cast throws.
        listener = (EditListener) getTargetFragment();
        listDatabase = new KanjiListsDbAdapter(getContext());
        listDatabase.open();
        kanjiDatabase = new KanjiDb(getContext());
        kanjiDatabase.open5();
        titleText = rootView.findViewById(R.id.list_title);
        renameButton = rootView.findViewById(R.id.list_rename_button);
        mergeButton = rootView.findViewById(R.id.list_merge_button);
        deleteButton = rootView.findViewById(R.id.list_delete_button);

        renameLabel = rootView.findViewById(R.id.list_rename_text);
        mergeLabel = rootView.findViewById(R.id.list_merge_text);
        deleteLabel = rootView.findViewById(R.id.list_delete_text);

        renameArea = rootView.findViewById(R.id.list_rename_action_area);
        renameExplanation = rootView.findViewById(R.id.list_rename_action_explanation);
        renameInput = rootView.findViewById(R.id.list_rename_action_edittext);
        renameConfirmButton = rootView.findViewById(R.id.list_rename_action_button);

        mergeArea = rootView.findViewById(R.id.list_merge_action_area);
        mergeExplanation = rootView.findViewById(R.id.list_merge_action_explanation);
        mergeTargetSpinner = rootView.findViewById(R.id.list_merge_action_spinner);
        mergeConfirmButton = rootView.findViewById(R.id.list_merge_action_button);

        deleteActionArea = rootView.findViewById(R.id.list_delete_action_area);
        deleteExplanation = rootView.findViewById(R.id.list_delete_action_explanation);
        deleteConfirmButton = rootView.findViewById(R.id.list_delete_action_button);

        // A list is loaded only for a positive id that matches exactly one row; a non-private
        // list, a missing id or missing arguments lead to dismiss.
        if (getArguments() != null) {
            if (getArguments().getLong("args_selected_private_list", 0) > 0) {
                selectedListId = getArguments().getLong("args_selected_private_list");
                listCursor = listDatabase.queryById(selectedListId, listCursor);
                if (listCursor != null && listCursor.getCount() == 1) {
                    listCursor.moveToPosition(0);
                    selectedList = new KanjiItem(listCursor);
                    if (!selectedList.getCategory().equals("private")) {
                        dismiss();
                    }
                }
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
        // dismiss does not stop this method, so returning here keeps the setup below from
        // dereferencing a null selectedList.
        if (selectedList == null) {
            dismiss();
            return rootView;
        }
        titleText.setText(selectedList.getNameEn());
        renameInput.setText(selectedList.getNameEn());
        // Must follow the loading of selectedList, since that list is left out of the merge
        // targets.
        setupMergeTargets();
        // Interactions
        // Actions row
        // Rename
        renameButton.setOnClickListener(v -> onRenameClicked(v));
        // Merge
        mergeButton.setOnClickListener(v -> onMergeClicked(v));
        // Delete
        deleteButton.setOnClickListener(v -> onDeleteClicked(v));
        // Rename confirm
        renameConfirmButton.setOnClickListener(v -> onRenameConfirmed(v));
        // Merge confirm
        mergeConfirmButton.setOnClickListener(v -> onMergeConfirmed(v));
        // Delete confirm
        deleteConfirmButton.setOnClickListener(v -> onDeleteConfirmed(v));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both databases are opened in onCreateView before any early return, so they are closed
        // here without a check.
        kanjiDatabase.close();
        listDatabase.closeHelper();
        if (spareCursor != null) {
            spareCursor.close();
        }
        if (listCursor != null) {
            listCursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume puts the stored name back into the rename field, replacing any unsaved edit.
        if (selectedList != null) {
            renameInput.setText(selectedList.getNameEn());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            // Narrower dialog on large screens
            boolean large = getContext().getResources().getBoolean(R.bool.screen_is_large);
            if (large) {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f));
            } else {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            }
        }
    }

    /**
     * Returns 0 when there are no targets; an out-of-range index is reset to 0 first, e.g. two
     * targets with selectedIndex 5 give listIds.get(0).
     */
    public final long getSelectedListId() {
        long result = 0;
        if (!listIds.isEmpty()) {
            if (selectedIndex < 0 || selectedIndex >= listIds.size()) {
                selectedIndex = 0;
            }
            result = listIds.get(selectedIndex);
        }
        return result;
    }
    //region Action buttons listeners

    // region Initial buttons action listeners

    public final void onDeleteClicked(View view) {
        showDeleteArea();
    }
    // endregion
    // region Confirm actions listeners

    public final void onRenameConfirmed(View view) {
        String newName = String.valueOf(renameInput.getText());
        // Names under three characters are rejected: "ab" shows a toast and the dialog stays open.
        if (newName.length() < 3) {
            Toast.makeText(getContext(), getString(R.string.name_too_short), Toast.LENGTH_LONG).show();
        } else {
            if (listCursor != null) {
                listCursor.close();
            }
            // Any row returned for this name in the current language blocks the rename with a
            // toast.
            listCursor = listDatabase.queryPrivateByName(AppPreferences.getLanguage(getContext()), newName, true);
            if (listCursor.getCount() > 0) {
                Toast.makeText(getContext(), getString(R.string.this_name_is_already_used),
                        Toast.LENGTH_LONG).show();
            } else {
                // Name is OK
                selectedList.updateField(newName, newName, listDatabase);
                Toast.makeText(getContext(), R.string.list_renamed_successfully, Toast.LENGTH_LONG).show();
                titleText.setText(newName);
                listener.onListRenamed(newName);
                dismiss();
            }
        }
    }

    public final void onMergeConfirmed(View view) {
        long targetId = getSelectedListId();
        // The merge goes ahead only when the target id matches exactly one row; otherwise the
        // toast below shows and the dialog stays open.
        listCursor = listDatabase.queryById(targetId, listCursor);
        if (listCursor != null && listCursor.getCount() == 1) {
            listCursor.moveToPosition(0);
            KanjiItem targetList = new KanjiItem(listCursor);
            // A non-private target writes nothing, but the dialog still closes.
            if (targetList.getCategory().equals("private")) {
                // Merge lists procedure
                ArrayList<Integer> intElementsList = new ArrayList<>();
                // Element ids are narrowed with intValue for addElements, which keeps only the low
                // 32 bits of each id.
                for (Long item : (ArrayList<Long>) selectedList.getElementIds()) {
                    intElementsList.add(item.intValue());
                }
                targetList.addElements(intElementsList, listDatabase);
                // Delete old list
                listDatabase.updateState(3, selectedList.getRowId());
                Toast.makeText(getContext(), R.string.list_merged_successfully, Toast.LENGTH_LONG).show();
                // The listener gets the source list id first and the target list id second.
                listener.onListMerged(selectedList.getRowId(), targetList.getRowId());
            }
            dismiss();
        } else {
            Toast.makeText(getContext(), "No target list selected", Toast.LENGTH_LONG).show();
        }
    }

    public final void onDeleteConfirmed(View view) {
        // Writes state 3 for the selected list, as the merge does for its source list, then
        // reports the id and closes.
        listDatabase.updateState(3, selectedList.getRowId());
        Toast.makeText(getContext(), "List deleted", Toast.LENGTH_LONG).show();
        listener.onListDeleted(selectedList.getRowId());
        dismiss();
    }
    // endregion
// endregion
}
