/*
 * Shows a dialog for editing a hands-free playback sequence of up to eight steps, each pairing an
 * audio choice (keys 0 to 7) with a pause in milliseconds, kept separately for two directions in
 * the static HandfreeSettings. On creation the views are bound into parallel per-step lists,
 * settings are loaded, both dropdown adapters are built, and refreshSelections copies the current
 * direction's values into the fields. Add, remove and direction buttons change HandfreeSettings in
 * memory and redraw the rows, while picks in the dropdowns live only in the field text until
 * saveSettings2 reads them back by label. Apply and the reset confirmation write the fields into
 * the current direction and call HandfreeSettings.save.
 */
package app.flashcards.filters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.gson.internal.LinkedTreeMap;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Map;

import adapters.DropdownAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.display.DialogWindowUtils;
import app.handfree.HandfreeSettings;
import app.listitems.ItemRef;
import app.listitems.ItemTag;
import app.prefs.AppPreferences;

public class HandfreeOptionsFragment extends DialogFragment {

	public interface OptionsListener { }

	/**
	 * Set from getTargetFragment in onCreateView; it is null when no target fragment was set.
	 */
	public OptionsListener listener;

	public TextView source, destination;
	public MaterialButton switchDirectionBtn;

	/**
	 * One row of views per step, numbered 1 to 8 in the names but stored at index 0 to 7 in the
	 * lists below by bindViews.
	 */
	public LinearLayout step1Area; public TextView step1Tag; public MaterialAutoCompleteTextView step1Audio, step1Pause; public MaterialButton step1AddButton, step1RemoveButton;
	public LinearLayout step2Area; public TextView step2Tag; public MaterialAutoCompleteTextView step2Audio, step2Pause; public MaterialButton step2AddButton, step2RemoveButton;
	public LinearLayout step3Area; public TextView step3Tag; public MaterialAutoCompleteTextView step3Audio, step3Pause; public MaterialButton step3AddButton, step3RemoveButton;
	public LinearLayout step4Area; public TextView step4Tag; public MaterialAutoCompleteTextView step4Audio, step4Pause; public MaterialButton step4AddButton, step4RemoveButton;
	public LinearLayout step5Area; public TextView step5Tag; public MaterialAutoCompleteTextView step5Audio, step5Pause; public MaterialButton step5AddButton, step5RemoveButton;
	public LinearLayout step6Area; public TextView step6Tag; public MaterialAutoCompleteTextView step6Audio, step6Pause; public MaterialButton step6AddButton, step6RemoveButton;
	public LinearLayout step7Area; public TextView step7Tag; public MaterialAutoCompleteTextView step7Audio, step7Pause; public MaterialButton step7AddButton, step7RemoveButton;
	public LinearLayout step8Area; public TextView step8Tag; public MaterialAutoCompleteTextView step8Audio, step8Pause; public MaterialButton step8AddButton, step8RemoveButton;

	/**
	 * Parallel lists filled in step order by bindViews, so index i in each list belongs to the
	 * same step; showStep and saveSettings2 index all five by that step number.
	 */
	public ArrayList<LinearLayout> stepAreas = new ArrayList<>();
	public ArrayList<MaterialButton> stepRemoveButtons = new ArrayList<>();
	public ArrayList<MaterialButton> stepAddButtons = new ArrayList<>();
	public ArrayList<MaterialAutoCompleteTextView> audioSpinners = new ArrayList<>();
	public ArrayList<MaterialAutoCompleteTextView> pauseSpinners = new ArrayList<>();

	public MaterialButton defaultBtn, applyBtn;
	public ScrollView scrollview;

	/**
	 * Replaced on each loadAdapters call; the select and find helpers search these lists, so they
	 * must be filled before refreshSelections or saveSettings2 run.
	 */
	public ArrayList<ItemRef> wordItems = new ArrayList<>();
	public ArrayList<ItemTag> pauseItems = new ArrayList<>();
	public DropdownAdapter wordAdapter, pauseAdapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature has to be requested before the fragment's view becomes the dialog
		// content, so it happens ahead of inflation.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		final View view = inflater.inflate(R.layout.fragment_dorbeno_flashcards_handfree_advanced_options, container, false);

