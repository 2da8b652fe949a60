/*
 * Lets the user pick a sort column and direction for a vocabulary list, editing the shared static
 * FilterSettings.sortKey and sortDirection directly while the dialog is open. Each of five rows
 * (reading, meaning, JLPT, and two skill keys "0" and "1") is made of an icon, a text and a
 * button, and tapping any of them selects that key or flips its direction. After each tap,
 * updateIcons refreshes the button icons from FilterSettings. Apply copies the last state read by
 * updateIcons back into FilterSettings, tells the target fragment, and dismisses. Cancelling puts
 * back the values saved when the view was created.
 */
package app.vocabulary.handfree;

import android.app.Dialog;
import android.content.DialogInterface;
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
import filters.FilterSettings;

public class SortingDialogFragment extends DialogFragment {
	
	/**
	 * Implemented by the target fragment, which should re-read FilterSettings when onSortApply is
	 * called.
	 */
	public interface OnSortApplyListener {
		void onSortApply();
	}
	
	// Interface listener
	public OnSortApplyListener listener;
	
	// Sort state in FilterSettings when the dialog opened, put back if the dialog is cancelled
	private String openingSortKey;
	/**
	 * Together with openingSortKey, this is captured in onCreateView before updateIcons can write
	 * defaults, so a cancel also restores an empty key.
	 */
	private String openingSortDirection;
	
	// Widgets
	public ConstraintLayout sortingArea;
	public ConstraintLayout subMenu;
	public TextView jlptLevelsTitle;
	public ImageView readingIcon;
	public TextView readingText;
	public MaterialButton readingButton;
	public ImageView meaningIcon;
	public TextView meaningText;
	public MaterialButton meaningButton;
	public ImageView jlptIcon;
	public TextView jlptText;
	public MaterialButton jlptButton;
	public ImageView skillRecognitionIcon;
	public TextView skillRecognitionText;
	public MaterialButton skillRecognitionButton;
	public ImageView skillWritingIcon;
	public TextView skillWritingText;
	public MaterialButton skillWritingButton;
	public MaterialButton applyButton;
	
	// Variables
	public ArrayList readingViews = new ArrayList();
	/**
	 * Each list groups the three views of one row so a single loop gives them the same click
	 * handler.
	 */
	public ArrayList meaningViews = new ArrayList();
	public ArrayList jlptViews = new ArrayList();
	public ArrayList spareViews = new ArrayList();
	public ArrayList skillRecognitionViews = new ArrayList();
	public ArrayList skillWritingViews = new ArrayList();
	
