/*
 * Lets the user pick the column and direction used to sort the kanji list, keeping the choice in
 * the static fields of WordListQuery. onCreateView binds the views, draws the icons from the
 * current state and attaches click handlers. The icon, label and button of a row share one
 * handler, which flips the direction if that row is already the sort column or else switches to it
 * in ascending order, then redraws the icons. Apply writes the state back to WordListQuery, calls
 * the target fragment's SortListener and closes the dialog.
 */
package app.kanji8;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.display.DialogWindowUtils;
import vocabulary4.WordListQuery;

public class KanjiSortDialogFragment extends DialogFragment {
	// menu layout items
	public TextView jlptLevelsTitle;

	public ConstraintLayout sortingArea;
	public ConstraintLayout subMenuSorting;

	public ImageView strokesIcon; public TextView strokesText; public MaterialButton strokesButton;
	public ImageView meaningIcon; public TextView meaningText; public MaterialButton meaningButton;
	public ImageView jlptIcon; public TextView jlptText; public MaterialButton jlptButton;
	public ImageView jouyouIcon; public TextView jouyouText; public MaterialButton jouyouButton;
	public ImageView skillRecognitionIcon; public TextView skillRecognitionText; public MaterialButton skillRecognitionButton;
	public ImageView skillWritingIcon; public TextView skillWritingText; public MaterialButton skillWritingButton;

	public MaterialButton applyButton;

	// create arrays to easily do the same operation on a group of items
	public ArrayList<View> strokesViews = new ArrayList();
	/**
	 * Each list holds one row's icon, label and button, so a tap anywhere on the row runs the same
	 * handler.
	 */
	public ArrayList<View> meaningViews = new ArrayList();
	public ArrayList<View> jlptViews = new ArrayList();
	public ArrayList<View> jouyouViews = new ArrayList();
	public ArrayList<View> skillRecognitionViews = new ArrayList();
	public ArrayList<View> skillWritingViews = new ArrayList();

	// public interface for the fragment to communicate back to the caller
	public interface SortListener {
		void onSortApplied();
	}
	/**
	 * Comes from getTargetFragment, so the caller must set a target fragment that implements this
	 * interface.
	 */
	public SortListener listener;

	// variables
	public String sortOrder = ""; // "ASC" or "DESC"
	/**
	 * These mirror WordListQuery: updateSortIcons reloads them from it and saveSortState writes
	 * them back. The skill sorts use the keys "0" for recognition and "1" for writing.
	 */
	public String sortKey = ""; // "strokes", "translation_trad" etc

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
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View v = inflater.inflate(R.layout.fragment_kanji_flashcards_browse_sorting, container, false);

		// The cast throws ClassCastException if the target fragment does not implement
		// SortListener.
		listener = (SortListener) getTargetFragment();