		// Order matters: the spinner lists must exist before loadAdapters attaches adapters to
		// them, and the item lists must be filled before refreshSelections matches stored keys
		// against them.
		bindViews(view);

		HandfreeSettings.load(getActivity());

		loadAdapters();

		refreshSelections();

		// The cast throws ClassCastException if a target fragment exists but does not implement
		// OptionsListener.
		listener = (OptionsListener) getTargetFragment();

		// Flips the direction between 0 and 1 and redraws every field from the stored values of
		// the new direction, so choices not yet applied for the old direction are replaced rather
		// than carried over.
		switchDirectionBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (HandfreeSettings.getDirection() == 0) {
					HandfreeSettings.setDirection(1);
				}
				else {
					HandfreeSettings.setDirection(0);
				}
				refreshSelections();
			}
		});

		// All eight add and remove buttons share the same actions; only the buttons of the visible
		// active row can be clicked, and the action depends on the stored active step, not on
		// which button fired.
		for (int i=0; i<stepAreas.size(); i++) {
			stepAddButtons.get(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					advanceStep2();
					if (scrollview != null) {
						// Posted so the scroll runs after the newly shown step row has been laid
						// out; smoothScrollTo clamps the target to the scrollable range.
						scrollview.post(new Runnable() {
							@Override
							public void run() {
								if (scrollview != null) {
									scrollview.smoothScrollTo(0, scrollview.getHeight());
								}
							}
						});
					}
				}
			});
			stepRemoveButtons.get(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					retreatStep2();
				}
			});
		}

		applyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Saves before dismissing so the fields are still attached when read;
				// dismissAllowingStateLoss lets the dismiss go through even after the host's state
				// has been saved.
				saveSettings2();
				dismissAllowingStateLoss();
			}
		});

		defaultBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				confirmReset();
			}
		});

		return view;
	}

	/**
	 * Looks up every view of the inflated layout and appends the step views to the five lists in
	 * step order, one entry per step per list.
	 */
	private void bindViews(View view) {
		source = (TextView) view.findViewById(R.id.source);
		destination = (TextView) view.findViewById(R.id.destination);
		switchDirectionBtn = (MaterialButton)view.findViewById(R.id.switch_direction);
		scrollview = (ScrollView) view.findViewById(R.id.scrollview);

		step1Area = (LinearLayout) view.findViewById(R.id.step_1_area);
		step1Tag = (TextView) view.findViewById(R.id.step_1_tag);
		step1Audio = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_1_audio_spinner);
		step1Pause = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_1_pause_spinner);
		step1RemoveButton = (MaterialButton)view.findViewById(R.id.step_1_remove);
		step1AddButton = (MaterialButton)view.findViewById(R.id.step_1_add);

		step2Area = (LinearLayout) view.findViewById(R.id.step_2_area);
		step2Tag = (TextView) view.findViewById(R.id.step_2_tag);
		step2Audio = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_2_audio_spinner);
		step2Pause = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_2_pause_spinner);
		step2RemoveButton = (MaterialButton)view.findViewById(R.id.step_2_remove);
		step2AddButton = (MaterialButton)view.findViewById(R.id.step_2_add);

		step3Area = (LinearLayout) view.findViewById(R.id.step_3_area);
		step3Tag = (TextView) view.findViewById(R.id.step_3_tag);
		step3Audio = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_3_audio_spinner);
		step3Pause = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_3_pause_spinner);
		step3RemoveButton = (MaterialButton)view.findViewById(R.id.step_3_remove);
		step3AddButton = (MaterialButton)view.findViewById(R.id.step_3_add);

		step4Area = (LinearLayout) view.findViewById(R.id.step_4_area);
		step4Tag = (TextView) view.findViewById(R.id.step_4_tag);
		step4Audio = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_4_audio_spinner);
		step4Pause = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_4_pause_spinner);
		step4RemoveButton = (MaterialButton)view.findViewById(R.id.step_4_remove);
		step4AddButton = (MaterialButton)view.findViewById(R.id.step_4_add);

		step5Area = (LinearLayout) view.findViewById(R.id.step_5_area);
		step5Tag = (TextView) view.findViewById(R.id.step_5_tag);
		step5Audio = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_5_audio_spinner);
		step5Pause = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_5_pause_spinner);
		step5RemoveButton = (MaterialButton)view.findViewById(R.id.step_5_remove);
		step5AddButton = (MaterialButton)view.findViewById(R.id.step_5_add);

		step6Area = (LinearLayout) view.findViewById(R.id.step_6_area);
		step6Tag = (TextView) view.findViewById(R.id.step_6_tag);
		step6Audio = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_6_audio_spinner);
		step6Pause = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_6_pause_spinner);
		step6RemoveButton = (MaterialButton)view.findViewById(R.id.step_6_remove);
		step6AddButton = (MaterialButton)view.findViewById(R.id.step_6_add);

		step7Area = (LinearLayout) view.findViewById(R.id.step_7_area);
		step7Tag = (TextView) view.findViewById(R.id.step_7_tag);
		step7Audio = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_7_audio_spinner);
		step7Pause = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_7_pause_spinner);
		step7RemoveButton = (MaterialButton)view.findViewById(R.id.step_7_remove);
		step7AddButton = (MaterialButton)view.findViewById(R.id.step_7_add);

		step8Area = (LinearLayout) view.findViewById(R.id.step_8_area);
		step8Tag = (TextView) view.findViewById(R.id.step_8_tag);
		step8Audio = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_8_audio_spinner);
		step8Pause = (MaterialAutoCompleteTextView) view.findViewById(R.id.step_8_pause_spinner);
		step8RemoveButton = (MaterialButton)view.findViewById(R.id.step_8_remove);
		step8AddButton = (MaterialButton)view.findViewById(R.id.step_8_add);

		defaultBtn = (MaterialButton)view.findViewById(R.id.button_default);
		applyBtn = (MaterialButton)view.findViewById(R.id.button_apply);

		stepAreas.add(step1Area);
		stepAreas.add(step2Area);
		stepAreas.add(step3Area);
		stepAreas.add(step4Area);
		stepAreas.add(step5Area);
		stepAreas.add(step6Area);
		stepAreas.add(step7Area);
		stepAreas.add(step8Area);

		stepAddButtons.add(step1AddButton);
		stepAddButtons.add(step2AddButton);
		stepAddButtons.add(step3AddButton);
		stepAddButtons.add(step4AddButton);
		stepAddButtons.add(step5AddButton);
		stepAddButtons.add(step6AddButton);
		stepAddButtons.add(step7AddButton);
		stepAddButtons.add(step8AddButton);

		stepRemoveButtons.add(step1RemoveButton);
		stepRemoveButtons.add(step2RemoveButton);
		stepRemoveButtons.add(step3RemoveButton);
		stepRemoveButtons.add(step4RemoveButton);
		stepRemoveButtons.add(step5RemoveButton);
		stepRemoveButtons.add(step6RemoveButton);
		stepRemoveButtons.add(step7RemoveButton);
		stepRemoveButtons.add(step8RemoveButton);

		audioSpinners.add(step1Audio);
		audioSpinners.add(step2Audio);
		audioSpinners.add(step3Audio);
		audioSpinners.add(step4Audio);
		audioSpinners.add(step5Audio);
		audioSpinners.add(step6Audio);
		audioSpinners.add(step7Audio);
		audioSpinners.add(step8Audio);

		pauseSpinners.add(step1Pause);
		pauseSpinners.add(step2Pause);
		pauseSpinners.add(step3Pause);
		pauseSpinners.add(step4Pause);
		pauseSpinners.add(step5Pause);
		pauseSpinners.add(step6Pause);
		pauseSpinners.add(step7Pause);
		pauseSpinners.add(step8Pause);
	}

	/**
	 * Direction 0 shows Japanese as the source and the user's chosen language as the destination;
	 * any other value swaps them. The step rows and all eight audio and pause fields are then
	 * redrawn from the stored values of that direction.
	 */
	private void refreshSelections() {
		if (HandfreeSettings.getDirection() == 0) {
			source.setText(R.string.main_language_japanese_button);
			destination.setText(AppPreferences.getLanguageButtonLabel(getActivity()));
		}
		else {
			source.setText(AppPreferences.getLanguageButtonLabel(getActivity()));
			destination.setText(R.string.main_language_japanese_button);
		}

		// getActiveSteps is an index from 0 to 7, not a count: 2 means the first three step rows
		// are shown.
		showStep(HandfreeSettings.getActiveSteps(HandfreeSettings.getDirection()));

		for (int i=0; i<audioSpinners.size(); i++) {
			// Rows past the active step are filled too, so hidden steps still hold a value when
			// saveSettings2 reads every field.
			long key = HandfreeSettings.getAudio(i, HandfreeSettings.getDirection());
			selectWordItem(audioSpinners.get(i), key);
		}

		for (int i=0; i<pauseSpinners.size(); i++) {
			long key = HandfreeSettings.getPause(i, HandfreeSettings.getDirection());
			selectPauseItem(pauseSpinners.get(i), key);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (getActivity() != null) {
			// Sizes the dialog window once it exists: 93% of the width on screens without the
			// large flag, 40% on large ones.
			if (! getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			}
			else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
			}
		}
	}

	/**
	 * Shows one more row only while the next index stays below eight, so at index 7 the press does
	 * nothing. The new index is written to HandfreeSettings at once, before Apply saves.
	 */
	public final void advanceStep2() {
		if (HandfreeSettings.getActiveSteps(HandfreeSettings.getDirection()) + 1 < stepAreas.size()) {
			showStep(HandfreeSettings.getActiveSteps(HandfreeSettings.getDirection()) + 1);
		}
	}

	/**
	 * Hides the last shown row unless only the first is left; the hidden row's field text stays as
	 * it was and is still written by saveSettings2.
	 */
	public final void retreatStep2() {
		if (HandfreeSettings.getActiveSteps(HandfreeSettings.getDirection()) > 0) {
			showStep(HandfreeSettings.getActiveSteps(HandfreeSettings.getDirection()) - 1);
		}
	}

	/**
	 * Asks before resetting; the positive action affects only the current direction and saves at
	 * once, while the options dialog itself stays open.
	 */
	public final void confirmReset() {
		MaterialAlertDialogBuilder builder;

		builder = new MaterialAlertDialogBuilder(getActivity());
		builder.setTitle(R.string.kanji_search_reset);
		builder.setMessage(R.string.reset_to_default_values);
		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.kanji_search_reset, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HandfreeSettings.resetDefaults(HandfreeSettings.getDirection());
				// Adapters are rebuilt before refreshSelections so the default keys are matched
				// against fresh item lists; saveSettings2 then reads the fields just written,
				// which stores the defaults.
				loadAdapters();
				refreshSelections();
				saveSettings2();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Writes all eight audio and pause selections, hidden steps included, into the japeng fields
	 * for direction 0 or the engjap fields for any other value, then calls HandfreeSettings.save.
	 * Each key comes from matching the field text against item labels, so unmatched text stores
	 * the first item's key: 0 for audio, 1000 for pause.
	 */
	public final void saveSettings2() {
		if (HandfreeSettings.getDirection() == 0) {
			HandfreeSettings.japengAudio1 = findWordItem(audioSpinners.get(0)).getKey();
			HandfreeSettings.japengAudio2 = findWordItem(audioSpinners.get(1)).getKey();
			HandfreeSettings.japengAudio3 = findWordItem(audioSpinners.get(2)).getKey();
			HandfreeSettings.japengAudio4 = findWordItem(audioSpinners.get(3)).getKey();
			HandfreeSettings.japengAudio5 = findWordItem(audioSpinners.get(4)).getKey();
			HandfreeSettings.japengAudio6 = findWordItem(audioSpinners.get(5)).getKey();
			HandfreeSettings.japengAudio7 = findWordItem(audioSpinners.get(6)).getKey();
			HandfreeSettings.japengAudio8 = findWordItem(audioSpinners.get(7)).getKey();

			HandfreeSettings.japengPause1 = findPauseItem(pauseSpinners.get(0)).getKey();
			HandfreeSettings.japengPause2 = findPauseItem(pauseSpinners.get(1)).getKey();
			HandfreeSettings.japengPause3 = findPauseItem(pauseSpinners.get(2)).getKey();
			HandfreeSettings.japengPause4 = findPauseItem(pauseSpinners.get(3)).getKey();
			HandfreeSettings.japengPause5 = findPauseItem(pauseSpinners.get(4)).getKey();
			HandfreeSettings.japengPause6 = findPauseItem(pauseSpinners.get(5)).getKey();
			HandfreeSettings.japengPause7 = findPauseItem(pauseSpinners.get(6)).getKey();
			HandfreeSettings.japengPause8 = findPauseItem(pauseSpinners.get(7)).getKey();
		}
		else {
			HandfreeSettings.engjapAudio1 = findWordItem(audioSpinners.get(0)).getKey();
			HandfreeSettings.engjapAudio2 = findWordItem(audioSpinners.get(1)).getKey();
			HandfreeSettings.engjapAudio3 = findWordItem(audioSpinners.get(2)).getKey();
			HandfreeSettings.engjapAudio4 = findWordItem(audioSpinners.get(3)).getKey();
			HandfreeSettings.engjapAudio5 = findWordItem(audioSpinners.get(4)).getKey();
			HandfreeSettings.engjapAudio6 = findWordItem(audioSpinners.get(5)).getKey();
			HandfreeSettings.engjapAudio7 = findWordItem(audioSpinners.get(6)).getKey();
			HandfreeSettings.engjapAudio8 = findWordItem(audioSpinners.get(7)).getKey();

			HandfreeSettings.engjapPause1 = findPauseItem(pauseSpinners.get(0)).getKey();
			HandfreeSettings.engjapPause2 = findPauseItem(pauseSpinners.get(1)).getKey();
			HandfreeSettings.engjapPause3 = findPauseItem(pauseSpinners.get(2)).getKey();
			HandfreeSettings.engjapPause4 = findPauseItem(pauseSpinners.get(3)).getKey();
			HandfreeSettings.engjapPause5 = findPauseItem(pauseSpinners.get(4)).getKey();
			HandfreeSettings.engjapPause6 = findPauseItem(pauseSpinners.get(5)).getKey();
			HandfreeSettings.engjapPause7 = findPauseItem(pauseSpinners.get(6)).getKey();
			HandfreeSettings.engjapPause8 = findPauseItem(pauseSpinners.get(7)).getKey();
		}

		HandfreeSettings.save(getActivity());
	}

	/**
	 * Builds both item lists and one shared adapter per kind, then attaches it to all eight fields
	 * of that kind. LinkedTreeMap keeps insertion order, so the audio list runs from key 0 to 7
	 * and the pause list from 1000 to 30000, and index 0 is the fallback item for both.
	 */
	public final void loadAdapters() {
		wordItems = new ArrayList<>();

		LinkedTreeMap<Long, String> words = new LinkedTreeMap<>();
		// These keys 0 to 7 are what HandfreeSettings stores per step as the audio choice; the
		// strings are only the labels shown and matched.
		words.put(0L, getString(R.string.handfree_japanese_word));
		words.put(1L, getString(R.string.handfree_japanese_word_slow));
		words.put(2L, getString(R.string.handfree_japanese_example));
		words.put(3L, getString(R.string.handfree_japanese_example_slow));

		words.put(4L, getString(R.string.handfree_meaning));
		words.put(5L, getString(R.string.handfree_meaning_slow));
		words.put(6L, getString(R.string.handfree_meaning_example));
		words.put(7L, getString(R.string.handfree_meaning_example_slow));

		for (Map.Entry<Long, String> entry : words.entrySet()) {
			Long key = entry.getKey();
			String value = entry.getValue();
			wordItems.add(new ItemRef(key, value));
		}

		wordAdapter = new DropdownAdapter(getActivity(), R.layout.ja_dropdown_item, wordItems);

		for (int i = 0; i < audioSpinners.size(); i++) {
			audioSpinners.get(i).setAdapter(wordAdapter);
		}

		pauseItems = new ArrayList<>();

		LinkedTreeMap<Long, String> pauses = new LinkedTreeMap<>();
		// Pause keys are milliseconds and labels are seconds: 8000 is shown with the argument "8".
		// Values such as 7000 or 9000 are not in the list, so a stored pause like that is not
		// matched and the field falls back to the 1000 label.
		pauses.put(1000L, getString(R.string.seconds, "1"));
		pauses.put(2000L, getString(R.string.seconds, "2"));
		pauses.put(3000L, getString(R.string.seconds, "3"));
		pauses.put(4000L, getString(R.string.seconds, "4"));
		pauses.put(5000L, getString(R.string.seconds, "5"));
		pauses.put(6000L, getString(R.string.seconds, "6"));
		pauses.put(8000L, getString(R.string.seconds, "8"));
		pauses.put(10000L, getString(R.string.seconds, "10"));
		pauses.put(12000L, getString(R.string.seconds, "12"));
		pauses.put(15000L, getString(R.string.seconds, "15"));
		pauses.put(20000L, getString(R.string.seconds, "20"));
		pauses.put(30000L, getString(R.string.seconds, "30"));

		for (Map.Entry<Long, String> entry : pauses.entrySet()) {
			Long key = entry.getKey();
			String value = entry.getValue();
			pauseItems.add(new ItemTag(key, value));
		}

		pauseAdapter = new DropdownAdapter(getActivity(), R.layout.ja_dropdown_item, pauseItems);

		for (int i = 0; i < pauseSpinners.size(); i++) {
			pauseSpinners.get(i).setAdapter(pauseAdapter);
		}

		bindItemListeners();
	}

	/**
	 * Makes steps the active index and redraws: rows 0 to steps are visible, later rows are GONE,
	 * and only the row at steps shows add and remove. For example steps 3 shows rows 0 to 3 with
	 * buttons only on row 3 and hides rows 4 to 7. An index outside 0 to 7 throws
	 * IndexOutOfBoundsException from the list lookups.
	 */
	public final void showStep(int steps) {
		HandfreeSettings.setActiveSteps(steps, HandfreeSettings.getDirection());
		stepAreas.get(steps).setVisibility(View.VISIBLE);
		// Only the current row's fields are enabled here; earlier rows keep whatever enabled state
		// they already had.
		audioSpinners.get(steps).setEnabled(true);
		pauseSpinners.get(steps).setEnabled(true);
		stepAddButtons.get(steps).setVisibility(View.VISIBLE);
		stepRemoveButtons.get(steps).setVisibility(View.VISIBLE);

		if (steps > 0) {
			for (int i=0; i<steps; i++) {
				stepAreas.get(i).setVisibility(View.VISIBLE);
				stepRemoveButtons.get(i).setVisibility(View.INVISIBLE);
				stepAddButtons.get(i).setVisibility(View.INVISIBLE);
			}
		}
		if (steps < stepAreas.size()) {
			for (int i=steps + 1; i<stepAreas.size(); i++) {
				stepAreas.get(i).setVisibility(View.GONE);
				stepAddButtons.get(i).setVisibility(View.INVISIBLE);
				stepRemoveButtons.get(i).setVisibility(View.INVISIBLE);
			}
		}

		// Overrides the general case at the ends: row 0 never shows remove, since one step must
		// stay, and row 7 never shows add, since no ninth row exists.
		if (steps == 0) {
			stepAreas.get(steps).setVisibility(View.VISIBLE);
			stepRemoveButtons.get(steps).setVisibility(View.INVISIBLE);
			stepAddButtons.get(steps).setVisibility(View.VISIBLE);
		}

		if (steps == stepAreas.size() - 1) {
			stepAreas.get(steps).setVisibility(View.VISIBLE);
			stepRemoveButtons.get(steps).setVisibility(View.VISIBLE);
			stepAddButtons.get(steps).setVisibility(View.INVISIBLE);
		}
	}

	public final void selectWordItem(MaterialAutoCompleteTextView spinner, long key) {
		// Finds the wordItem with the given key and selects it inside the given spinner.
		boolean found = false;
		// Linear scan where the first match wins; an unknown key shows the first item, so key 9
		// shows the key 0 label, and an empty list leaves the text unchanged. Passing false to
		// setText keeps the text change from filtering the dropdown.
		int foundId = 0;

		for (int i = 0; i < wordItems.size(); i++) {
			if (wordItems.get(i).getKey() == key) {
				found = true;
				foundId = i;
				break;
			}
		}

		if (found) {
			spinner.setText(wordItems.get(foundId).toString(), false);
		}
		else {
			if (! wordItems.isEmpty()) {
				spinner.setText(wordItems.get(0).toString(), false);
			}
		}
	}

	public final void selectPauseItem(MaterialAutoCompleteTextView spinner, long key) {
		// Finds the pauseItem with the given key and selects it inside the given spinner.
		boolean found = false;
		// Same scan over pauseItems: a stored 7000 matches nothing and the field shows the 1000
		// label.
		int foundId = 0;

		for (int i = 0; i < pauseItems.size(); i++) {
			if (pauseItems.get(i).getKey() == key) {
				found = true;
				foundId = i;
				break;
			}
		}

		if (found) {
			spinner.setText(pauseItems.get(foundId).toString(), false);
		}
		else {
			if (! pauseItems.isEmpty()) {
				spinner.setText(pauseItems.get(0).toString(), false);
			}
		}
	}

	public final ItemRef findWordItem(MaterialAutoCompleteTextView spinner) {
		// Returns the currently selected wordItem for the given AutoCompleteTextView.
		CharSequence value = spinner.getText();
		// Matching is by displayed label, so it relies on labels being distinct and on the text
		// not having been typed over; any text without an exact match returns the first item, and
		// an empty wordItems list makes get(0) throw.
		if ( value == null )
			return wordItems.get(0);
		String stringPos = value.toString();

		for (int i = 0; i < wordItems.size(); i++) {
			if ( wordItems.get(i).toString().equals(stringPos) ) {
				return wordItems.get(i);
			}
		}
		return wordItems.get(0);
	}

	public final ItemTag findPauseItem(MaterialAutoCompleteTextView spinner) {
		// Returns the currently selected pauseItem for the given AutoCompleteTextView.
		CharSequence value = spinner.getText();
		// Same label lookup over pauseItems, with the 1000 item as the fallback for unmatched
		// text.
		if ( value == null )
			return pauseItems.get(0);
		String stringPos = value.toString();

		for (int i = 0; i < pauseItems.size(); i++) {
			if ( pauseItems.get(i).toString().equals(stringPos) ) {
				return pauseItems.get(i);
			}
		}
		return pauseItems.get(0);
	}

	/**
	 * Gives each audio and pause field an item click listener whose handler does nothing; the
	 * picked label stays in the field text, which is the only place saveSettings2 reads a
	 * selection from.
	 */
	public final void bindItemListeners() {
		for (int i=0; i<audioSpinners.size(); i++) {
			audioSpinners.get(i).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View view, int itemId, long id) { }
			});
		}

		for (int i=0; i<pauseSpinners.size(); i++) {
			pauseSpinners.get(i).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View view, int itemId, long id) { }
			});
		}
	}

}
