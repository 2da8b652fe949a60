/*
 * Shows a filter dialog for a list of item IDs passed in its arguments, sorting each ID into a
 * "new" list or a level range once per skill: WordListQuery.idCache drives the recognition column
 * and WordListQuery.nameCache the writing column. Each of the ten checkboxes stands for one of
 * these lists, shows its size as its text, and the union of the checked lists is kept in
 * selectedItems. onCreateView binds the views, restores the checks from static WordListQuery
 * flags, categorizes the IDs, and wires taps and long presses that change checks and recompute the
 * union. Apply writes the checks and the selected IDs back to WordListQuery, notifies the target
 * fragment and closes the dialog, while a hint shown on the first openings is switched off through
 * shared preferences.
 */
package app.kanji8;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import vocabulary4.WordListQuery;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

// This class opens a dialog displaying various categories of items in the current list and allowing the user to choose a subset of them
// The selection choice of the user is applied on the list and that operation happens when they confirm by clicking "apply".
public class BrowseFiltersDialog extends DialogFragment {
	/**
	 * Callback to the target fragment, fired after commitFilters has stored the new state in
	 * WordListQuery, so the callee can read it there.
	 */
	public interface FiltersListener {
		void onFiltersApplied();
	}

	/**
	 * Taken from getTargetFragment in onCreateView; the caller must set a target that implements
	 * FiltersListener, or the cast throws.
	 */
	public FiltersListener listener;

	/**
	 * IDs to filter, replaced in onCreateView by the argument list; every element is cast to
	 * Integer when categorized.
	 */
	public ArrayList itemIds = new ArrayList<Integer>();

	// View object declaration
	public ConstraintLayout sorting_area, sub_menu_sorting;
	public TextView jlpt_levels_title, text_10days;
	public CheckBox write_chk_today, recog_chk_today, recog_chk_3days, write_chk_10days,
			recog_chk_10days, write_chk_more10days, recog_chk_more10days, write_chk_3days;
	public TextView text_more10days, text_3days, text_today, text_tolearn;
	public CheckBox write_chk_tolearn, recog_chk_tolearn;
	public ImageView recognition_icon, write_icon;
	/**
	 * Filled in bindViews in row order (to learn, today, 3 days, 10 days, more than 10 days) and
	 * used for whole-column changes; writeCheckboxes uses the same order.
	 */
	public ArrayList recogCheckboxes = new ArrayList<CheckBox>();
	public ArrayList writeCheckboxes = new ArrayList<CheckBox>();
	public TextView total_remaining_value, hint_text;
	public MaterialButton button_apply;

	/**
	 * Buckets rebuilt by categorizeItems, one set of five per skill; within a skill an ID lands in
	 * at most one bucket.
	 */
	public ArrayList newItemIds = new ArrayList<Integer>();
	public ArrayList recog_level0Ids = new ArrayList<Integer>();
	public ArrayList recog_level1to3Ids = new ArrayList<Integer>();
	public ArrayList recog_level4to10Ids = new ArrayList<Integer>();
	public ArrayList recog_levelover10Ids = new ArrayList<Integer>();
	public ArrayList writeNewItemIds = new ArrayList<Integer>();
	public ArrayList write_level0Ids = new ArrayList<Integer>();
	public ArrayList write_level1to3Ids = new ArrayList<Integer>();
	public ArrayList write_level4to10Ids = new ArrayList<Integer>();
	public ArrayList write_levelover10Ids = new ArrayList<Integer>();

