/*
 * Lets the user choose a kanji list to study, grouped into seven modes picked from a dropdown. The
 * chosen mode is saved under kanji_selector_list_mode and restored on open. reloadCursor turns a
 * mode into a key with modeToKey, gets the matching entry from ListCategories, queries its lists
 * and fills the RecyclerView; mode 6 shows today's review counts instead. A pick goes through
 * ListSelectorListener to the target fragment and then closes the dialog. Edits go through
 * KanjiListEditDialog, whose rename, merge and delete callbacks reload the lists, and locked lists
 * lead to a module install prompt.
 */
package app.kanji7;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.LearningValneRenActivity;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.display.DialogWindowUtils;
import app.database.KanjiDb;
import app.database.KanjiListsDbAdapter;
import app.database.KanjiTrackingQuery;
import adapters.DropdownAdapter;
import app.common.ItemAdapter;
import app.kanji2.IdLabel;
import app.kanji2.KanjiItem;
import app.kanji6.KanjiModuleAdapter;
import app.list.category.ListCategories;
import app.lists.model.ListEntry;
import app.lists.model.ListMode;
import app.prefs.AppPreferences;
import decoration.DividerDecoration;
import kanji.lists.KanjiListSelectorItem;

import java.util.ArrayList;
import java.util.List;

public class KanjiListSelectorFragment extends DialogFragment implements KanjiListEditDialog.EditListener {
	public KanjiListsDbAdapter kanjiRepository;
	public KanjiDb progressRepository;
	public KanjiTrackingQuery reviewRepository;
	public ListCategories listProvider;
	/**
	 * The current list query. Each reloadCursor call closes and replaces it, and it stays null in
	 * review mode or when a mode has no query.
	 */
	public Cursor cursor;
	/**
	 * The target fragment, cast in onCreateView; it receives the chosen list or a review type.
	 */
	public ListSelectorListener listener;

	public KanjiModuleAdapter listAdapter;
	public RecyclerView.LayoutManager layoutManager;
	/**
	 * Rebuilt as a new list on each reload before being handed to the adapter.
	 */
	public List items = new ArrayList();

	public MaterialAutoCompleteTextView listModeSpinner;
	public DropdownAdapter dropdownAdapter;
	/**
	 * The current mode. When it is null, reloadCursor and saveSelectedMode recover it from the
	 * spinner text or fall back to the first mode.
	 */
	public IdLabel selectedItem;
	/**
	 * IdLabel entries whose ids 0 to 6 are the mode numbers saved in preferences. Ids 0 to 5 map
	 * to keys in modeToKey, and 6 is the review mode handled directly in reloadCursor.
	 */
	public ArrayList modeItems = new ArrayList();

	public RecyclerView recyclerView;

	public KanjiListEditDialog editListDialog;

	public LinearLayout reviewListArea;
	public LinearLayout audiobookArea;
	public MaterialButton recognitionButton;
	public MaterialButton writingButton;
	public MaterialButton downloadAudiobookButton;
	public MaterialButton goToQuizButton;
	public MaterialButton goToLearningButton;

	/**
	 * Set from the arguments: 0 shows the quiz shortcut and any other value the learning shortcut.
	 */
	public int contextMode = 0;

