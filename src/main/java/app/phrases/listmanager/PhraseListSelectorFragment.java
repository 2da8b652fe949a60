package app.phrases.listmanager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.activities.DorbenoLearningActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.quiz.activities.Setup;

import java.util.ArrayList;
import java.util.List;

import app.common.ItemAdapter;
import app.database.PhraseListDao;
import app.database.PhrasesTrackingDb;
import app.display.DialogWindowUtils;
import app.phrasemodule.PhrasesModule;
import app.prefs.AppPreferences;
import decoration.DividerDecoration;
import adapters.DropdownAdapter;
import phraselists.PhraseListItem;
import srs.NamedId;
import srs.PhraseList;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Dialog for choosing a phrases list. The choice is reported through the target fragment's
 * ListSelectionListener as a list id, or -98 / -99 for the review lists.
 */
public class PhraseListSelectorFragment extends DialogFragment implements ListEditDialog.ListEditListener {
	public RecyclerView recyclerView;
	public PhrasesModule listAdapter;
	public RecyclerView.LayoutManager layoutManager;
	public PhrasesTrackingDb phrasesCountDatabase;
	public PhraseListDao phraseListDatabase;
	public List listItems = new ArrayList();
	public Cursor cursor;
	public ListSelectionListener listener;
	public int contextMode = 0;
	public MaterialAutoCompleteTextView listModeSpinner;
	public ArrayList<NamedId> lists = new ArrayList();
	public DropdownAdapter dropdownAdapter;
	public NamedId selectedList;
	public ListEditDialog editListDialog;
	public LinearLayout reviewListArea;
	public MaterialButton expressionButton;
	public MaterialButton comprehensionButton;
	public MaterialButton goToQuizButton;
	public MaterialButton goToLearningButton;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		//remove title bar
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		//inflate the list selector layout
		View view = inflater.inflate(R.layout.fragment_dorbeno_list_selector, container, false);
		// The caller must set a target fragment that implements ListSelectionListener, otherwise
		// this cast throws.
		this.listener = (ListSelectionListener) this.getTargetFragment();

		//database objects handling
		phraseListDatabase = new PhraseListDao(requireActivity());
		// Both database objects are opened here and released in onDestroy.
		phraseListDatabase.open();
		phrasesCountDatabase = new PhrasesTrackingDb(requireActivity());
		phrasesCountDatabase.open4();

		//view objects
		recyclerView = view.findViewById(R.id.dorbeno_recyclerview);
		listModeSpinner = view.findViewById(R.id.list_mode_spinner);
		disableTextInput(listModeSpinner);
		reviewListArea = view.findViewById(R.id.review_list_area);
		expressionButton = view.findViewById(R.id.select_review_button_expression);
		comprehensionButton = view.findViewById(R.id.select_review_button_comprehension);
		goToQuizButton = view.findViewById(R.id.select_review_button_go_to_quiz);
		goToLearningButton = view.findViewById(R.id.select_review_button_go_to_learning);

