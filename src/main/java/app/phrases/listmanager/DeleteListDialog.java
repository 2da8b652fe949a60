/*
 * Confirms removing a set of selected phrases from one private phrase list. onCreateView reads the
 * phrase ids and the list id from the fragment arguments, loads the list through a PhraseListDao
 * and shows how many items are selected. The confirm button removes the elements through
 * PhraseList using that same DAO, then passes the ids to the target fragment's DeleteListener. The
 * DAO is opened in onCreateView; onDestroy resets it and closes the query cursor.
 */
package app.phrases.listmanager;

import android.annotation.SuppressLint;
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

import app.database.PhraseListDao;
import app.display.DialogWindowUtils;
import srs.PhraseList;

public class DeleteListDialog extends DialogFragment {
    // ui elements
    TextView selectedCountText;
    MaterialButton confirmButton,cancelButton;
    LinearLayout controlArea;
    // database
    PhraseListDao repository;
    Cursor cachedCursor,queryCursor;
    // data
    ArrayList selectedPhraseIds;
    /**
     * Taken from the arguments only when it is positive; a value of 0 means the list id was
     * missing and the dialog stays inert.
     */
    long selectedListId;
    PhraseList currentList;
    // listener
    private DeleteListener listener;

    /**
     * Implemented by the target fragment. It receives the same id list that was just removed, so
     * it can update its own display.
     */
    public interface DeleteListener{
        void onDeleteConfirmed(ArrayList phrasesToDelete);
    }
//region DIALOG PROCESS
    public DeleteListDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window.requestFeature only works before content is set, and onCreateView runs before the
        // DialogFragment attaches its view, so the title bar is dropped here.
        if (getDialog()!=null) {
            if (getDialog().getWindow()!=null) {
                //remove default Dialog Title of Android
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        View view = inflater.inflate(R.layout.fragment_dorbeno_listmanager_delete_items, container, false);

        // Ui vars
        confirmButton = view.findViewById(R.id.button_delete_confirm);
        cancelButton = view.findViewById(R.id.button_delete_cancel);
        selectedCountText = view.findViewById(R.id.selected_element);
        controlArea = view.findViewById(R.id.control_area);

        // DB Initialization
        repository = new PhraseListDao(getContext());
        repository.open();

        // Get requested phrase ids
        if (getArguments()!=null && getArguments().getIntegerArrayList("args_selected_phrases_longarray")!=null && getArguments().getIntegerArrayList("args_selected_phrases_longarray").size()>0 && getArguments().getLong("args_selected_private_list",0)>0) {
            selectedPhraseIds = getArguments().getIntegerArrayList("args_selected_phrases_longarray");
            if (selectedPhraseIds.size()>0) {selectedCountText.setText(getString(R.string.number_of_items, selectedPhraseIds.size()));}
            selectedListId = getArguments().getLong("args_selected_private_list");
            queryCursor = repository.getListById(selectedListId);
            // Exactly one row is expected for an id lookup. Zero or several rows leave currentList
            // null.
            if (queryCursor!=null && queryCursor.getCount()==1) {
                queryCursor.moveToPosition(0);
                // If the list's category is not "private", the ids are cleared and the dialog is
                // dismissed, so a later confirm removes nothing.
                currentList = new PhraseList(queryCursor);
                // check if the list is really private
                if (!currentList.getCategory().equals("private")) {selectedPhraseIds.clear();dismiss();}
            }
        }

        // get target Fragment (parent)
        listener = (DeleteListener) getTargetFragment();

        // On dialog cancel, just close
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // On dialog confirmation
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove phrase records
                if (currentList==null) {dismiss();return;}
                // Records are removed before the listener is called, so the target fragment sees
                // the list after the deletion.
                currentList.removeElements(selectedPhraseIds, repository);
                listener.onDeleteConfirmed(selectedPhraseIds);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // reset db
        repository.resetHelper();
        // Only cursors that were actually assigned are closed; instanceof is false for null.
        if (cachedCursor instanceof Cursor) {cachedCursor.close();}
        if (queryCursor instanceof Cursor) {queryCursor.close();}
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            // On screens that are not large the dialog takes 93% of the width; on large screens it
            // takes 30%.
            if (!getContext().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.3f));
            }
        }
    }
//endregion

}
