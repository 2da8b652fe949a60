/*
 * Dialog for a single private word list that offers three actions: rename, merge into another
 * private list, and delete. Each action has its own panel, and only one panel is visible at a
 * time. onCreateView reads the list id from the arguments, loads the list, fills the merge
 * dropdown through setupDropdown and wires the buttons. It dismisses early, leaving the buttons
 * unwired, when the id is missing, the lookup does not return exactly one row, or the list is not
 * private. One cursor field is reused by every query, closed before it is replaced, and closed
 * again in onDestroy; results go to the target fragment through ListEditListener.
 */
package app.vocabulary.listdialog;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import adapters.DropdownAdapter;
import app.database.VocabularyDao;
import app.database.VocabularyListDao;
import app.dictionary.WordList;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class VocabularyListEditDialog extends DialogFragment {

    /**
     * Implemented by the target fragment; each method is called after the change is written to the
     * list store and just before the dialog dismisses.
     */
    public interface ListEditListener {
        void onRenamed(String newName);
        void onMerged(long sourceListId, long targetListId);
        void onDeleted(long listId);
    }

    public ListEditListener listener;

    public VocabularyListDao listStore;
    public VocabularyDao vocabStore;

    public long selectedListId;

    public Cursor cursor;
    public Cursor cachedCursor;

    /**
     * lists and listNames are parallel: listNames.get(i) is the English name of lists.get(i), and
     * getSelectedTargetId relies on that pairing.
     */
    public final ArrayList<WordList> lists = new ArrayList<>();
    public final ArrayList<String> listNames = new ArrayList<>();
    public DropdownAdapter adapter;

    public TextView titleText;
    public View renameButton;
    public View mergeButton;
    public View deleteButton;
    public TextView renameText;
    public TextView mergeText;
    public TextView deleteText;
    public RelativeLayout renameActionArea;
    public TextView renameExplanation;
    public EditText renameEdit;
    public Button renameActionButton;
    public RelativeLayout mergeActionArea;
    public TextView mergeExplanation;
    public MaterialAutoCompleteTextView mergeSpinner;
    public Button mergeActionButton;
    public RelativeLayout deleteActionArea;
    public TextView deleteExplanation;
    public Button deleteActionButton;

    public WordList currentList;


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

        // Remove window/dialog title bar
        if ((getDialog() != null) && (getDialog().getWindow() != null)){
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Get view
        View view = inflater.inflate(R.layout.fragment_vocabulary_list_selector_edit_list, container, false);

        // Get listener
        listener = (ListEditListener) getTargetFragment();

        // Init stores
        listStore = new VocabularyListDao(getActivity());
        listStore.open2();
        vocabStore = new VocabularyDao(getActivity());
        vocabStore.openDatabase();

        // Get views
        titleText = view.findViewById(R.id.list_title);
        renameButton = view.findViewById(R.id.list_rename_button);
        mergeButton = view.findViewById(R.id.list_merge_button);
        deleteButton = view.findViewById(R.id.list_delete_button);
        renameText = view.findViewById(R.id.list_rename_text);
        mergeText = view.findViewById(R.id.list_merge_text);
        deleteText = view.findViewById(R.id.list_delete_text);
        renameActionArea = view.findViewById(R.id.list_rename_action_area);
        renameExplanation = view.findViewById(R.id.list_rename_action_explanation);
        renameEdit = view.findViewById(R.id.list_rename_action_edittext);
        renameActionButton = view.findViewById(R.id.list_rename_action_button);
        mergeActionArea = view.findViewById(R.id.list_merge_action_area);
        mergeExplanation = view.findViewById(R.id.list_merge_action_explanation);
        mergeSpinner = view.findViewById(R.id.list_merge_action_spinner);
        mergeActionButton = view.findViewById(R.id.list_merge_action_button);
        deleteActionArea = view.findViewById(R.id.list_delete_action_area);
        deleteExplanation = view.findViewById(R.id.list_delete_action_explanation);
        deleteActionButton = view.findViewById(R.id.list_delete_action_button);

        // A missing id reads as the default 0 and fails this check.
        if ((getArguments() != null) && (getArguments().getLong("args_selected_private_list", 0) > 0)) {

            // Load selected list
            selectedListId = getArguments().getLong("args_selected_private_list");

            cursor = listStore.findById(selectedListId);
            if ((cursor != null) && (cursor.getCount() == 1)) {
                cursor.moveToPosition(0);
                currentList = new WordList(cursor);

                // Close the dialog if not a private list
                if (!"private".equals(currentList.getCategory())){
                    dismiss();
                    return view;
                }

                // Display title
                titleText.setText(currentList.getNameEn());

                // Display list name in rename edittext
                renameEdit.setText(currentList.getNameEn());

                // Target list(s) for the merge dropdown
                setupDropdown();

            } else {
                dismiss();
                return view;
            }

        } else {
            dismiss();
            return view;
        }

        renameButton.setOnClickListener(clickButton -> showRenameArea());

        mergeButton.setOnClickListener(clickButton -> showMergeArea());

        deleteButton.setOnClickListener(clickButton -> showDeleteArea());

        renameActionButton.setOnClickListener(clickButton -> {
            String newName = String.valueOf(renameEdit.getText());
            // Names shorter than three characters are rejected: "ab" shows the toast, while "abc"
            // goes on.
            if (newName.length() < 3){
                Toast.makeText(getActivity(), getString(R.string.name_too_short), Toast.LENGTH_LONG).show();
                return;
            }
            // The cursor from the earlier query is closed before the field is reused for the name
            // lookup.
            if (cursor != null) {
                cursor.close();
            }
            // Any row returned for this name under the current language setting means the name is
            // taken, and nothing is saved.
            cursor = listStore.findPrivateByName(AppPreferences.getLanguage(getActivity()), newName, true);
            if ((cursor!= null) && (cursor.getCount() > 0)){
                Toast.makeText(getActivity(), getString(R.string.this_name_is_already_used), Toast.LENGTH_LONG).show();
                return;
            }
            // The new name is passed for both name arguments of saveName.
            currentList.saveName(newName, newName, listStore);
            Toast.makeText(getActivity(), R.string.list_renamed_successfully, Toast.LENGTH_LONG).show();
            titleText.setText(newName);
            listener.onRenamed(newName);
            dismiss();
        });

        mergeActionButton.setOnClickListener(clickButton -> {
            // A result of 0 means nothing in the dropdown matched; see getSelectedTargetId.
            long selectedId = getSelectedTargetId();
            if (selectedId <= 0) {
                Toast.makeText(getActivity(), "No target list selected", Toast.LENGTH_LONG).show();
                return;
            }

            if (cursor != null) {
                cursor.close();
            }
            cursor = listStore.findById(selectedId);
            // The target is reloaded by id and must be a single row, and its category is checked
            // again before anything is written.
            if ((cursor != null) && (cursor.getCount() == 1)) {
                cursor.moveToPosition(0);
                WordList list = new WordList(cursor);
                if ("private".equals(list.getCategory())){

                    // getElementIds gives Long ids while addElements takes Integer ones, so each
                    // id is narrowed with intValue.
                    ArrayList<Long> sourceWords = currentList.getElementIds();
                    ArrayList<Integer> sourceWordsInt = new ArrayList<>();
                    for (int i = 0; i < sourceWords.size(); i++){
                        sourceWordsInt.add(sourceWords.get(i).intValue());
                    }

                    list.addElements(sourceWordsInt, listStore);
                    // After its words are copied, the source list gets the same updateState(3,
                    // ...) call that the delete button makes.
                    listStore.updateState(3, currentList.getId());
                    Toast.makeText(getActivity(), "Lists merged successfully", Toast.LENGTH_LONG).show();
                    listener.onMerged(currentList.getId(), list.getId());
                }

                // Dismiss runs whether or not the target was private; for a non-private target
                // nothing is written and the listener is not called.
                dismiss();
            } else {
                Toast.makeText(getActivity(), "No target list selected", Toast.LENGTH_LONG).show();
            }

        });

        deleteActionButton.setOnClickListener(clickButton -> {
            // Delete is done only through updateState on the list row; no words are touched here.
            listStore.updateState(3, currentList.getId());
            Toast.makeText(getActivity(), "List deleted", Toast.LENGTH_LONG).show();
            listener.onDeleted(currentList.getId());
            dismiss();
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // notifyChanged and invalidateCache run on every destroy, even when no action was taken.
        if (vocabStore != null) {
            vocabStore.notifyChanged();
        }
        if (listStore != null) {
            listStore.invalidateCache();
        }
        // instanceof is false for null, so only cursors that were assigned get closed.
        if (cachedCursor instanceof Cursor){
            cachedCursor.close();
        }
        if (cursor instanceof Cursor){
            cursor.close();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each resume puts the stored name back into the rename field, replacing anything typed
        // before the pause.
        if (currentList != null){
            renameEdit.setText(currentList.getNameEn());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // The dialog is 93% of the screen width on small screens and 30% where screen_is_large
            // is true.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f));
            }
        }
    }

    /**
     * The show methods bold their own label, hide the other two panels, then show and fade in
     * their own panel over 200 ms, so only one action panel is open at a time.
     */
    private void showRenameArea(){

        renameText.setTypeface(null, Typeface.BOLD);

        hideMergeArea();
        hideDeleteArea();

        renameActionArea.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.FadeIn)
                .duration(200)
                .playOn(renameActionArea);
    }

    /**
     * The hide methods always reset the label to normal weight but change visibility only when the
     * panel is visible.
     */
    private void hideRenameArea(){

        renameText.setTypeface(null, Typeface.NORMAL);

        if (renameActionArea.getVisibility() == View.VISIBLE) {
            renameActionArea.setVisibility(View.GONE);
        }
    }

    private void showMergeArea(){

        mergeText.setTypeface(null, Typeface.BOLD);

        hideRenameArea();
        hideDeleteArea();

        mergeActionArea.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.FadeIn)
                .duration(200)
                .playOn(mergeActionArea);

    }

    private void hideMergeArea(){

        mergeText.setTypeface(null, Typeface.NORMAL);

        if (mergeActionArea.getVisibility() == View.VISIBLE) {
            mergeActionArea.setVisibility(View.GONE);
        }

    }

    private void showDeleteArea(){

        deleteText.setTypeface(null, Typeface.BOLD);

        hideMergeArea();
        hideRenameArea();

        deleteActionArea.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.FadeIn)
                .duration(200)
                .playOn(deleteActionArea);

    }

    private void hideDeleteArea(){

        deleteText.setTypeface(null, Typeface.NORMAL);

        if (deleteActionArea.getVisibility() == View.VISIBLE) {
            deleteActionArea.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds lists and listNames from the active private lists for the current language. Both
     * are cleared first, so repeated calls do not duplicate entries.
     */
    private void setupDropdown() {

        lists.clear();
        listNames.clear();

        // This closes the cursor that currentList was read from. currentList is already built by
        // then, so only the new query's cursor stays open.
        if (cursor != null) {
            cursor.close();
        }
        cursor = listStore.findActivePrivate(AppPreferences.getLanguage(getActivity()));

        if ((cursor != null) && (cursor.getCount() > 0)){
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                WordList list = new WordList(cursor);
                // Every private list except the current one is a merge target
                if (list.getId().intValue() != currentList.getId().intValue()){
                    lists.add(list);
                    listNames.add(list.getNameEn());
                }
            }
        }

        if (getActivity() != null) {
            // The adapter is built only while the dialog is attached to an activity, since it
            // needs a Context.
            adapter = new DropdownAdapter(getActivity(), R.layout.ja_dropdown_item, listNames);
            mergeSpinner.setAdapter(adapter);
        }

        // These settings make the field act as a read-only picker: no keyboard input and no text
        // cursor. With threshold 0, a click opens the full list.
        mergeSpinner.setInputType(InputType.TYPE_NULL);
        mergeSpinner.setKeyListener(null);
        mergeSpinner.setCursorVisible(false);
        mergeSpinner.setThreshold(0);
        mergeSpinner.setOnClickListener(v -> mergeSpinner.showDropDown());
        mergeSpinner.setOnItemClickListener(VocabularyListEditDialog::onSpinnerItemClick);

        if (!listNames.isEmpty()){
            // The first name is preselected; passing false keeps the text change from filtering
            // the dropdown, so every target stays listed.
            mergeSpinner.setText(listNames.get(0), false);
        }

        // With no other private list, the merge button is disabled.
        mergeActionButton.setEnabled(!lists.isEmpty());

    }

    /**
     * Item clicks need no handling, because getSelectedTargetId reads the chosen name from the
     * field's text when merge is pressed.
     */
    public static void onSpinnerItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // nothing to do

    }

    /**
     * Maps the dropdown's shown text back to a list id through the parallel arrays. For example,
     * lists with ids 7 and 9 named "A" and "B", with the text "B", give index 1 and return 9. It
     * returns 0 when there are no targets or the text matches no name; with duplicate names,
     * indexOf picks the first.
     */
    public final long getSelectedTargetId() {
        if (lists.isEmpty() || listNames.isEmpty()) {
            return 0;
        }

        String currentKey = mergeSpinner.getText() == null ? "" : String.valueOf(mergeSpinner.getText());
        int index = listNames.indexOf(currentKey);
        if ((index >= 0) && (index < lists.size())) {
            return lists.get(index).getId();
        }

        return 0;
    }

}