	/**
	 * Builds the seven modes, the first four with fixed labels and the rest from string resources.
	 * It installs an adapter that labels both the closed field and the popup rows through
	 * itemLabel.
	 */
	private void setupDropdown() {
		modeItems = new ArrayList<IdLabel>();

		modeItems.add(new IdLabel(0L, "JLPT"));
		modeItems.add(new IdLabel(1L, "Jouyou"));
		modeItems.add(new IdLabel(2L, "Kanji Kentei"));
		modeItems.add(new IdLabel(3L, "Audiobook"));
		modeItems.add(new IdLabel(4L, getString(R.string.misc)));
		modeItems.add(new IdLabel(5L, getString(R.string.my_personal_lists)));
		modeItems.add(new IdLabel(6L, getString(R.string.todays_review)));

		final Context ctx = requireContext();

		dropdownAdapter = new DropdownAdapter(
				ctx,
				R.layout.ja_dropdown_item,
				modeItems
		) {
			@NonNull
			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				IdLabel item = (IdLabel) getItem(position);
				// Labels go through itemLabel so the text does not depend on IdLabel's toString; a
				// null item gets an empty label.
				setTextOf(v, item != null ? itemLabel(item) : "");
				return v;
			}

			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				IdLabel item = (IdLabel) getItem(position);
				setTextOf(v, item != null ? itemLabel(item) : "");
				return v;
			}
		};

		listModeSpinner.setAdapter(dropdownAdapter);

		// Preselects the first mode; restoreSelection runs right after and may replace it.
		if (!modeItems.isEmpty()) {
			selectedItem = (IdLabel) modeItems.get(0);
			listModeSpinner.setText(itemLabel(selectedItem), false);
		}
	}


	/**
	 * Writes the current mode id, falling back first to the mode whose label matches the spinner
	 * text and then to the first mode. commit writes synchronously, unlike apply.
	 */
	private void saveSelectedMode() {
		SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
		SharedPreferences.Editor editor = prefs.edit();

		IdLabel selected = selectedItem;
		if (selected == null) {
			selected = findItemByLabel(String.valueOf(listModeSpinner.getText()));
			if (selected == null && !modeItems.isEmpty()) {
				selected = (IdLabel) modeItems.get(0);
			}
			selectedItem = selected;
		}

		if (selected != null) {
			editor.putInt("kanji_selector_list_mode", (int) selected.getId());
		}

		editor.commit();
	}


	/**
	 * Wires the RecyclerView. An edit request opens KanjiListEditDialog for that row's list id,
	 * and a row click either reports a selection or offers the install prompt.
	 */
	private void setupListView() {
		KanjiListSelectorItem.KanjiListActionListener klActionListener = new KanjiListSelectorItem
				.KanjiListActionListener() {
			@Override
			public boolean onEditRequested(int position) {
				KanjiListSelectorItem item = (KanjiListSelectorItem) listAdapter.getItem(position);
				Bundle args = new Bundle();
				args.putLong("args_selected_private_list", item.getKanjiList().getRowId());
				// Keeps the edit dialog from being shown twice: it must not already be added, and
				// no fragment with the same tag may exist.
				if (! editListDialog.isAdded()) {
					editListDialog.setArguments(args);
					if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag(
							"fragment_kanji_list_edit_personal_list") == null) {
						editListDialog.show(getActivity().getSupportFragmentManager(),
								"fragment_kanji_list_edit_personal_list");
					}
				}

				return false;
			}
		};

		// The adapter starts with no data; reloadCursor supplies the items.
		listAdapter = new KanjiModuleAdapter(null, getActivity(), klActionListener);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
		recyclerView.setAdapter(listAdapter);

		listAdapter.addListener(new ItemAdapter.OnItemClickListener() {
			@Override
			public boolean onItemClick(View view, int position) {
				// Rows whose view tag reads "1" are open: the clicked view's id goes to the
				// listener and the dialog closes. Any other tag, including no tag (which reads
				// "null"), opens the install prompt.
				if (String.valueOf(view.getTag()).equals(String.valueOf(1))) {
					listener.onSelected(view.getId());
					dismiss();
				} else {
					showInstallPrompt();
				}


				return true;
			}
		});
	}


	private void showInstallPrompt() {
		MaterialAlertDialogBuilder ald = new MaterialAlertDialogBuilder(getActivity());
		ald.setTitle(R.string.information);
		ald.setMessage(R.string.kanji_list_locked_install);

		ald.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});

		// Installing opens the module manager for module 5 and finishes the host activity; the
		// close button only dismisses the prompt.
		ald.setPositiveButton(R.string.install_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent classIntent = new Intent();
				classIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				classIntent.setClass(getActivity(), ModuleManagerInstallActivity.class);
				classIntent.putExtra("ARGS_SELECTED_MODULE_ID", 5);
				startActivity(classIntent);

				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});

		ald.show();
	}


	/**
	 * Each edit callback only reloads the current mode's lists, because a rename, merge or delete
	 * can change what the query returns.
	 */
	@Override
	public void onListRenamed(String oldName) {
		reloadCursor();
	}


	@Override
	public void onListMerged(long targetListId, long listId) {
		reloadCursor();
	}


	@Override
	public void onListDeleted(long listId) {
		reloadCursor();
	}


	/**
	 * Writes into the view itself when it is a TextView, otherwise into its android.R.id.text1
	 * child. A view with neither is left unchanged.
	 */
	public final void setTextOf(View v, String text) {
		if (v instanceof TextView) {
			((TextView) v).setText(text);
			return;
		}

		TextView tv = v.findViewById(android.R.id.text1);
		if (tv != null) {
			tv.setText(text);
		}
	}


	/**
	 * Reads the saved mode id, 0 by default, and selects the matching mode. An unknown id, such as
	 * a stored 9, falls back to the first mode, JLPT.
	 */
	private void restoreSelection() {
		SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
		int savedMode = prefs.getInt("kanji_selector_list_mode", 0);

		IdLabel selected = findItemByMode(savedMode);
		if (selected == null && !modeItems.isEmpty()) {
			selected = (IdLabel) modeItems.get(0);
		}

		selectedItem = selected;

		if (selectedItem != null) {
			listModeSpinner.setText(itemLabel(selectedItem), false);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		// The no-title feature must be requested before the content view exists.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View v = inflater.inflate(R.layout.fragment_kanji_list_selector, container, false);

		// A target fragment that does not implement ListSelectorListener fails here with
		// ClassCastException, and without a target the listener is null.
		this.listener = ((ListSelectorListener) getTargetFragment());

		// The repositories stay open until onDestroy because reloadCursor and the review counts
		// use them on every mode change.
		kanjiRepository = new KanjiListsDbAdapter(getActivity());
		kanjiRepository.open();
		progressRepository = new KanjiDb(getActivity());
		progressRepository.open5();
		reviewRepository = new KanjiTrackingQuery(getActivity());
		reviewRepository.withDatabase();
		listProvider = new ListCategories();

		recyclerView = (RecyclerView) v.findViewById(R.id.kanji_recyclerview);
		listModeSpinner = v.findViewById(R.id.list_mode_spinner);
		disableKeyboardInput(listModeSpinner);

		reviewListArea = v.findViewById(R.id.review_list_area);
		audiobookArea = v.findViewById(R.id.ja_audiobook_area);
		recognitionButton = v.findViewById(R.id.select_review_button_recognition);
		writingButton = v.findViewById(R.id.select_review_button_writing);
		downloadAudiobookButton = v.findViewById(R.id.download_ja_audiobook);
		goToQuizButton = v.findViewById(R.id.select_review_button_go_to_quiz);
		goToLearningButton = v.findViewById(R.id.select_review_button_go_to_learning);

		final int modeClicked = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs").getInt(
				"kanji_selector_list_mode_clicked", 0);
		// The blink runs on every open until a mode has been picked once, which sets
		// kanji_selector_list_mode_clicked to 1.
		if (modeClicked == 0) {
			//Animate the list mode spinner to tell it is clickable.
			Animation blinkAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_blink);
			listModeSpinner.startAnimation(blinkAnim);
		}

		Bundle args = getArguments();
		// Without arguments both shortcuts stay hidden. With arguments, context mode 0 shows the
		// quiz button and any other value the learning button.
		if (args != null) {
			contextMode = args.getInt("args_context_mode", 0);
			if (contextMode == 0) {
				goToQuizButton.setVisibility(View.VISIBLE);
				goToLearningButton.setVisibility(View.GONE);
			} else {
				goToQuizButton.setVisibility(View.GONE);
				goToLearningButton.setVisibility(View.VISIBLE);
			}
		} else {
			goToQuizButton.setVisibility(View.GONE);
			goToLearningButton.setVisibility(View.GONE);
		}

		editListDialog = new KanjiListEditDialog();
		// This fragment becomes the edit dialog's target under request code 15 and implements its
		// EditListener callbacks.
		editListDialog.setTargetFragment(this, 15);

		// Order matters: restoreSelection needs modeItems and the adapter from setupDropdown, and
		// listAdapter must exist before reloadCursor fills it.
		setupDropdown();
		restoreSelection();
		setupListView();
		reloadCursor();


		///////////////////////////////////////////////////////////////////////////////////////////
		// BUTTON ACTIONS
		///////////////////////////////////////////////////////////////////////////////////////////

		goToQuizButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
				SharedPreferences.Editor editor = prefs.edit();
				// Stores review mode 6 and the learning-list value -98 before leaving, so
				// restoreSelection reopens this dialog in review mode.
				editor.putInt("kanji_selector_list_mode", 6);
				editor.putLong("selected_learning_list", -98);
				editor.commit();

				//reset forced ids/title
				Intent classIntent = new Intent();
				classIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				//don't reload the same previous activity in the backstack (if any)
				classIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// These are static fields and keep their values across launches, so they are
				// emptied before each quiz start.
				Setup.forcedDynamicKanjiIds = new ArrayList<>();
				Setup.forcedDynamicKanjiTitle = "";
				classIntent.setClass(getActivity(), Setup.class);
				startActivity(classIntent);

				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});


		goToLearningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
				SharedPreferences.Editor editor = prefs.edit();
				// Same stored values as the quiz shortcut, but the learning path leaves Setup's
				// static fields untouched.
				editor.putInt("kanji_selector_list_mode", 6);
				editor.putLong("selected_learning_list", -98);
				editor.commit();

				Intent classIntent = new Intent();
				classIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				//don't reload the same previous activity in the backstack (if any)
				classIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				classIntent.setClass(getActivity(), LearningValneRenActivity.class);
				startActivity(classIntent);

				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});


		listModeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IdLabel item = (IdLabel) dropdownAdapter.getItem(position);
				selectedItem = item;
				saveSelectedMode();
				reloadCursor();

				// modeClicked was read once at creation, so every pick in this dialog rewrites the
				// flag; later opens skip the blink.
				if (modeClicked == 0) {
					SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("kanji_selector_list_mode_clicked", 1);
					editor.commit();
				}
			}
		});


		recognitionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Review types are reported as fixed negative ids in place of a list id: -98 for
				// recognition and -99 for writing.
				listener.onSelected(-98L);
				dismiss();
			}
		});


		writingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSelected(-99L);
				dismiss();
			}
		});

		downloadAudiobookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					 Intent intent = new Intent(Intent.ACTION_VIEW);
					 // Opens the store page through the market scheme. If no app handles it,
					 // ActivityNotFoundException leads to a toast and the dialog stays open.
					 intent.setData(Uri.parse("market://details?id=" + "com.dorrevio.android.japaneseaudiobook"));
					 if (getActivity() != null) {
						 getActivity().startActivity(intent);
					 }
					 dismiss();

				} catch (ActivityNotFoundException exception) {
					Toast.makeText(getActivity(), "Google Play not available on this device", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return v;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the repositories and the last list cursor; setting cursor to null means a later
		// reloadCursor will not close it again.
		kanjiRepository.closeHelper();
		progressRepository.close();
		reviewRepository.reload();

		if (cursor instanceof Cursor) {
			cursor.close();
			cursor = null;
		}
	}


	@Override
	public void onStart() {
		super.onStart();

		//resize dialog
		if (getActivity() != null) {
			// Phones get a full-screen dialog and large screens half the screen width.
			boolean jasensei_phone = !getActivity().getResources().getBoolean(R.bool.screen_is_large);
			if (jasensei_phone) {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
			}
		}
	}


	/**
	 * Turns the field into a pick-only dropdown by removing its key listener, text cursor and
	 * selection. The previous KeyListener is kept in the view tag.
	 */
	public final void disableKeyboardInput(MaterialAutoCompleteTextView view) {
		android.text.method.KeyListener previous = view.getKeyListener();
		view.setKeyListener(null);
		view.setCursorVisible(false);
		view.setLongClickable(false);
		view.setTextIsSelectable(false);
		view.setTag(previous);
	}


	/**
	 * Returns null for modes without a key (6, or any value outside 0 to 5) and when
	 * ListCategories has no entry. Otherwise it queries the lists matching the entry's name and
	 * description.
	 */
	public final Cursor queryCursor(int mode) {
		String key = modeToKey(mode);
		if (key == null) return null;

		ListEntry entry = listProvider.getList(key, getActivity(), ListMode.SELECT_FOR_STUDY);
		if (entry == null) return null;

		return kanjiRepository.queryWhere(entry.getName(), entry.getDescription());
	}

	public final IdLabel findItemByMode(int mode) {
		for (Object o : modeItems) {
			IdLabel item = (IdLabel) o;
			// Ids are longs and are cast to int for the comparison.
			if ((int) item.getId() == mode) {
				return item;
			}
		}
		return null;
	}


	public final IdLabel findItemByLabel(String label) {
		if (label == null) return null;

		for (Object o : modeItems) {
			IdLabel item = (IdLabel) o;
			if (label.equals(itemLabel(item))) {
				return item;
			}
		}
		return null;
	}


	public final String modeToKey(int mode) {
		switch (mode) {
			case 0: return "jlpt";
			case 1: return "jouyou";
			case 2: return "kentei";
			case 3: return "audiobook";
			case 4: return "misc";
			case 5: return "personal";
			default: return null;
		}
	}


	/**
	 * Uses toString unless the result contains "@", as the default Object toString (class name,
	 * "@", hash) does. In that case it tries getName, getLabel, getLibelle, getTitle and
	 * getTypeName by reflection and returns the first non-blank value. A missing method or failed
	 * call is skipped, and if none gives text the raw toString is returned.
	 */
	public final String itemLabel(IdLabel item) {
		String str = String.valueOf(item);
		if (!str.contains("@")) return str;

		String[] methods = new String[]{"getName", "getLabel", "getLibelle", "getTitle", "getTypeName"};
		for (String methodName : methods) {
			try {
				Object value = item.getClass().getMethod(methodName).invoke(item);
				if (value != null) {
					String label = String.valueOf(value);
					if (!label.trim().isEmpty()) {
						return label;
					}
				}
			} catch (Exception ignored) {
			}
		}

		return str;
	}

	/**
	 * Rebuilds the view for the current mode. It resolves the mode the same way saveSelectedMode
	 * does, closes the old cursor, then either shows review counts for mode 6 or the lists from
	 * queryCursor.
	 */
	public void reloadCursor() {
		if (cursor instanceof Cursor) {
			cursor.close();
		}
		cursor = null;

		IdLabel selected = selectedItem;
		if (selected == null) {
			selected = findItemByLabel(String.valueOf(listModeSpinner.getText()));
			if (selected == null && !modeItems.isEmpty()) {
				selected = (IdLabel) modeItems.get(0);
			}
			selectedItem = selected;
		}

		int selectedMode = selected != null ? (int) selected.getId() : 0;

		if (selectedMode == 6) {
			cursor = null;
		} else {
			cursor = queryCursor(selectedMode);
		}

		if (selectedMode == 6) { //review
			reviewListArea.setVisibility(View.VISIBLE);
			audiobookArea.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);

			//Display number of kanjis for recognition/writing review
			Cursor recogCursor = reviewRepository.fetchElementsToReviewToday2(0);
			if (recogCursor instanceof Cursor && recogCursor.getCount() > 0) {
				recognitionButton.setText(getString(R.string.recognition) + " (" + recogCursor.getCount() + ")");
			} else {
				recognitionButton.setText(getString(R.string.recognition) + " (0)");
			}
			if (recogCursor != null) {
				recogCursor.close();
			}

			Cursor writingCursor = reviewRepository.fetchElementsToReviewToday2(1);
			if (writingCursor instanceof Cursor && writingCursor.getCount() > 0) {
				writingButton.setText(getString(R.string.writing) + " (" + writingCursor.getCount() + ")");
			} else {
				writingButton.setText(getString(R.string.writing) + " (0)");
			}
			if (writingCursor != null) {
				writingCursor.close();
			}
		} else {
			reviewListArea.setVisibility(View.GONE);
			audiobookArea.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);

			// In audiobook mode, when the companion package is not installed, the download area
			// replaces the list.
			if (selectedMode == 3 && !JaSenseiApplication.isPackageInstalled("com.dorrevio.android.japaneseaudiobook", getActivity())) {
				audiobookArea.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}

			// When the query returns no rows, the adapter is emptied.
			if (cursor instanceof Cursor) {
				// Re-init items
				items = new ArrayList();
				// Rewinds so every row is read; each row becomes a KanjiListSelectorItem keyed by
				// its row id as a string.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					KanjiItem ki = new KanjiItem(cursor);
					KanjiListSelectorItem item = new KanjiListSelectorItem(String.valueOf(ki.getRowId()), ki);
					items.add(item);
				}

				// Reached only for a non-null cursor; when queryCursor returns null, the adapter
				// keeps its previous items.
				listAdapter.updateDataSet(items);
			}
		}
	}


	/**
	 * Implemented by the target fragment. onSelected receives either the clicked row view's id or
	 * -98 or -99 for a review type.
	 */
	public interface ListSelectorListener {
		void onSelected(long id);
	}
}
