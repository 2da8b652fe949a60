/*
 * Lets the user choose the column and direction for sorting the kana browse list, shared through
 * the static fields of SortSettings. Four groups of views, each an icon, a label and a button,
 * stand for the _id column, romaji, recognition key "0" and writing key "1". Tapping any view in a
 * group changes SortSettings at once and redraws the icons. updateSortIcons also copies the shared
 * values into this fragment's fields; Apply writes those fields back, tells the target fragment
 * through SortingListener and dismisses. onCreateView must bind views before drawing icons or
 * attaching listeners.
 */
package app.flashcards.ui2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.display.DialogWindowUtils;
import app.sorting.SortSettings;

public class SortOptionsFragment extends DialogFragment
{
	public ConstraintLayout sortSubMenu;
	public ConstraintLayout sortingArea;
	public TextView jlptLevelsTitle;
	public MaterialButton sortKanaButton;
	public ImageView writingIcon;
	public ImageView recognitionIcon;
	public TextView romajiText;
	public TextView writingText;
	public TextView kanaText;
	public TextView recognitionText;
	public ImageView kanaIcon;
	public ImageView romajiIcon;
	public MaterialButton writingButton;
	public MaterialButton recognitionButton;
	public MaterialButton romajiButton;
	public MaterialButton applyButton;

	/**
	 * Each list holds the icon, text and button of one sort option, so a tap on any of the three
	 * acts the same; bindViews fills them.
	 */
	public ArrayList kanaSortViews = new ArrayList();
	public ArrayList romajiSortViews = new ArrayList();
	public ArrayList recognitionSortViews = new ArrayList();
	public ArrayList writingSortViews = new ArrayList();

	/**
	 * Local copy of the shared sort state, refreshed by each updateSortIcons call and written back
	 * to SortSettings only when Apply is pressed.
	 */
	public String sortDirection = "";
	public String sortColumn = "";

	public SortingListener sortListener;

	public interface SortingListener {
		void onSortApplied();
	}

