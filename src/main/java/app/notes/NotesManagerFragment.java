/*
 * Shows a dialog for writing a personal note on one element within a category, pre-filled from the
 * stored note and saved through NotesDao. Each resume reads the element id and category from the
 * arguments and reloads the field. The target fragment must implement NoteSavedListener and is
 * told after a successful save, after which the dialog closes. The DAO is opened in onCreateView,
 * and the cursor is closed in onDestroy.
 */
package app.notes;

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

import app.base.LocaleWrapper;

import app.notes4.StudyRecord;

public class NotesManagerFragment extends DialogFragment 
{   
	/* Interface to update UI from caller */
    public interface NoteSavedListener
    {
        void onNoteSaved();
    }
	
	private TextInputEditText noteContentField;
	private MaterialButton saveButton;
	private NoteSavedListener listener;
	private Cursor cursor;
	private StudyRecord noteEntry;
	private NotesDao notesDatabase;
	
	private long elementId = 0;
	private String category = "";
	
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
   		if (getDialog() != null)
   		{
            if (getDialog().getWindow() != null) 
            {
  			    // requestFeature has to be called before the window's content is added, so it runs
  			    // here, before the inflated view is attached to the dialog.
  			    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
  			   // Auto focus text field and pop keyboard
				getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
   		}  
		
        final View root = inflater.inflate(R.layout.fragment_notes_manager, container, false);
			
    	noteContentField = 	(TextInputEditText) root.findViewById(R.id.note_content);
        saveButton = (MaterialButton) root.findViewById(R.id.save_button);
        // Precondition: the target fragment must implement NoteSavedListener or this cast fails;
        // it is called after each successful save.
        listener =(NoteSavedListener)getTargetFragment();
        
    	// Open notes DB
    	notesDatabase = new NotesDao(this.getActivity());
    	// Opened once per view creation and shared by the save button and onResume.
    	notesDatabase.open();
		
		saveButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				/*
				 * Strip note text of leading & trailing white spaces.
				 */
				String noteContent = noteContentField.getText().toString().trim();

				// The trimmed text is saved under the elementId and category read in onResume;
				// text made only of spaces is passed as an empty string.
				boolean resultOK = notesDatabase.saveNote(elementId, category, noteContent);
				
				if (resultOK)
				{
					Toast.makeText(NotesManagerFragment.this.getActivity(), LocaleWrapper.getStringOrEmpty(getActivity(), R.string.personal_note_saved), Toast.LENGTH_LONG).show();
					// Clearing, notifying the caller and dismissing happen only when saveNote
					// reports success; on failure the dialog stays open and keeps the text.
					noteContentField.setText("");
					listener.onNoteSaved();
					dismiss();
				}
				else
				{
					Toast.makeText(NotesManagerFragment.this.getActivity(), "Error", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return root; 
	}

    @Override
    public void onDestroy(){
    	super.onDestroy();
    	notesDatabase.notifyChanged();
    	// The cursor from onResume, if any, is closed here or when onResume replaces it.
    	if (cursor instanceof Cursor)
    	{
    		cursor.close();
    	}
    }
	
	@Override 
	public void onResume()
	{
		super.onResume();
		elementId = getArguments().getLong("args_selected_element_id");
		// getString returns null when the category key is absent, which the check below handles.
		category = getArguments().getString("args_selected_category");
		
		// Cleared first because the stored note is appended, so a second resume would otherwise
		// show it twice.
		noteContentField.setText("");
		
		// Retrieve previous note if any.
		if (elementId > 0 && category != null)
		{
			// A stored note is loaded only for a positive id and a non-empty category; id 0, for
			// example, leaves the field blank.
			if (category.length() > 0)
			{
				if (cursor != null)
				{
					// The previous cursor is closed before it is replaced, so at most one stays
					// open.
					cursor.close();
				}
				cursor = notesDatabase.getNote2(elementId, category);
				
				if (cursor != null)
				{
					// Only exactly one matching row fills the field; zero or several rows leave it
					// empty.
					if (cursor.getCount() == 1)
					{
						noteEntry = new StudyRecord(cursor);							
						noteContentField.append(noteEntry.getNote());
					}
				}
			}
		}
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();        
        
        if (getActivity() != null)
        {
	        // Small screens get a width ratio of .93 and large screens .40.
	        if (!getActivity().getResources().getBoolean(R.bool.screen_is_large))
			{
			    DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(.93f));              
			}
			else
			{		
			    DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(.40f));
			}
		}
	}	
}