	/**
	 * Union of the buckets whose checkboxes are checked; the LinkedHashSet drops an ID found in
	 * both skills and keeps first-insertion order, recognition buckets before writing buckets.
	 */
	public Set<Integer> selectedItems = new LinkedHashSet<Integer>();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);

		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// request a window without the title
		if (getDialog() != null && getDialog().getWindow() != null) {
			// requestFeature is only accepted before the window gets its content, which is why it
			// runs here, before the inflated view is returned.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View rootView = inflater.inflate(R.layout.fragment_kanji_flashcards_browse_filters, container, false);

		// target fragment for callback
		this.listener = (FiltersListener) getTargetFragment();

		// The dialog expects its arguments to carry an Integer list under this key.
		itemIds = getArguments().getIntegerArrayList("args_data_ids_integers"); // list of IDs sent

		// find or inflate the views
		bindViews(rootView);

		// bindViews must run first, since restoring the checks and categorizing write to the bound
		// checkboxes; categorizing also fills the total label.
		restoreChecks();

		updateHint();

		// click events
		button_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State is committed before the listener runs, so onFiltersApplied sees the new
				// flags and selectedIds.
				commitFilters();
				listener.onFiltersApplied();
				dismiss();
			}
		});

		recognition_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the icon toggles the whole recognition column, keyed on the "to learn"
				// box alone: if it is checked all five are cleared, otherwise all five are set,
				// whatever the other four were.
				if (recog_chk_tolearn.isChecked()) {
					for (Object chk : recogCheckboxes) {
						((CheckBox) chk).setChecked(false);
					}
				} else {
					for (Object chk : recogCheckboxes) {
						((CheckBox) chk).setChecked(true);
					}
				}
				// Short taps on icons and row labels count as the gesture taught by hint 1.
				dismissHint1Permanently();
				updateSelection();
			}
		});
		// The checkbox toggles itself before this listener runs, so only the selection needs
		// recomputing.
		for (Object chk : recogCheckboxes) {
			((CheckBox) chk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateSelection();
				}
			});
		}

		write_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same column toggle as the recognition icon, keyed on the writing "to learn" box.
				if (write_chk_tolearn.isChecked()) {
					for (Object chk : writeCheckboxes) {
						((CheckBox) chk).setChecked(false);
					}
				} else {
					for (Object chk : writeCheckboxes) {
						((CheckBox) chk).setChecked(true);
					}
				}
				dismissHint1Permanently();
				updateSelection();
			}
		});
		for (Object chk : writeCheckboxes) {
			((CheckBox) chk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateSelection();
				}
			});
		}

		// Tapping a row label toggles that row in both columns, keyed on the recognition box: with
		// recognition checked and writing unchecked, both end up unchecked.
		text_tolearn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recog_chk_tolearn.isChecked()) {
					recog_chk_tolearn.setChecked(false);
					write_chk_tolearn.setChecked(false);
				} else {
					recog_chk_tolearn.setChecked(true);
					write_chk_tolearn.setChecked(true);
				}
				dismissHint1Permanently();
				updateSelection();
			}
		});
		text_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recog_chk_today.isChecked()) {
					recog_chk_today.setChecked(false);
					write_chk_today.setChecked(false);
				} else {
					recog_chk_today.setChecked(true);
					write_chk_today.setChecked(true);
				}
				dismissHint1Permanently();
				updateSelection();
			}
		});
		text_3days.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recog_chk_3days.isChecked()) {
					recog_chk_3days.setChecked(false);
					write_chk_3days.setChecked(false);
				} else {
					recog_chk_3days.setChecked(true);
					write_chk_3days.setChecked(true);
				}
				dismissHint1Permanently();
				updateSelection();
			}
		});
		text_10days.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recog_chk_10days.isChecked()) {
					recog_chk_10days.setChecked(false);
					write_chk_10days.setChecked(false);
				} else {
					recog_chk_10days.setChecked(true);
					write_chk_10days.setChecked(true);
				}
				dismissHint1Permanently();
				updateSelection();
			}
		});
		text_more10days.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recog_chk_more10days.isChecked()) {
					recog_chk_more10days.setChecked(false);
					write_chk_more10days.setChecked(false);
				} else {
					recog_chk_more10days.setChecked(true);
					write_chk_more10days.setChecked(true);
				}
				dismissHint1Permanently();
				updateSelection();
			}
		});

		// long clicks starting from left side toward right side, and option by option
		recognition_icon.setOnLongClickListener(new View.OnLongClickListener() {
			// A long press isolates one column or one row: everything else is cleared and only the
			// pressed group is checked; returning true consumes the press so the tap listener does
			// not fire as well.
			@Override
			public boolean onLongClick(View v) {
				for (Object chk : recogCheckboxes) {
					((CheckBox) chk).setChecked(true);
				}
				for (Object chk : writeCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				// Long presses count as the gesture taught by hint 2; if hint 1 is still pending,
				// updateHint keeps showing hint 1.
				dismissHint2Permanently();
				updateSelection();
				return true;
			}
		});

		write_icon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				for (Object chk : recogCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				for (Object chk : writeCheckboxes) {
					((CheckBox) chk).setChecked(true);
				}
				dismissHint2Permanently();
				updateSelection();
				return true;
			}
		});

		// Both columns are cleared first, then only this row's two boxes are checked.
		text_tolearn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				for (Object chk : writeCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				for (Object chk : recogCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				dismissHint2Permanently();
				CheckBox recog_chk_temp = recog_chk_tolearn;
				recog_chk_temp.setChecked(true);
				CheckBox write_chk_temp = write_chk_tolearn;
				write_chk_temp.setChecked(true);
				updateSelection();
				return true;
			}
		});

		text_today.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				for (Object chk : writeCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				for (Object chk : recogCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				dismissHint2Permanently();
				CheckBox recog_chk_temp = recog_chk_today;
				recog_chk_temp.setChecked(true);
				CheckBox write_chk_temp = write_chk_today;
				write_chk_temp.setChecked(true);
				updateSelection();
				return true;
			}
		});


		text_3days.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				for (Object chk : writeCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				for (Object chk : recogCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				dismissHint2Permanently();
				CheckBox recog_chk_temp = recog_chk_3days;
				recog_chk_temp.setChecked(true);
				CheckBox write_chk_temp = write_chk_3days;
				write_chk_temp.setChecked(true);
				updateSelection();
				return true;
			}
		});

		text_10days.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				for (Object chk : writeCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				for (Object chk : recogCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				dismissHint2Permanently();
				CheckBox recog_chk_temp = recog_chk_10days;
				recog_chk_temp.setChecked(true);
				CheckBox write_chk_temp = write_chk_10days;
				write_chk_temp.setChecked(true);
				updateSelection();
				return true;
			}
		});

		text_more10days.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				for (Object chk : writeCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				for (Object chk : recogCheckboxes) {
					((CheckBox) chk).setChecked(false);
				}
				dismissHint2Permanently();
				CheckBox recog_chk_temp = recog_chk_more10days;
				recog_chk_temp.setChecked(true);
				CheckBox write_chk_temp = write_chk_more10days;
				write_chk_temp.setChecked(true);
				updateSelection();
				return true;
			}
		});

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		final Activity activity = getActivity();
		if (activity != null) {
			// dialog style
			if (!activity.getResources().getBoolean(R.bool.screen_is_large)) { // non-large screen -> almost full screen
				// Screens flagged as not large get a dialog 93 percent of the width; large screens
				// get 40 percent.
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			} else { // large screen - dialog width ratio of 0.4
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
			}
		}
	}

	private void bindViews(View rootView) {
		sorting_area = rootView.findViewById(R.id.sorting_area);
		sub_menu_sorting = rootView.findViewById(R.id.sub_menu_sorting);
		jlpt_levels_title = rootView.findViewById(R.id.jlpt_levels_title);
		text_10days = rootView.findViewById(R.id.filters_skill_text_10days);
		write_chk_today = rootView.findViewById(R.id.filters_skill_write_chk_today);
		recog_chk_today = rootView.findViewById(R.id.filters_skill_recog_chk_today);
		recog_chk_3days = rootView.findViewById(R.id.filters_skill_recog_chk_3days);
		write_chk_10days = rootView.findViewById(R.id.filters_skill_write_chk_10days);
		recog_chk_10days = rootView.findViewById(R.id.filters_skill_recog_chk_10days);
		write_chk_more10days = rootView.findViewById(R.id.filters_skill_write_chk_more10days);
		recog_chk_more10days = rootView.findViewById(R.id.filters_skill_recog_chk_more10days);
		write_chk_3days = rootView.findViewById(R.id.filters_skill_write_chk_3days);
		text_more10days = rootView.findViewById(R.id.filters_skill_text_more10days);
		text_3days = rootView.findViewById(R.id.filters_skill_text_3days);
		text_today = rootView.findViewById(R.id.filters_skill_text_today);
		text_tolearn = rootView.findViewById(R.id.filters_skill_text_tolearn);
		write_chk_tolearn = rootView.findViewById(R.id.filters_skill_write_chk_tolearn);
		recog_chk_tolearn = rootView.findViewById(R.id.filters_skill_recog_chk_tolearn);
		recognition_icon = rootView.findViewById(R.id.filters_skill_recognition_icon);
		write_icon = rootView.findViewById(R.id.filters_skill_write_icon);
		total_remaining_value = rootView.findViewById(R.id.total_remaining_value);
		hint_text = rootView.findViewById(R.id.hint_text);
		button_apply = rootView.findViewById(R.id.button_apply);

		// The list order matters only for readability of the loops; column toggles read the "to
		// learn" boxes directly, not the list head.
		recogCheckboxes.add(recog_chk_tolearn);
		recogCheckboxes.add(recog_chk_today);
		recogCheckboxes.add(recog_chk_3days);
		recogCheckboxes.add(recog_chk_10days);
		recogCheckboxes.add(recog_chk_more10days);

		writeCheckboxes.add(write_chk_tolearn);
		writeCheckboxes.add(write_chk_today);
		writeCheckboxes.add(write_chk_3days);
		writeCheckboxes.add(write_chk_10days);
		writeCheckboxes.add(write_chk_more10days);
	}

	private void restoreChecks() {
		// The ten static flags in WordListQuery carry the check state between openings; each flag
		// maps to exactly one checkbox, mirrored by commitFilters.
		if (WordListQuery.showMeaning) {recog_chk_tolearn.setChecked(true);} else {recog_chk_tolearn.setChecked(false);}
		if (WordListQuery.showReading) {recog_chk_today.setChecked(true);} else {recog_chk_today.setChecked(false);}
		if (WordListQuery.showStrokes) {recog_chk_3days.setChecked(true);} else {recog_chk_3days.setChecked(false);}
		if (WordListQuery.showJlpt) {recog_chk_10days.setChecked(true);} else {recog_chk_10days.setChecked(false);}
		if (WordListQuery.showGrade) {recog_chk_more10days.setChecked(true);} else {recog_chk_more10days.setChecked(false);}

		if (WordListQuery.showFrequency) {write_chk_tolearn.setChecked(true);} else {write_chk_tolearn.setChecked(false);}
		if (WordListQuery.showRadicals) {write_chk_today.setChecked(true);} else {write_chk_today.setChecked(false);}
		if (WordListQuery.showExamples) {write_chk_3days.setChecked(true);} else {write_chk_3days.setChecked(false);}
		if (WordListQuery.showKanjiCount) {write_chk_10days.setChecked(true);} else {write_chk_10days.setChecked(false);}
		if (WordListQuery.showAudio) {write_chk_more10days.setChecked(true);} else {write_chk_more10days.setChecked(false);}

		// Categorizing after restoring lets its final updateSelection build the union from the
		// restored checks.
		categorizeItems();
	}

	private void categorizeItems() {

		// Buckets are cleared first so a rerun never doubles IDs.
		newItemIds.clear();
		recog_level0Ids.clear();
		recog_level1to3Ids.clear();
		recog_level4to10Ids.clear();
		recog_levelover10Ids.clear();

		writeNewItemIds.clear();
		write_level0Ids.clear();
		write_level1to3Ids.clear();
		write_level4to10Ids.clear();
		write_levelover10Ids.clear();

		int cacheLevel;

		// handle recognition ("recog") skill first, then writing skill
		for (int i = 0; i < itemIds.size(); i++) {
			// The caches are keyed by long, so each Integer ID is unboxed and widened; an ID
			// absent from a cache counts as new for that skill.
			if (!WordListQuery.idCache.containsKey((long) (Integer) itemIds.get(i))) { // new item
				newItemIds.add((Integer) itemIds.get(i));
			} else { // otherwise item of certain level in cache
				cacheLevel = (Integer) WordListQuery.idCache.get((long) (Integer) itemIds.get(i));
				// Levels split as 0, 1 to 3, 4 to 10 and above 10; for example level 7 goes to
				// recog_level4to10Ids, and a negative level lands in no bucket, so such an ID can
				// only be selected through the other skill.
				if (cacheLevel >= 0 && cacheLevel <= 3) {
					if (cacheLevel == 0) {
						recog_level0Ids.add((Integer) itemIds.get(i));
					} else {
						recog_level1to3Ids.add((Integer) itemIds.get(i));
					}
				} else {
					if (cacheLevel >= 4 && cacheLevel <= 10) {
						recog_level4to10Ids.add((Integer) itemIds.get(i));
					} else {
						if (cacheLevel > 10) {
							recog_levelover10Ids.add((Integer) itemIds.get(i));
						}
					}
				}
			}
		}

		// The writing pass repeats the same split against nameCache, so one ID can sit, say, in
		// the recognition level 0 bucket and in the writing new bucket.
		for (int i = 0; i < itemIds.size(); i++) {
			if (!WordListQuery.nameCache.containsKey((long) (Integer) itemIds.get(i))) { // new item
				writeNewItemIds.add((Integer) itemIds.get(i));
			} else { // otherwise item of certain level in cache
				cacheLevel = (Integer) WordListQuery.nameCache.get((long) (Integer) itemIds.get(i));
				if (cacheLevel >= 0 && cacheLevel <= 3) {
					if (cacheLevel == 0) {
						write_level0Ids.add((Integer) itemIds.get(i));
					} else {
						write_level1to3Ids.add((Integer) itemIds.get(i));
					}
				} else {
					if (cacheLevel >= 4 && cacheLevel <= 10) {
						write_level4to10Ids.add((Integer) itemIds.get(i));
					} else {
						if (cacheLevel > 10) {
							write_levelover10Ids.add((Integer) itemIds.get(i));
						}
					}
				}
			}
		}

		// Each checkbox label shows the size of its bucket, not a description.
		recog_chk_tolearn.setText(String.valueOf(newItemIds.size()));
		recog_chk_today.setText(String.valueOf(recog_level0Ids.size()));
		recog_chk_3days.setText(String.valueOf(recog_level1to3Ids.size()));
		recog_chk_10days.setText(String.valueOf(recog_level4to10Ids.size()));
		recog_chk_more10days.setText(String.valueOf(recog_levelover10Ids.size()));

		write_chk_tolearn.setText(String.valueOf(writeNewItemIds.size()));
		write_chk_today.setText(String.valueOf(write_level0Ids.size()));
		write_chk_3days.setText(String.valueOf(write_level1to3Ids.size()));
		write_chk_10days.setText(String.valueOf(write_level4to10Ids.size()));
		write_chk_more10days.setText(String.valueOf(write_levelover10Ids.size()));

		// Refreshes selectedItems and the total label from the new buckets.
		updateSelection();
	}

	private void updateSelection() {
		// regenerate new selection according to selected filters
		selectedItems.clear();

		if (recog_chk_tolearn.isChecked()) {
			selectedItems.addAll(newItemIds);
		}
		if (recog_chk_today.isChecked()) {
			selectedItems.addAll(recog_level0Ids);
		}
		if (recog_chk_3days.isChecked()) {
			selectedItems.addAll(recog_level1to3Ids);
		}
		if (recog_chk_10days.isChecked()) {
			selectedItems.addAll(recog_level4to10Ids);
		}
		if (recog_chk_more10days.isChecked()) {
			selectedItems.addAll(recog_levelover10Ids);
		}

		if (write_chk_tolearn.isChecked()) {
			selectedItems.addAll(writeNewItemIds);
		}
		if (write_chk_today.isChecked()) {
			selectedItems.addAll(write_level0Ids);
		}
		if (write_chk_3days.isChecked()) {
			selectedItems.addAll(write_level1to3Ids);
		}
		if (write_chk_10days.isChecked()) {
			selectedItems.addAll(write_level4to10Ids);
		}
		if (write_chk_more10days.isChecked()) {
			selectedItems.addAll(write_levelover10Ids);
		}

		// Shows the union size in parentheses; an ID in two checked buckets counts once, so with
		// recognition "today" holding 3 IDs and writing "to learn" holding 4, two of them shared,
		// the label reads "(5)".
		total_remaining_value.setText("(" + selectedItems.size() + ")");
	}

	/**
	 * Inverse of restoreChecks: writes each checkbox state back to its flag.
	 */
	private void commitFilters() {
		WordListQuery.showMeaning = recog_chk_tolearn.isChecked();
		WordListQuery.showReading = recog_chk_today.isChecked();
		WordListQuery.showStrokes = recog_chk_3days.isChecked();
		WordListQuery.showJlpt = recog_chk_10days.isChecked();
		WordListQuery.showGrade = recog_chk_more10days.isChecked();

		WordListQuery.showFrequency = write_chk_tolearn.isChecked();
		WordListQuery.showRadicals = write_chk_today.isChecked();
		WordListQuery.showExamples = write_chk_3days.isChecked();
		WordListQuery.showKanjiCount = write_chk_10days.isChecked();
		WordListQuery.showAudio = write_chk_more10days.isChecked();

		// Copies the set into a new list in insertion order, so later changes to selectedItems do
		// not reach WordListQuery.
		WordListQuery.selectedIds = new ArrayList<Integer>(selectedItems);
	}

	private void updateHint() {

		// Once the hint is GONE nothing else in this dialog makes it visible again, so later calls
		// do nothing.
		if (hint_text.getVisibility() != View.GONE) {
			SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
			// Missing keys default to true, so hint 1 shows until a short tap clears it, then hint
			// 2 until a long press clears it, then the hint is hidden.
			if (prefs.getBoolean("filters_hint_1_must_be_displayed", true)) {
				hint_text.setText(getText(R.string.filters_tool_hint_1));
				// The shake starts after 1.5 seconds and lasts 1.5 seconds.
				YoYo.with(Techniques.Shake)
						.delay(1500)
						.duration(1500)
						.playOn(hint_text);
			} else if (prefs.getBoolean("filters_hint_2_must_be_displayed", true)) {
				hint_text.setText(getText(R.string.filters_tool_hint_2));
				YoYo.with(Techniques.Shake)
						.delay(1500)
						.duration(1500)
						.playOn(hint_text);
			} else {
				hint_text.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores the flag with apply, then reruns updateHint so the hint can advance to hint 2 or
	 * disappear while the dialog is open.
	 */
	private void dismissHint1Permanently() {
		SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("filters_hint_1_must_be_displayed", false);
		editor.apply();
		updateHint();
	}

	/**
	 * Same as dismissHint1Permanently for the second flag; it has no visible effect while hint 1
	 * is still due.
	 */
	private void dismissHint2Permanently() {
		SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("filters_hint_2_must_be_displayed", false);
		editor.apply();
		updateHint();
	}
}