	private void setupClickListeners() {
		// Apply copies the local fields back before notifying, so the target fragment sees the
		// state the icons last showed; sortListener is called without a null check.
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				writeSortSettings();
				sortListener.onSortApplied();
				dismiss();
			}
		});

		for (View view: (ArrayList<View>) kanaSortViews) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the active column flips ASC and DESC, while tapping another column
					// switches to it in ascending order. Example: with romaji DESC, one tap here
					// sets _id ASC and a second tap sets _id DESC.
					if (SortSettings.sortColumn.equals("_id")) {
						if (SortSettings.sortDirection.equals("ASC")) {
							SortSettings.sortDirection = "DESC";
						} else {
							SortSettings.sortDirection = "ASC";
						}
					} else {
						SortSettings.sortColumn = "_id";
						SortSettings.sortDirection = "ASC";
					}
					updateSortIcons();
				}
			});
		}

		for (View view: (ArrayList<View>) romajiSortViews) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (SortSettings.sortColumn.equals("romaji")) {
						if (SortSettings.sortDirection.equals("ASC")) {
							SortSettings.sortDirection = "DESC";
						} else {
							SortSettings.sortDirection = "ASC";
						}
					} else {
						SortSettings.sortColumn = "romaji";
						SortSettings.sortDirection = "ASC";
					}
					updateSortIcons();
				}
			});
		}

		for (View view: (ArrayList<View>) recognitionSortViews) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Recognition is kept as column key "0" and writing as "1", the same ids
					// updateSortIcons compares against.
					if (SortSettings.sortColumn.equals(String.valueOf(0))) {
						if (SortSettings.sortDirection.equals("ASC")) {
							SortSettings.sortDirection = "DESC";
						} else {
							SortSettings.sortDirection = "ASC";
						}
					} else {
						SortSettings.sortColumn = String.valueOf(0);
						SortSettings.sortDirection = "ASC";
					}
					updateSortIcons();
				}
			});
		}

		for (View view: (ArrayList<View>) writingSortViews) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (SortSettings.sortColumn.equals(String.valueOf(1))) {
						if (SortSettings.sortDirection.equals("ASC")) {
							SortSettings.sortDirection = "DESC";
						} else {
							SortSettings.sortDirection = "ASC";
						}
					} else {
						SortSettings.sortColumn = String.valueOf(1);
						SortSettings.sortDirection = "ASC";
					}
					updateSortIcons();
				}
			});
		}
	}

	/**
	 * Looks up every view in the inflated layout and groups them; each call appends to the four
	 * lists again, so it belongs once per view creation.
	 */
	private void bindViews(View view) {
		sortingArea = (ConstraintLayout) view.findViewById(R.id.sorting_area);
		sortSubMenu = (ConstraintLayout) view.findViewById(R.id.sub_menu_sorting);
		jlptLevelsTitle = (TextView) view.findViewById(R.id.jlpt_levels_title);
		sortKanaButton = (MaterialButton) view.findViewById(R.id.sort_kana_button);
		writingIcon = (ImageView) view.findViewById(R.id.sort_skill_writing_icon);
		recognitionIcon = (ImageView) view.findViewById(R.id.sort_skill_recognition_icon);
		romajiText = (TextView) view.findViewById(R.id.sort_romaji_text);
		writingText = (TextView) view.findViewById(R.id.sort_skill_writing_text);
		kanaText = (TextView) view.findViewById(R.id.sort_kana_text);
		recognitionText = (TextView) view.findViewById(R.id.sort_skill_recognition_text);
		kanaIcon = (ImageView) view.findViewById(R.id.sort_kana_icon);
		romajiIcon = (ImageView) view.findViewById(R.id.sort_romaji_icon);
		writingButton = (MaterialButton) view.findViewById(R.id.sort_skill_writing_button);
		recognitionButton = (MaterialButton) view.findViewById(R.id.sort_skill_recognition_button);
		romajiButton = (MaterialButton) view.findViewById(R.id.sort_romaji_button);
		applyButton = (MaterialButton) view.findViewById(R.id.button_apply);

		kanaSortViews.add(kanaIcon);
		kanaSortViews.add(kanaText);
		kanaSortViews.add(sortKanaButton);

		romajiSortViews.add(romajiIcon);
		romajiSortViews.add(romajiText);
		romajiSortViews.add(romajiButton);

		recognitionSortViews.add(recognitionIcon);
		recognitionSortViews.add(recognitionText);
		recognitionSortViews.add(recognitionButton);

		writingSortViews.add(writingIcon);
		writingSortViews.add(writingText);
		writingSortViews.add(writingButton);
	}

	// Resets every sort button icon, then marks the active column with its direction
	private void updateSortIcons() {
		sortKanaButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		romajiButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		recognitionButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
		writingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);

		// Reads the shared state into the fields that writeSortSettings later copies back.
		sortColumn = SortSettings.sortColumn;
		sortDirection = SortSettings.sortDirection;
		// An empty column falls back to _id and is written back to SortSettings, so the kana
		// button is marked and later taps start from there.
		if (sortColumn.length() == 0) {
			SortSettings.sortColumn = "_id";
			sortColumn = "_id";
		}
		if (sortDirection != "ASC" && sortDirection != "DESC") {
			SortSettings.sortDirection = "ASC";
			sortDirection = "ASC";
		}

		String recognitionSortId = String.valueOf(0);
		String writingSortId = String.valueOf(1);

		// _id and romaji get the A–Z or Z–A icon and the two numeric keys get 1–2 or 2–1; any
		// other column value marks the kana button.
		if (sortColumn.equals("_id")) {
			if (sortDirection == "DESC") {
				sortKanaButton.setIconResource(R.drawable.ic_sort_za_alphabet);
			} else {
				sortKanaButton.setIconResource(R.drawable.ic_sort_az_alphabet);
			}
		} else if (sortColumn.equals("romaji")) {
			if (sortDirection == "DESC") {
				romajiButton.setIconResource(R.drawable.ic_sort_za_alphabet);
			} else {
				romajiButton.setIconResource(R.drawable.ic_sort_az_alphabet);
			}
		} else if (sortColumn.equals(recognitionSortId)) {
			if (sortDirection == "DESC") {
				recognitionButton.setIconResource(R.drawable.ic_sort_21_numeric);
			} else {
				recognitionButton.setIconResource(R.drawable.ic_sort_12_numeric);
			}
		} else if (sortColumn.equals(writingSortId)) {
			if (sortDirection == "DESC") {
				writingButton.setIconResource(R.drawable.ic_sort_21_numeric);
			} else {
				writingButton.setIconResource(R.drawable.ic_sort_12_numeric);
			}
		} else {
			if (sortDirection == "DESC") {
				sortKanaButton.setIconResource(R.drawable.ic_sort_za_alphabet);
			} else {
				sortKanaButton.setIconResource(R.drawable.ic_sort_az_alphabet);
			}
		}
	}

	/**
	 * Only the Apply button calls this; because taps already write to SortSettings directly,
	 * closing the dialog without Apply keeps the changed sort.
	 */
	private void writeSortSettings() {
		SortSettings.sortDirection = sortDirection;
		SortSettings.sortColumn = sortColumn;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public SortOptionsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View view = inflater.inflate(R.layout.fragment_kana_flashcards_browse_sorting, container, false);
		// The target fragment must implement SortingListener; it is cast here and used only when
		// Apply is pressed.
		sortListener = (SortingListener) getTargetFragment();
		bindViews(view);
		updateSortIcons();
		setupClickListeners();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The width ratio is 0.93 on small screens and 0.3 when the screen_is_large resource is
		// true.
		if (getActivity() != null) {
			final boolean isLargeScreen = getActivity().getResources().getBoolean(R.bool.screen_is_large);
			if (!isLargeScreen) {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.3f));
			}
		}
	}
}