		//blink list mode spinner until it has been clicked once
		int clickedMode = AppPreferences.getPreferences(requireActivity(), "dorbeno_module_prefs").getInt("dorbeno_selector_list_mode_clicked", 0);
		// clickedMode is read once per view creation. Until the dialog is recreated, every
		// selection rewrites the clicked flag.
		if (clickedMode == 0) {
			Animation clickSpinnerBlinkAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_blink);
			listModeSpinner.startAnimation(clickSpinnerBlinkAnim);
		}

		//Setup adapters and parameters
		if (this.getArguments() != null) {
			//setup calling context
			this.contextMode = getArguments().getInt("args_context_mode", 0);
			// contextMode 0 shows the quiz shortcut, and any other value shows the learning
			// shortcut. Without arguments, neither is shown.
			if (contextMode == 0) {
				//for quiz mode only
				goToQuizButton.setVisibility(View.VISIBLE);
				goToLearningButton.setVisibility(View.GONE);
			} else {
				// for learning mode only
				goToQuizButton.setVisibility(View.GONE);
				goToLearningButton.setVisibility(View.VISIBLE);
			}
		} else {
			goToQuizButton.setVisibility(View.GONE);
			goToLearningButton.setVisibility(View.GONE);
		}
		editListDialog = new ListEditDialog();
		// Request code 15. ListEditDialog reports renames, merges and deletions back to this
		// fragment.
		editListDialog.setTargetFragment(this, 15);
		// Order matters. The dropdown entries must exist before restoreSelectedList looks up the
		// stored mode, and listAdapter must exist before reloadCursor fills it.
		setupDropdown();
		restoreSelectedList();
		setupRecyclerView();

		//load lists from database
		reloadCursor();

		//open quiz setup on the review list
		goToQuizButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor mEditor = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs").edit();
				// Mode 3 together with list id -98 opens the next screen on the expression review
				// list. The learning button writes the same two values.
				mEditor.putInt("dorbeno_selector_list_mode", 3); // specific list selector : 0-thematiques / 1-jlpt / 2-personal / 3-review
				// commit() writes synchronously, so the values are stored before the new activity
				// reads them.
				mEditor.putLong("learning_selected_list", -98L).commit();
				Intent intent = new Intent();
				// NEW_TASK with CLEAR_TOP, followed by finishing the host activity, leaves the
				// target screen on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(getActivity(), Setup.class);
				startActivity(intent);
				requireActivity().finish();
			}
		});

		//open learning on the review list
		goToLearningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor mEditor = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs").edit();
				mEditor.putInt("dorbeno_selector_list_mode", 3); // specific list selector : 0-thematiques / 1-jlpt / 2-personal / 3-review
				mEditor.putLong("learning_selected_list", -98L).commit();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(getActivity(), DorbenoLearningActivity.class);
				startActivity(intent);
				requireActivity().finish();
			}
		});

		//change list mode
		listModeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NamedId item = (NamedId) dropdownAdapter.getItem(position);
				selectedList = item;
				persistListMode();
				reloadCursor();
				if (clickedMode == 0) {
					//first selection : stop field blinking
					SharedPreferences.Editor mEditor = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs").edit();
					mEditor.putInt("dorbeno_selector_list_mode_clicked", 1).apply(); // remember that this list has been selected
				}
			}
		});

		//select expression review list
		expressionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -98 is the expression review list and -99 the comprehension review list. Both
				// values are passed to the listener as list ids.
				listener.onListSelected(-98);
				dismiss();
			}
		});

		//select comprehension review list
		comprehensionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onListSelected(-99);
				dismiss();
			}
		});

		return view;
	}

	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		return dialog;
	}

	@Override
	public void onDestroy() {
		//Close any open database object
		super.onDestroy();
		// Releases the database objects opened in onCreateView and the last cursor made by
		// reloadCursor.
		phraseListDatabase.resetHelper();
		phrasesCountDatabase.closeAdapter();

		//Close any open cursor
		if (cursor instanceof Cursor) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (this.getActivity() == null) {
			return;
		}
		if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
			//small screens: default full screen style
			DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
		} else {
			//large screens: half of the screen width
			DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.50f));
		}
	}

	/**
	 * Callback from ListEditDialog: reload lists.
	 */
	@Override
	public void onRenamed(String newName) {
		reloadCursor();
	}

	/**
	 * Callback from ListEditDialog: reload lists.
	 */
	@Override
	public void onMerged(long sourceId, long targetId) {
		reloadCursor();
	}

	/**
	 * Callback from ListEditDialog: reload lists.
	 */
	@Override
	public void onDeleted(long listId) {
		reloadCursor();
	}

	/**
	 * Prevents soft keyboard from opening when autocompletetextview is clicked.
	 */
	private void disableTextInput(MaterialAutoCompleteTextView pAutoCompleteTextView) {
		// The original key listener is kept in a view tag before it is removed. A null key
		// listener stops the soft keyboard while the dropdown still opens on click.
		pAutoCompleteTextView.setTag(com.yalantis.ucrop.R.id.tag_transition_group, pAutoCompleteTextView.getKeyListener());
		pAutoCompleteTextView.setKeyListener(null);
		pAutoCompleteTextView.setCursorVisible(false);
		pAutoCompleteTextView.setLongClickable(false);
		pAutoCompleteTextView.setTextIsSelectable(false);
	}

	/**
	 * Configure the list selection dropdown and build dropdown adapter.
	 */
	private void setupDropdown() {
		// Entry ids are list modes: 0 topic lists, 2 personal lists, 3 today's review. A stored
		// mode with no entry here falls back to the first entry.
		lists = new ArrayList();
		String getTopicList = getString(R.string.topic_lists);
		lists.add(new NamedId(0, getTopicList));
		String getPersoList = getString(R.string.my_personal_lists);
		lists.add(new NamedId(2, getPersoList));
		String getReviewList = getString(R.string.todays_review);
		lists.add(new NamedId(3, getReviewList));

		dropdownAdapter = new DropdownAdapter(requireContext(), R.layout.ja_dropdown_item, lists) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				NamedId item = (NamedId) getItem(position);
				setTextOf(view, item != null ? getDisplayLabel(item) : "");
				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				NamedId item = (NamedId) getItem(position);
				setTextOf(view, item != null ? getDisplayLabel(item) : "");
				return view;
			}
		};

		listModeSpinner.setAdapter(dropdownAdapter);
	}

	/**
	 * Configure the RecyclerView and its click behavior.
	 * Items not tagged as available show an "Unlock Lists" information dialog;
	 * the selection listener opens the ListEditDialog for the selected list.
	 * */
	private void setupRecyclerView() {
		//define recycleView adapter
		PhraseListItem.PhrasesSelectionListener mSelectionListener = pPosition -> {
			// The list id goes to ListEditDialog. The isAdded and tag checks keep a second copy
			// from being shown on repeated taps.
			PhraseListItem mPhraseListItemReference = (PhraseListItem) listAdapter.getItem(pPosition);
			//set bundle with selected personal list id, let ListEditDialog know which list to edit.
			Bundle mArgs = new Bundle();
			mArgs.putLong("args_selected_private_list", mPhraseListItemReference.getList().getId());
			//remember : this is the code for opening a dialog window
			if (!editListDialog.isAdded()) {
				editListDialog.setArguments(mArgs);
				if (getActivity().getSupportFragmentManager().findFragmentByTag("fragment_dorbeno_list_edit_personal_list") == null) {
					editListDialog.show(getActivity().getSupportFragmentManager(), "fragment_dorbeno_list_edit_personal_list");
				}
			}
			return false;
		};
		listAdapter = new PhrasesModule(null, getActivity(), mSelectionListener);
		//setup recycleview
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
		recyclerView.setAdapter(listAdapter);
		listAdapter.addListener(new ItemAdapter.OnItemClickListener() {
			@Override
			public boolean onItemClick(View view, int pPosition) {
				// A view tag of "1" marks an available list, whose view id is then reported as the
				// list id. Any other tag shows the unlock information dialog instead.
				if (String.valueOf(view.getTag()).equals(String.valueOf(1))) {
					//for available list items : select list to display quiz and go to list
					listener.onListSelected(view.getId());
					dismiss();
				} else {
					MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
					alertDialogBuilder.setTitle(R.string.information);
					alertDialogBuilder.setMessage(R.string.dorbeno_unlock_lists);
					alertDialogBuilder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialogBuilder.show();
				}
				return true;
			}
		});
	}

	/**
	 * Restores the previously selected list from shared preferences into the dropdown.
	 */
	private void restoreSelectedList() {
		SharedPreferences mPrefs = AppPreferences.getPreferences(requireActivity(), "dorbeno_module_prefs");
		// With nothing stored, mode 0 (topic lists) is used.
		int mLastMode = mPrefs.getInt("dorbeno_selector_list_mode", 0);
		NamedId mPreferred = findListByMode(mLastMode);
		if (mPreferred == null && !lists.isEmpty()) {
			mPreferred = lists.get(0);
		}
		selectedList = mPreferred;
		if (mPreferred != null) {
			listModeSpinner.setText(getDisplayLabel(mPreferred), false);
		}
	}

	/**
	 * Persists the currently selected list ID/mode to shared preferences.
	 */
	private void persistListMode() {
		SharedPreferences.Editor mEditor = AppPreferences.getPreferences(requireActivity(), "dorbeno_module_prefs").edit();
		NamedId mSelected = selectedList;
		if (mSelected == null) {
			// When no entry is selected, the spinner text is matched against the display labels,
			// then the first entry is used.
			mSelected = findListByName(String.valueOf(listModeSpinner.getText()));
			if (mSelected == null && !lists.isEmpty()) {
				mSelected = lists.get(0);
			}
			selectedList = mSelected;
		}
		if (mSelected != null) {
			mEditor.putInt("dorbeno_selector_list_mode", (int) mSelected.getId());
		}
		mEditor.apply();
	}

	/**
	 * Finds a list in the dropdown data by its mode/ID value.
	 */
	public final NamedId findListByMode(int pMode) {
		for (NamedId current : lists) {
			if ((int) current.getId() == pMode) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Finds a list in the dropdown data by its displayed name.
	 */
	public final NamedId findListByName(String pName) {
		if (pName == null) {
			return null;
		}
		for (NamedId current : lists) {
			if (pName.equals(getDisplayLabel(current))) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Builds a safe text label for dropdown display.
	 */
	public final String getDisplayLabel(NamedId pItem) {
		// Plain toString output is used directly. A value containing "@", the default
		// Object.toString form, triggers a reflective lookup of common name getters. Missing
		// getters and blank results are skipped, and toString is the last fallback.
		String mDisplay = String.valueOf(pItem);
		if (!mDisplay.contains("@")) {
			return mDisplay;
		}

		String[] mMethods = {"getName", "getLabel", "getLibelle", "getTitle", "getTypeName"};
		for (String method : mMethods) {
			try {
				Object value = pItem.getClass().getMethod(method).invoke(pItem);
				if (value != null) {
					String text = String.valueOf(value);
					if (!text.trim().isEmpty()) {
						return text;
					}
				}
			} catch (Exception ignored) {
			}
		}
		return mDisplay;
	}

	/**
	 * Sets text on the dropdown view, supporting TextView or standard view trees.
	 */
	private void setTextOf(View view, String text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
			return;
		}
		// Layouts that are not a bare TextView are expected to hold their label in
		// android.R.id.text1. Otherwise nothing is set.
		TextView mTextView = view.findViewById(android.R.id.text1);
		if (mTextView != null) {
			mTextView.setText(text);
		}
	}

	/**
	 * Method called each time we need to update the cursor with new data from sqlite corresponding to the list search
	 */
	public void reloadCursor() {
		// The previous cursor is closed before it is replaced.
		if (cursor instanceof Cursor) cursor.close();
		cursor = null;

		NamedId sel = selectedList;
		if (sel == null) {
			sel = findListByName(String.valueOf(listModeSpinner.getText()));
			if (sel == null && !lists.isEmpty()) sel = lists.get(0);
			selectedList = sel;
		}
		int mListmode = sel != null ? (int) sel.getId() : 0;

		// Lists are sorted by the French name only when the app language is "fr", and by the
		// English name otherwise.
		String nameCol = AppPreferences.getLanguage(getActivity()).equals("fr") ? "nom_fr" : "nom_en";

		// A mode with no case leaves the cursor null, and the list area keeps its previous
		// content.
		switch (mListmode) {
			case 1:
				cursor = phraseListDatabase.getListsWhere("groupe = 'jlpt' AND categorie = 'general' AND etat IN (1,2,5)", "ordre ASC");
				break;
			case 2:
				cursor = phraseListDatabase.getListsWhere("categorie = 'private' AND etat IN (1,2,5)", "etat ASC, " + nameCol + " ASC");
				break;
			case 3:
				cursor = null;
				break;
			case 0:
				cursor = phraseListDatabase.getListsWhere("groupe = 'thematique' AND categorie = 'general' AND etat IN (1,2,5)", "etat ASC, " + nameCol + " ASC");
				break;
		}

		// The review mode shows counts instead of a list. Each counting cursor is closed as soon
		// as it has been counted.
		if (mListmode == 3) {
			reviewListArea.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);

			// count items to review for expression (0) and comprehension (1)
			int exprCount = 0;
			Cursor c = phrasesCountDatabase.fetchElementsToReviewToday2(0);
			if (c != null) {
				exprCount = c.getCount();
				c.close();
			}
			expressionButton.setText(getString(R.string.expression) + " (" + exprCount + ")");

			int compCount = 0;
			Cursor c2 = phrasesCountDatabase.fetchElementsToReviewToday2(1);
			if (c2 != null) {
				compCount = c2.getCount();
				c2.close();
			}
			comprehensionButton.setText(getString(R.string.comprehension) + " (" + compCount + ")");
		} else {
			reviewListArea.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			// When the query returns no rows, the adapter is emptied.
			if (cursor instanceof Cursor) {
				listItems = new ArrayList();
				// Rewinds to before the first row so the loop reads every row, whatever the
				// cursor's position was.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					final PhraseList result = new PhraseList(cursor);
					final PhraseListItem item = new PhraseListItem(String.valueOf(result.getId()), result);
					listItems.add(item);
				}
				listAdapter.updateDataSet(listItems);
			}
		}
	}

	/**
	 * Receives the id of the selected list
	 */
	public interface ListSelectionListener {
		/**
		 * Receives a list id, or -98 for the expression review and -99 for the comprehension
		 * review.
		 */
		public void onListSelected(long pListStyle);
	}
}
