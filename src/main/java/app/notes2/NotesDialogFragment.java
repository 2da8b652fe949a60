/*
 * Shows a dialog for writing a personal note attached to one element id and category, loading any
 * existing note into the text field and saving the edited text through NotesDao. onCreateView
 * opens the DAO, binds the views and wires the save button. onResume runs after it, reads the
 * arguments and fills the field from a cursor. A successful save shows a toast, tells the target
 * fragment through OnNoteSavedListener and dismisses; onDestroy notifies the DAO and closes the
 * cursor. The target fragment must implement OnNoteSavedListener, since it is cast to that type.
 */
package app.notes2;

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

public class NotesDialogFragment extends DialogFragment {

    /**
     * Set from the arguments on each resume; a value of 0 or an empty category means no existing
     * note is loaded.
     */
    public long selectedId = 0L;
    public String category = "";
    public StudyRecord noteRecord;
    public TextInputEditText contentInput;
    public MaterialButton saveButton;
    public NotesDao db;
    /**
     * Cursor for the loaded note, kept open while the dialog lives and closed when it is replaced
     * or the fragment is destroyed.
     */
    public Cursor c;
    public OnNoteSavedListener listener;

    public interface OnNoteSavedListener {
        void onNoteSaved( );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // remove the dialog title
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window w = getDialog().getWindow();
            // Window features must be requested before the dialog's content is set, which happens
            // after onCreateView returns, so the title bar can still be removed here.
            w.requestFeature(Window.FEATURE_NO_TITLE);
            // Opens the soft keyboard together with the dialog so the user can type at once.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        View view = inflater.inflate(R.layout.fragment_notes_manager, container, false);
        this.contentInput = (TextInputEditText) view.findViewById(R.id.note_content);
        this.saveButton = (MaterialButton) view.findViewById(R.id.save_button);

        this.listener = (OnNoteSavedListener) getTargetFragment();
        this.db = new NotesDao(getActivity());
        this.db.open();

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String n = contentInput.getText().toString().trim();
                // On failure the dialog stays open with the text intact, so the user can retry
                // without retyping.
                if (db.saveNote(selectedId, category, n)) {
                    Toast t = Toast.makeText(NotesDialogFragment.this.getActivity(), getString(R.string.personal_note_saved), Toast.LENGTH_LONG);
                    t.show();
                    contentInput.setText("");
                    NotesDialogFragment.this.listener.onNoteSaved();
                    // Close dialog
                    NotesDialogFragment.this.dismiss();
                } else {
                    Toast t = Toast.makeText(NotesDialogFragment.this.getActivity(), "Error", Toast.LENGTH_LONG);
                    t.show();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.notifyChanged();
        if (this.c != null) {
            this.c.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        this.selectedId = getArguments().getLong("args_selected_element_id");
        this.category = getArguments().getString("args_selected_category");

        // Cleared first because the loaded note is appended below, so a second resume would
        // otherwise show the note twice.
        contentInput.setText("");
        if (this.selectedId > 0 && this.category != null && this.category.length() > 0) {
            // Closes the cursor from an earlier resume before replacing it.
            if (this.c != null) {
                this.c.close();
            }
            this.c = db.getNote2(this.selectedId, this.category);
            // Only a single matching row is loaded; zero or several rows leave the field empty.
            if (this.c != null && this.c.getCount() == 1) {
                noteRecord = new StudyRecord(this.c);
                contentInput.append(noteRecord.getNote());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Normal screens get a width ratio of 0.93 and large screens 0.4, reapplied on every
            // start.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }

}
