package notes;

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

import app.notes4.StudyRecord;

import app.display.DialogWindowUtils;

/**
 * Dialog box for editing personal notes.
 */
public class NoteEditorDialog extends DialogFragment
{
	// Dao to access the database
	public NotesDao notesDb;
	// Cursor for accessing database results
	public Cursor cursor;
	// Database row
	public StudyRecord note;
	// Text field where note content is displayed and edited
	public TextInputEditText noteContent;
	// Data related to current note
	public long elementId = 0;
	public String category = "";
	public MaterialButton saveButton;
	public NoteSavedListener callback;

	/**
	 * Interface for updating components when a note is modified by the user.
	 */
	public interface NoteSavedListener
	{
		/** Called upon note save.
		 */
		public abstract void onNoteSaved();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		if (getDialog() != null && getDialog().getWindow() != null)
		{
			// requestFeature has to run before the dialog's content is set, which is why it
			// happens here, before the view is returned.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// Allow soft input (keyboard) to be displayed at the same time as dialog
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		// Get the current view and controls
		View rootView = inflater.inflate(R.layout.fragment_notes_manager, container, false);
		noteContent = rootView.findViewById(R.id.note_content);
		saveButton = rootView.findViewById(R.id.save_button);

		// Callback used to indicate note update
		callback = (NoteSavedListener) getTargetFragment();

		// DB Dao
		notesDb = new NotesDao(getActivity());
		notesDb.open();

		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Surrounding whitespace is dropped before saving. elementId and category are the
				// values read in onResume.
				String content = noteContent.getText().toString().trim();
				if (notesDb.saveNote(elementId, category, content))
				{
					// Reset note EditText and notify the listener that the note was saved
					Toast.makeText(getActivity(), getString(R.string.personal_note_saved), Toast.LENGTH_LONG).show();
					noteContent.setText("");
					callback.onNoteSaved();
					dismiss();
				}
				else
				{
					Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		notesDb.notifyChanged();
		// Also guards against null, because cursor is only set when onResume finds an id and
		// category to query.
		if (cursor instanceof Cursor)
		{
			cursor.close();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Retrieve current note
		elementId = getArguments().getLong("args_selected_element_id");
		category = getArguments().getString("args_selected_category");

		// Reset note
		noteContent.setText("");

		// Retrieve note from database
		if (elementId > 0 && category != null && category.length() > 0)
		{
			if (cursor != null)
			{
				cursor.close();
			}
			cursor = notesDb.getNote2(elementId, category);
			// Only use the result if exactly one note was found
			if (cursor != null && cursor.getCount() == 1)
			{
				note = new StudyRecord(cursor);
				noteContent.append(note.getNote());
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (getActivity() != null)
		{
			// Dialog width depends on the screen size
			if (!getActivity().getResources().getBoolean(R.bool.screen_is_large))
			{
				// Small screens get 0.93 and large screens 0.4 as the width ratio.
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			}
			else
			{
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
			}
		}
	}
}