	// Sort variables
	public String sortDirection = "";
	/**
	 * Copies of the FilterSettings values taken by the latest updateIcons, including any defaults
	 * it filled in; writeSortState writes these back.
	 */
	public String sortKey = "";
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Closed without Apply: put back the sort state the dialog opened with.
		FilterSettings.sortKey = openingSortKey;
		// onCancel runs for back presses and outside touches but not for dismiss(), so Apply keeps
		// the edits while a cancel rolls back the live changes the row taps made.
		FilterSettings.sortDirection = openingSortDirection;
		super.onCancel(dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (getDialog() != null) {
			
			if (getDialog().getWindow() != null) {
				getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
		}
		
		View view = inflater.inflate(R.layout.fragment_vocabulary_flashcards_browse_sorting, container, false);
		
		listener = (OnSortApplyListener) getTargetFragment();
		
		// Saved before updateIcons, which may write the default "mot_trad"/"ASC" into
		// FilterSettings, so that a cancel restores the state exactly as the dialog found it.
		openingSortKey = FilterSettings.sortKey;
		openingSortDirection = FilterSettings.sortDirection;
		
		bindViews(view);
		
		// Must run after bindViews, since it sets icons on the bound buttons, and before any tap
		// so the current sort is shown on open.
		updateIcons();
		
		setClickListeners();
		
		return view;
	}
	
	private void setClickListeners() {
		
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The order matters: FilterSettings is set before onSortApply so the target reads
				// the chosen sort, and dismiss comes last.
				writeSortState();
				listener.onSortApply();
				dismiss();
			}
		});
		
		for (Object object : readingViews) {
			View view = (View)object;
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Tapping the active row flips the direction: "ASC" becomes "DESC" and any
					// other value becomes "ASC". Tapping another row switches to its key in "ASC".
					// Example: key "jlpt"/"ASC", tap reading gives "mot_romaji"/"ASC", then a
					// second tap gives "mot_romaji"/"DESC".
					if (FilterSettings.sortKey.equals("mot_romaji")) {
						if (FilterSettings.sortDirection.equals("ASC")) {
							FilterSettings.sortDirection = "DESC";
						} else {
							FilterSettings.sortDirection = "ASC";
						}
					} else {
						FilterSettings.sortKey = "mot_romaji";
						FilterSettings.sortDirection = "ASC";
					}
					
					updateIcons();
				}
			});
		}
		
		for (Object object : meaningViews) {
			View view = (View)object;
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (FilterSettings.sortKey.equals("mot_trad")) {
						if (FilterSettings.sortDirection.equals("ASC")) {
							FilterSettings.sortDirection = "DESC";
						} else {
							FilterSettings.sortDirection = "ASC";
						}
					} else {
						FilterSettings.sortKey = "mot_trad";
						FilterSettings.sortDirection = "ASC";
					}
					
					updateIcons();
				}
			});
		}
		
		for (Object object : jlptViews) {
			View view = (View)object;
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (FilterSettings.sortKey.equals("jlpt")) {
						if (FilterSettings.sortDirection.equals("ASC")) {
							FilterSettings.sortDirection = "DESC";
						} else {
							FilterSettings.sortDirection = "ASC";
						}
					} else {
						FilterSettings.sortKey = "jlpt";
						FilterSettings.sortDirection = "ASC";
					}
					
					updateIcons();
				}
			});
		}
		
		for (Object object : skillRecognitionViews) {
			View view = (View)object;
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The skill rows use the keys "0" and "1", built with String.valueOf, and they
					// must match the keys updateIcons checks.
					if (FilterSettings.sortKey.equals(String.valueOf(0))) {
						if (FilterSettings.sortDirection.equals("ASC")) {
							FilterSettings.sortDirection = "DESC";
						} else {
							FilterSettings.sortDirection = "ASC";
						}
					} else {
						FilterSettings.sortKey = String.valueOf(0);
						FilterSettings.sortDirection = "ASC";
					}
					
					updateIcons();
				}
			});
		}
		
		for (Object object : skillWritingViews) {
			View view = (View)object;
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (FilterSettings.sortKey.equals(String.valueOf(1))) {
						if (FilterSettings.sortDirection.equals("ASC")) {
							FilterSettings.sortDirection = "DESC";
						} else {
							FilterSettings.sortDirection = "ASC";
						}
					} else {
						FilterSettings.sortKey = String.valueOf(1);
						FilterSettings.sortDirection = "ASC";
					}
					
					updateIcons();
				}
			});
		}
	}
	
	/**
	 * First resets all five buttons to the neutral up/down icon, then marks only the row whose key
	 * matches, so at most one button shows a direction.
	 */
	private void updateIcons() {
		
		readingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		meaningButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		jlptButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		skillRecognitionButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		skillWritingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		
		// Retrieve settings from current filters
		sortKey = FilterSettings.sortKey;
		sortDirection = FilterSettings.sortDirection;
		
		// Default values when nothing is set yet
		if (sortKey.length() == 0) {
			// An empty key is replaced with the meaning column, both locally and in
			// FilterSettings, so an unset sort shows as meaning ascending.
			sortKey = "mot_trad";
			FilterSettings.sortKey = "mot_trad";
		}
		
		if (sortDirection != "ASC" && sortDirection != "DESC") {
			sortDirection = "ASC";
			FilterSettings.sortDirection = "ASC";
		}
		
		// Keys the rows write and updateIcons matches; the reading, meaning and JLPT keys must
		// stay equal to the literals used in the click handlers.
		String sortReading = "mot_romaji";
		String sortMeaning = "mot_trad";
		String sortJlpt = "jlpt";
		String sortSkillRecognition = String.valueOf(0);
		String sortSkillWriting = String.valueOf(1);
		
		// The reading and meaning rows use the alphabetical a-z/z-a icons, while the JLPT and
		// skill rows use the numeric 1-2/2-1 icons.
		if (sortKey.equals(sortMeaning)) {
			if (sortDirection == "DESC") {
				meaningButton.setIconResource(R.drawable.ic_sort_za_alphabet);
			} else {
				meaningButton.setIconResource(R.drawable.ic_sort_az_alphabet);
			}
		} else if (sortKey.equals(sortReading)) {
			if (sortDirection == "DESC") {
				readingButton.setIconResource(R.drawable.ic_sort_za_alphabet);
			} else {
				readingButton.setIconResource(R.drawable.ic_sort_az_alphabet);
			}
		} else if (sortKey.equals(sortJlpt)) {
			if (sortDirection == "DESC") {
				jlptButton.setIconResource(R.drawable.ic_sort_12_numeric);
			} else {
				jlptButton.setIconResource(R.drawable.ic_sort_21_numeric);
			}
		} else if (sortKey.equals(sortSkillRecognition)) {
			if (sortDirection == "DESC") {
				skillRecognitionButton.setIconResource(R.drawable.ic_sort_21_numeric);
			} else {
				skillRecognitionButton.setIconResource(R.drawable.ic_sort_12_numeric);
			}
		} else if (sortKey.equals(sortSkillWriting)) {
			if (sortDirection == "DESC") {
				skillWritingButton.setIconResource(R.drawable.ic_sort_21_numeric);
			} else {
				skillWritingButton.setIconResource(R.drawable.ic_sort_12_numeric);
			}
		} else {
			// Any other non-empty key, for example one set elsewhere, is shown on the reading
			// button.
			if (sortDirection == "DESC") {
				readingButton.setIconResource(R.drawable.ic_sort_za_alphabet);
			} else {
				readingButton.setIconResource(R.drawable.ic_sort_az_alphabet);
			}
		}
	}
	
	/**
	 * Binds the views and then adds each row's icon, text and button to that row's list, in that
	 * order.
	 */
	private void bindViews(View view) {
		
		sortingArea = view.findViewById(R.id.sorting_area);
		sortingArea = view.findViewById(R.id.sorting_area);
		subMenu = view.findViewById(R.id.sub_menu_sorting);
		jlptLevelsTitle = view.findViewById(R.id.jlpt_levels_title);
		readingIcon = view.findViewById(R.id.sort_reading_icon);
		readingText = view.findViewById(R.id.sort_reading_text);
		readingButton = view.findViewById(R.id.sort_reading_button);
		meaningIcon = view.findViewById(R.id.sort_meaning_icon);
		meaningText = view.findViewById(R.id.sort_meaning_text);
		meaningButton = view.findViewById(R.id.sort_meaning_button);
		jlptIcon = view.findViewById(R.id.sort_jlpt_icon);
		jlptText = view.findViewById(R.id.sort_jlpt_text);
		jlptButton = view.findViewById(R.id.sort_jlpt_button);
		skillRecognitionIcon = view.findViewById(R.id.sort_skill_recognition_icon);
		skillRecognitionText = view.findViewById(R.id.sort_skill_recognition_text);
		skillRecognitionButton = view.findViewById(R.id.sort_skill_recognition_button);
		skillWritingIcon = view.findViewById(R.id.sort_skill_writing_icon);
		skillWritingText = view.findViewById(R.id.sort_skill_writing_text);
		skillWritingButton = view.findViewById(R.id.sort_skill_writing_button);
		applyButton = view.findViewById(R.id.button_apply);
		
		// These lists are fields and only grow, so each call adds three more views per row.
		readingViews.add(readingIcon);
		readingViews.add(readingText);
		readingViews.add(readingButton);
		meaningViews.add(meaningIcon);
		meaningViews.add(meaningText);
		meaningViews.add(meaningButton);
		jlptViews.add(jlptIcon);
		jlptViews.add(jlptText);
		jlptViews.add(jlptButton);
		skillRecognitionViews.add(skillRecognitionIcon);
		skillRecognitionViews.add(skillRecognitionText);
		skillRecognitionViews.add(skillRecognitionButton);
		skillWritingViews.add(skillWritingIcon);
		skillWritingViews.add(skillWritingText);
		skillWritingViews.add(skillWritingButton);
	}
	
	/**
	 * Writes back the fields last set by updateIcons, which always mirror FilterSettings after a
	 * tap, so Apply keeps the latest choice along with any defaults.
	 */
	private void writeSortState() {
		
		FilterSettings.sortDirection = sortDirection;
		FilterSettings.sortKey = sortKey;
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Use dialog box style
		if (getActivity() != null) {
			
			// Same sizing rule as the other dialogs, but large screens get 30% of the width.
			if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f));
			}
		}
	}
	
}
