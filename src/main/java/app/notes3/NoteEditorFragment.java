/*
 * A dialog that edits the personal note of one element, identified by an id and a category passed
 * in the fragment arguments. onCreateView builds the view, opens a NotesDao and wires the save
 * button. onResume then reads the arguments and prefills the input from any stored note. Saving
 * writes through the DAO, tells the target fragment through NoteSavedListener and dismisses.
 * onStart sizes the window by screen class, and onDestroy notifies the DAO and closes the last
 * cursor.
 */
package app.notes3;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.dorrevio.android.jasensei.R;

import app.database.NotesDao;

import app.display.DialogWindowUtils;

import app.notes4.StudyRecord;

/**
 * Dialog to add a "personal note" on an element
 */
public class NoteEditorFragment extends DialogFragment {
    
    public TextInputEditText contentInput;
    public MaterialButton saveButton;
    public NotesDao database;
    public Cursor cursor;
    /**
     * Holds the last note read in onResume; it is not reset when a later lookup finds no row.
     */
    public StudyRecord note;

    /**
     * Zero means no element, and onResume looks up an existing note only for ids above zero.
     */
    public long elementId = 0;
    public String category = "";
    public NoteSavedListener listener;
    
    public NoteEditorFragment() { //default constructor
    }
    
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
            // Window features must be requested before the dialog gets its content, which is why
            // this runs before the view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        View view = inflater.inflate(R.layout.fragment_notes_manager, container, false);
        contentInput = view.findViewById(R.id.note_content);
        saveButton = view.findViewById(R.id.save_button);
        // The target fragment is cast without a check, so it must implement NoteSavedListener or
        // view creation throws ClassCastException.
        listener = (NoteSavedListener) getTargetFragment();
        database = new NotesDao(getActivity());
        // This instance serves both the lookups in onResume and the save in the click handler.
        database.open();
        //INIT BUTTON
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, and an empty result is still passed to
                // saveNote.
                String content = contentInput.getText().toString().trim();
                boolean done = database.saveNote(elementId, category, content);
                // The listener is told and the dialog dismissed only when the DAO reports success;
                // on failure the dialog stays open with the text intact.
                if (done) {
                    Toast.makeText(getActivity(), getString(R.string.personal_note_saved), Toast.LENGTH_LONG).show();
                    contentInput.setText("");
                    listener.onNoteSaved();
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The DAO is notified on every destroy, whether or not a note was saved.
        database.notifyChanged();
        // instanceof is false for null, so this also skips closing when no cursor was ever opened.
        if (cursor instanceof Cursor) {
            cursor.close();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Arguments are read again on each resume, so they must be set before the dialog is shown;
        // without them this line throws.
        elementId = getArguments().getLong("args_selected_element_id");
        category = getArguments().getString("args_selected_category");
        // Clearing before the append stops a resumed dialog from showing the stored note twice.
        contentInput.setText("");
        if (elementId > 0) {
            //check if note exists already first
            if (category != null && category.length() > 0) {
                // The cursor from an earlier resume is closed before querying again, so only one
                // stays open.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = database.getNote2(elementId, category);
                // The input is prefilled only when exactly one row matches; zero or several rows
                // leave it empty.
                if (cursor != null && cursor.getCount() == 1) {
                    note = new StudyRecord(cursor);
                    contentInput.append(note.getNote());
                }
            }
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        //change dialog size
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                //width 93% screen for phones
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                //width 40% screen for tablets
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }
    
    /**
     * Implemented by the target fragment; it is called after a successful save and before the
     * dialog dismisses.
     */
    public interface NoteSavedListener {
        void onNoteSaved();
    }
}