		// Order matters: the views must be bound before updateSortIcons sets button icons and
		// before bindClickListeners walks the row lists.
		bindViews(v);
		updateSortIcons();
		bindClickListeners();

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// dialog width ratio depends on screen size
		if (getActivity() != null) {
			if (getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
				// Large screens get a dialog 0.30 of the screen width, others 0.93.
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f));
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			}
		}
	}

	private void bindViews(View v) {
		sortingArea = v.findViewById(R.id.sorting_area);
		sortingArea = v.findViewById(R.id.sorting_area);

		subMenuSorting = v.findViewById(R.id.sub_menu_sorting);
		jlptLevelsTitle = v.findViewById(R.id.jlpt_levels_title);

		strokesIcon = v.findViewById(R.id.sort_strokes_icon);
		strokesText = v.findViewById(R.id.sort_strokes_text);
		strokesButton = v.findViewById(R.id.sort_strokes_button);
		meaningIcon = v.findViewById(R.id.sort_meaning_icon);
		meaningText = v.findViewById(R.id.sort_meaning_text);
		meaningButton = v.findViewById(R.id.sort_meaning_button);
		jlptIcon = v.findViewById(R.id.sort_jlpt_icon);
		jlptText = v.findViewById(R.id.sort_jlpt_text);
		jlptButton = v.findViewById(R.id.sort_jlpt_button);
		jouyouIcon = v.findViewById(R.id.sort_jouyou_icon);
		jouyouText = v.findViewById(R.id.sort_jouyou_text);
		jouyouButton = v.findViewById(R.id.sort_jouyou_button);
		skillRecognitionIcon = v.findViewById(R.id.sort_skill_recognition_icon);
		skillRecognitionText = v.findViewById(R.id.sort_skill_recognition_text);
		skillRecognitionButton = v.findViewById(R.id.sort_skill_recognition_button);
		skillWritingIcon = v.findViewById(R.id.sort_skill_writing_icon);
		skillWritingText = v.findViewById(R.id.sort_skill_writing_text);
		skillWritingButton = v.findViewById(R.id.sort_skill_writing_button);

		applyButton = v.findViewById(R.id.button_apply);

		// the shared layout's list order row is for the learning sort; WordListQuery has no list order
		v.findViewById(R.id.sort_list_order_icon).setVisibility(View.GONE);
		v.findViewById(R.id.sort_list_order_text).setVisibility(View.GONE);
		v.findViewById(R.id.sort_list_order_button).setVisibility(View.GONE);

		// add buttons into an array so we can do same operation on all of them in 1 action
		strokesViews.add(strokesIcon); strokesViews.add(strokesText); strokesViews.add(strokesButton);
		meaningViews.add(meaningIcon); meaningViews.add(meaningText); meaningViews.add(meaningButton);
		jlptViews.add(jlptIcon); jlptViews.add(jlptText); jlptViews.add(jlptButton);
		jouyouViews.add(jouyouIcon); jouyouViews.add(jouyouText); jouyouViews.add(jouyouButton);
		skillRecognitionViews.add(skillRecognitionIcon); skillRecognitionViews.add(skillRecognitionText); skillRecognitionViews.add(skillRecognitionButton);
		skillWritingViews.add(skillWritingIcon); skillWritingViews.add(skillWritingText); skillWritingViews.add(skillWritingButton);
	}

	/**
	 * Reads the shared sort state, repairs an empty column or an unknown direction, and gives
	 * exactly one button an icon for the active key and direction; every other button keeps the
	 * neutral up/down arrow.
	 */
	private void updateSortIcons() {
		// first reset all of them, as only the active one will stay active
		strokesButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		meaningButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		jlptButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		jouyouButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		skillRecognitionButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		skillWritingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);

		// clean up sort states if necessary
		sortKey = WordListQuery.sortColumn;
		sortOrder = WordListQuery.sortDirection;
		// An empty column falls back to strokes and is also written to WordListQuery, so later
		// clicks compare against it.
		if (sortKey.length() == 0) {
			WordListQuery.sortColumn = "strokes";
			sortKey = "strokes";
		}
		// A direction that is neither ASC nor DESC is reset to ASC, both in WordListQuery and
		// locally.
		if (sortOrder != "ASC" && sortOrder != "DESC") {
			WordListQuery.sortDirection = "ASC";
			sortOrder = "ASC";
		}
		// The skill columns are identified by the strings "0" and "1"; the click handlers build
		// the same strings with String.valueOf, so both places must change together.
		String uniqueSkillColumnLearnRecognition = String.valueOf(0);
		String uniqueSkillColumnLearnWriting = String.valueOf(1);

		// update the visible icons
		if (sortKey.equals("strokes")) {
			// Numeric keys show the 1→2 icon for ASC and the 2→1 icon for DESC; for example,
			// strokes DESC gives ic_sort_21_numeric.
			if (sortOrder == "DESC") {
				strokesButton.setIconResource(R.drawable.ic_sort_21_numeric);
			} else {
				strokesButton.setIconResource(R.drawable.ic_sort_12_numeric);
			}
		} else if (sortKey.equals("translation_trad")) {
			// Meaning sorts alphabetically, so it uses the A→Z and Z→A icons.
			if (sortOrder == "DESC") {
				meaningButton.setIconResource(R.drawable.ic_sort_za_alphabet);
			} else {
				meaningButton.setIconResource(R.drawable.ic_sort_az_alphabet);
			}
		} else if (sortKey.equals("JLPT")) {
			// JLPT pairs them the other way round: DESC shows ic_sort_12_numeric and ASC shows
			// ic_sort_21_numeric.
			if (sortOrder == "DESC") {
				jlptButton.setIconResource(R.drawable.ic_sort_12_numeric);
			} else {
				jlptButton.setIconResource(R.drawable.ic_sort_21_numeric);
			}
		} else if (sortKey.equals("grade")) {
			if (sortOrder == "DESC") {
				jouyouButton.setIconResource(R.drawable.ic_sort_21_numeric);
			} else {
				jouyouButton.setIconResource(R.drawable.ic_sort_12_numeric);
			}
		} else if (sortKey.equals(uniqueSkillColumnLearnRecognition)) {
			if (sortOrder == "DESC") {
				skillRecognitionButton.setIconResource(R.drawable.ic_sort_21_numeric);
			} else {
				skillRecognitionButton.setIconResource(R.drawable.ic_sort_12_numeric);
			}
		} else if (sortKey.equals(uniqueSkillColumnLearnWriting)) {
			if (sortOrder == "DESC") {
				skillWritingButton.setIconResource(R.drawable.ic_sort_21_numeric);
			} else {
				skillWritingButton.setIconResource(R.drawable.ic_sort_12_numeric);
			}
		} else { // faulty input, should never happen. Fall back on default value
			// Here the strokes button gets the alphabetical icons, not the numeric ones used for
			// an actual strokes sort.
			if (sortOrder == "DESC") {
				strokesButton.setIconResource(R.drawable.ic_sort_za_alphabet);
			} else {
				strokesButton.setIconResource(R.drawable.ic_sort_az_alphabet);
			}
		}
	}

	/**
	 * The local copies were last loaded from WordListQuery in updateSortIcons, so this writes back
	 * what the click handlers stored there, including any repaired defaults.
	 */
	private void saveSortState() {
		WordListQuery.sortDirection = sortOrder;
		WordListQuery.sortColumn = sortKey;
	}

	private void bindClickListeners() {
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// State is saved before the listener runs, so the caller's reload sees the final
				// key and direction.
				saveSortState();
				listener.onSortApplied();
				dismiss();
			}
		});

		// Tapping the active row flips the direction, e.g. strokes ASC becomes DESC and back
		// again; tapping it while another column is active switches to strokes ascending. Handlers
		// write to WordListQuery at once, so the choice is held there even before Apply is
		// pressed.
		for (View v : strokesViews) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (WordListQuery.sortColumn.equals("strokes")) {
						if (WordListQuery.sortDirection.equals("ASC")) {
							WordListQuery.sortDirection = "DESC";
						} else {
							WordListQuery.sortDirection = "ASC";
						}
					} else {
						WordListQuery.sortColumn = "strokes";
						WordListQuery.sortDirection = "ASC";
					}
					// The redraw reads the new state back from WordListQuery, which also refreshes
					// sortKey and sortOrder for Apply.
					updateSortIcons();
				}
			});
		}
		// Same toggle rule, keyed on translation_trad.
		for (View v : meaningViews) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (WordListQuery.sortColumn.equals("translation_trad")) {
						if (WordListQuery.sortDirection.equals("ASC")) {
							WordListQuery.sortDirection = "DESC";
						} else {
							WordListQuery.sortDirection = "ASC";
						}
					} else {
						WordListQuery.sortColumn = "translation_trad";
						WordListQuery.sortDirection = "ASC";
					}
					updateSortIcons();
				}
			});
		}
		// Same toggle rule, keyed on JLPT; a first tap starts at ASC, which the icon code shows
		// with the 2→1 icon.
		for (View v : jlptViews) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (WordListQuery.sortColumn.equals("JLPT")) {
						if (WordListQuery.sortDirection.equals("ASC")) {
							WordListQuery.sortDirection = "DESC";
						} else {
							WordListQuery.sortDirection = "ASC";
						}
					} else {
						WordListQuery.sortColumn = "JLPT";
						WordListQuery.sortDirection = "ASC";
					}
					updateSortIcons();
				}
			});
		}
		// Same toggle rule, keyed on grade.
		for (View v : jouyouViews) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (WordListQuery.sortColumn.equals("grade")) {
						if (WordListQuery.sortDirection.equals("ASC")) {
							WordListQuery.sortDirection = "DESC";
						} else {
							WordListQuery.sortDirection = "ASC";
						}
					} else {
						WordListQuery.sortColumn = "grade";
						WordListQuery.sortDirection = "ASC";
					}
					updateSortIcons();
				}
			});
		}
		for (View v : skillRecognitionViews) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// "0" must match uniqueSkillColumnLearnRecognition in updateSortIcons, or the
					// icon would fall to the unknown-key branch.
					if (WordListQuery.sortColumn.equals(String.valueOf(0))) {
						if (WordListQuery.sortDirection.equals("ASC")) {
							WordListQuery.sortDirection = "DESC";
						} else {
							WordListQuery.sortDirection = "ASC";
						}
					} else {
						WordListQuery.sortColumn = String.valueOf(0);
						WordListQuery.sortDirection = "ASC";
					}
					updateSortIcons();
				}
			});
		}
		for (View v : skillWritingViews) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// "1" must match uniqueSkillColumnLearnWriting in updateSortIcons for the
					// writing icon to show.
					if (WordListQuery.sortColumn.equals(String.valueOf(1))) {
						if (WordListQuery.sortDirection.equals("ASC")) {
							WordListQuery.sortDirection = "DESC";
						} else {
							WordListQuery.sortDirection = "ASC";
						}
					} else {
						WordListQuery.sortColumn = String.valueOf(1);
						WordListQuery.sortDirection = "ASC";
					}
					updateSortIcons();
				}
			});
		}
	}
}
