/*
 * Confirmation dialog that takes selected word ids and a private list id from its arguments and
 * shows how many words are selected. On confirm it passes those ids and the list store to the
 * loaded list's retainElements, then reports the same ids to the target fragment through
 * DeleteListener. Arguments are read once in onCreateView, which also opens both stores. onDestroy
 * signals both stores and closes the cursors.
 */
package app.vocabulary.listdialog;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.database.VocabularyDao;
import app.database.VocabularyListDao;
import app.dictionary.WordList;
import app.display.DialogWindowUtils;

public class VocabularyListDeleteDialog extends DialogFragment {

    /**
     * Callback for the target fragment; it receives the same id list that was passed to
     * retainElements.
     */
    public interface DeleteListener {
        void onWordsDeleted(ArrayList<Integer> deletedWordIds);
    }

    public DeleteListener listener;

    public VocabularyListDao listStore;
    public VocabularyDao vocabStore;

    public long selectedListId;

    public Cursor cursor;
    public Cursor cachedCursor;

    public LinearLayout controlArea;
    public TextView selectedElement;
    public MaterialButton confirmButton;
    public MaterialButton cancelButton;

    public WordList currentList;
    public ArrayList<Integer> selectedWordIds;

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
        View view = inflater.inflate(R.layout.fragment_vocabulary_listmanager_delete_items, container, false);

        // Get views
        confirmButton = view.findViewById(R.id.button_delete_confirm);
        cancelButton = view.findViewById(R.id.button_delete_cancel);
        selectedElement = view.findViewById(R.id.selected_element);
        controlArea = view.findViewById(R.id.control_area);

        // Init stores
        listStore = new VocabularyListDao(getActivity());
        listStore.open2();
        vocabStore = new VocabularyDao(getActivity());
        vocabStore.openDatabase();

        // All four checks must pass before anything loads: a non-null, non-empty id list and a
        // list id above zero, where the getLong default of 0 counts as absent. Otherwise
        // currentList stays null and confirm only dismisses.
        if ((getArguments() != null)
                && (getArguments().getIntegerArrayList("args_selected_words_longarray") != null)
                && (getArguments().getIntegerArrayList("args_selected_words_longarray").size() > 0)
                && (getArguments().getLong("args_selected_private_list", 0) > 0)) {

            // Load selected words and display their count
            selectedWordIds = getArguments().getIntegerArrayList("args_selected_words_longarray");
            if (selectedWordIds.size() > 0) {
                selectedElement.setText(getString(R.string.number_of_items, selectedWordIds.size()));
            }

            // Load selected list
            selectedListId = getArguments().getLong("args_selected_private_list");

            // The lookup must return exactly one row; zero or several rows leave currentList null.
            cursor = listStore.findById(selectedListId);
            if ((cursor != null) && (cursor.getCount() == 1)) {
                cursor.moveToPosition(0);
                currentList = new WordList(cursor);

                // Drop the selection and close if not a private list
                if (!currentList.getCategory().equals("private")){
                    selectedWordIds.clear();
                    dismiss();
                }

            }

        }

        // The cast throws ClassCastException if the target fragment does not implement
        // DeleteListener.
        listener = (DeleteListener) getTargetFragment();

        cancelButton.setOnClickListener(v -> this.dismiss());

        confirmButton.setOnClickListener(clickedView -> {

            // Without a loaded list there is nothing to act on, so the button just closes the
            // dialog.
            if (currentList == null) {
                dismiss();
                return;
            }

            // Storage is changed first, and the listener is told afterwards with the same ids.
            currentList.retainElements(selectedWordIds, listStore);
            listener.onWordsDeleted(selectedWordIds);
            dismiss();

        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // notifyChanged and invalidateCache run on every destroy, whether or not confirm was
        // pressed.
        vocabStore.notifyChanged();
        listStore.invalidateCache();
        // instanceof is false for null, so each close runs only for a cursor that was assigned.
        if (cachedCursor instanceof Cursor){
            cachedCursor.close();
        }
        if (cursor instanceof Cursor){
            cursor.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is 93% of the screen width on small screens and 30% where screen_is_large is
        // true.
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f));
            }
        }
    }

}
