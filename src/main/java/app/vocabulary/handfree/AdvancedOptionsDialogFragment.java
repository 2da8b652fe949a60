/*
 * Shows a dialog of on/off switches for flashcard display, audio and drawing options, stored as
 * booleans in the "vocabulary_module_prefs" preferences. When the view is created, the switches
 * are bound and set from the stored values, and only then are their change handlers attached. Each
 * handler saves its key and then calls the matching method of the target fragment, which must
 * implement AdvancedOptionsListener. Turning the JLPT colour switch on or off also shows or hides
 * the JLPT number row. onStart sizes the window by screen class.
 */
package app.vocabulary.handfree;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.display.DialogWindowUtils;
import app.display.JlptSpanner;
import app.prefs.AppPreferences;

public class AdvancedOptionsDialogFragment extends DialogFragment {
	
	/**
	 * Contract for the target fragment: each method gets the new checked state of one switch, and
	 * it is called only after that value has been queued for saving, so the receiver can read the
	 * preference or use the argument.
	 */
	public interface AdvancedOptionsListener {
		void onJlptColorChanged(boolean state);
		void onJlptNumberChanged(boolean state);
		void onAudioPlayQuestionChanged(boolean state);
		void onAudioPlayAnswerChanged(boolean state);
		void onSpaceOutWordsChanged(boolean state);
		void onFuriganaChanged(boolean state);
		void onRomajiChanged(boolean state);
		void onKanaOnlyChanged(boolean state);
		void onMoveToNextChanged(boolean state);
	}
	
	// Interface listener
	public AdvancedOptionsListener listener;
	
	// Preferences
	public SharedPreferences prefs;
	
	// Widgets
	public SwitchMaterial audioPlayQuestionSwitch;
	public SwitchMaterial audioPlayAnswerSwitch;
	public SwitchMaterial spaceOutWordsSwitch;
	public SwitchMaterial furiganaSwitch;
	public SwitchMaterial romajiSwitch;
	public SwitchMaterial jlptColorSwitch;
	/**
	 * Filled once in onCreateView with a legend that colours each JLPT level name in that level's
	 * colour.
	 */
	public TextView jlptColorDescription;
	/**
	 * Row holding the JLPT number switch; it is VISIBLE only while the JLPT colour switch is
	 * checked, and GONE otherwise.
	 */
	public RelativeLayout jlptNumberArea;
	public SwitchMaterial jlptNumberSwitch;
	public SwitchMaterial kanaOnlySwitch;
	public SwitchMaterial moveToNextSwitch;
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (getDialog() != null) {
			
			if (getDialog().getWindow() != null) {
				// requestFeature is only accepted before the dialog window gets its content, so
				// the title bar is removed here, ahead of returning the inflated view.
				getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
		}
		
		// attachToRoot is false because the DialogFragment puts the returned view into its dialog
		// itself.
		View view = inflater.inflate(R.layout.fragment_vocabulary_flashcards_advanced_options, container, false);
		
		audioPlayQuestionSwitch = view.findViewById(R.id.options_audio_autoplay_question_switch);
		audioPlayAnswerSwitch = view.findViewById(R.id.options_audio_autoplay_answer_switch);
		spaceOutWordsSwitch = view.findViewById(R.id.options_examples_space_out_words_toggle);
		furiganaSwitch = view.findViewById(R.id.options_examples_display_furigana_toggle);
		romajiSwitch = view.findViewById(R.id.options_examples_display_romaji_toggle);
		jlptColorSwitch = view.findViewById(R.id.options_display_jlpt_color_kanji_switch);
		jlptColorDescription = view.findViewById(R.id.options_display_jlpt_color_kanji_description);
		jlptNumberArea = view.findViewById(R.id.options_display_jlpt_number_kanji_area);
		jlptNumberSwitch = view.findViewById(R.id.options_display_jlpt_number_kanji_switch);
		kanaOnlySwitch = view.findViewById(R.id.options_drawing_only_kana_switch);
		moveToNextSwitch = view.findViewById(R.id.options_drawing_jump_to_next_character_switch);
		
		// bind target fragment as interface
		listener = (AdvancedOptionsListener) getTargetFragment();
		
		// Application preferences
		prefs = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
		
		// Set the JLPT color description
		Spanner s = new Spanner(getString(R.string.jlpt_international_exam)).append(" ");
		// Builds "<exam> N5 - N4 - N3 - N2 - N1", each level name spanned with
		// JlptSpanner.getJlptColor for its number (5 for the beginner name down to 1 for the
		// expert name), joined by plain " - " separators.
		s.append(getString(R.string.jlpt_n5_beginner), Spans.foreground(JlptSpanner.getJlptColor(getActivity(), 5))).append(" - ")
														.append(getString(R.string.jlpt_n4_elementary), Spans.foreground(JlptSpanner.getJlptColor(getActivity(), 4))).append(" - ")
														.append(getString(R.string.jlpt_n3_intermediate), Spans.foreground(JlptSpanner.getJlptColor(getActivity(), 3))).append(" - ")
														.append(getString(R.string.jlpt_n2_advanced), Spans.foreground(JlptSpanner.getJlptColor(getActivity(), 2))).append(" - ")
														.append(getString(R.string.jlpt_n1_expert), Spans.foreground(JlptSpanner.getJlptColor(getActivity(), 1)));
		jlptColorDescription.setText(s);
		
		// Runs before any handler is attached, so the setChecked calls that restore the stored
		// state neither rewrite preferences nor call the listener; moving it below the
		// setOnCheckedChangeListener calls would fire every callback on open.
		restoreSwitches();
		
		// All nine handlers follow one pattern: write the new state under the switch's own key,
		// apply, then notify the listener. The listener comes from getTargetFragment, so a missing
		// or wrong target fails on the first toggle.
		audioPlayQuestionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences.Editor editor = prefs.edit();
				if (isChecked) {
					editor.putBoolean("vocabulary_flashcards_settings_audio_play_question", true);
				} else {
					editor.putBoolean("vocabulary_flashcards_settings_audio_play_question", false);
				}
				// apply queues the write and returns without waiting for it to reach storage.
				editor.apply();
				
				// Only the state that changed is reported; the listener gets no full snapshot of
				// the options.
				listener.onAudioPlayQuestionChanged(isChecked);
			}
		});
		
		audioPlayAnswerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences.Editor editor = prefs.edit();
				if (isChecked) {
					editor.putBoolean("vocabulary_flashcards_settings_audio_play_answer", true);
				} else {
					editor.putBoolean("vocabulary_flashcards_settings_audio_play_answer", false);
				}
				editor.apply();
				
				listener.onAudioPlayAnswerChanged(isChecked);
			}
		});
		
		spaceOutWordsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences.Editor editor = prefs.edit();
				if (isChecked) {
					editor.putBoolean("vocabulary_flashcards_settings_space_out_words", true);
				} else {
					editor.putBoolean("vocabulary_flashcards_settings_space_out_words", false);
				}
				editor.apply();
				
				listener.onSpaceOutWordsChanged(isChecked);
			}
		});
		
		furiganaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences.Editor editor = prefs.edit();
				if (isChecked) {
					editor.putBoolean("vocabulary_flashcards_settings_examples_furigana", true);
				} else {
					editor.putBoolean("vocabulary_flashcards_settings_examples_furigana", false);
				}
				editor.apply();
				
				listener.onFuriganaChanged(isChecked);
			}
		});
		
		romajiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences.Editor editor = prefs.edit();
				if (isChecked) {
					editor.putBoolean("vocabulary_flashcards_settings_examples_romaji", true);
				} else {
					editor.putBoolean("vocabulary_flashcards_settings_examples_romaji", false);
				}
				editor.apply();
				
				listener.onRomajiChanged(isChecked);
			}
		});
		
		jlptColorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences.Editor editor = prefs.edit();
				if (isChecked) {
					editor.putBoolean("vocabulary_flashcards_settings_preferred_kanji_jlpt_color", true);
					// Showing the number row is tied to the colour switch, so the number option
					// can only be changed while colouring is on; its stored value is kept while
					// the row is hidden.
					jlptNumberArea.setVisibility(View.VISIBLE);
				} else {
					editor.putBoolean("vocabulary_flashcards_settings_preferred_kanji_jlpt_color", false);
					jlptNumberArea.setVisibility(View.GONE);
				}
				editor.apply();
				
				// The colour callback does not also report the number state, even though the
				// number row has just been shown or hidden.
				listener.onJlptColorChanged(isChecked);
			}
		});
		
		jlptNumberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences.Editor editor = prefs.edit();
				if (isChecked) {
					editor.putBoolean("vocabulary_flashcards_settings_preferred_kanji_jlpt_number", true);
				} else {
					editor.putBoolean("vocabulary_flashcards_settings_preferred_kanji_jlpt_number", false);
				}
				editor.apply();
				
				listener.onJlptNumberChanged(isChecked);
			}
		});
		
		kanaOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences.Editor editor = prefs.edit();
				if (isChecked) {
					editor.putBoolean("vocabulary_flashcards_settings_drawing_kana_only", true);
				} else {
					editor.putBoolean("vocabulary_flashcards_settings_drawing_kana_only", false);
				}
				editor.apply();
				
				listener.onKanaOnlyChanged(isChecked);
			}
		});
		
		moveToNextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences.Editor editor = prefs.edit();
				if (isChecked) {
					editor.putBoolean("vocabulary_flashcards_settings_drawing_move_to_next", true);
				} else {
					editor.putBoolean("vocabulary_flashcards_settings_drawing_move_to_next", false);
				}
				editor.apply();
				
				listener.onMoveToNextChanged(isChecked);
			}
		});
		
		return view;
	}
	
	/**
	 * Copies each stored boolean onto its switch. When a key is missing, the defaults are: false
	 * for the two audio switches, word spacing, kana-only and move-to-next, and true for furigana,
	 * romaji, JLPT colour and JLPT number. These defaults must match whatever readers of the same
	 * keys assume.
	 */
	private void restoreSwitches() {
		
		// Audio play question switch
		if (prefs.getBoolean("vocabulary_flashcards_settings_audio_play_question", false)) {
			audioPlayQuestionSwitch.setChecked(true);
		} else {
			audioPlayQuestionSwitch.setChecked(false);
		}
		// Audio play answer switch
		if (prefs.getBoolean("vocabulary_flashcards_settings_audio_play_answer", false)) {
			audioPlayAnswerSwitch.setChecked(true);
		} else {
			audioPlayAnswerSwitch.setChecked(false);
		}
		// Space out words switch
		if (prefs.getBoolean("vocabulary_flashcards_settings_space_out_words", false)) {
			spaceOutWordsSwitch.setChecked(true);
		} else {
			spaceOutWordsSwitch.setChecked(false);
		}
		// Furigana examples switch
		if (prefs.getBoolean("vocabulary_flashcards_settings_examples_furigana", true)) {
			// Furigana and romaji default to on when the key has never been written.
			furiganaSwitch.setChecked(true);
		} else {
			furiganaSwitch.setChecked(false);
		}
		// Romaji examples switch
		if (prefs.getBoolean("vocabulary_flashcards_settings_examples_romaji", true)) {
			romajiSwitch.setChecked(true);
		} else {
			romajiSwitch.setChecked(false);
		}
		// Only Kana drawing switch
		if (prefs.getBoolean("vocabulary_flashcards_settings_drawing_kana_only", false)) {
			kanaOnlySwitch.setChecked(true);
		} else {
			kanaOnlySwitch.setChecked(false);
		}
		// Move to next drawing switch
		if (prefs.getBoolean("vocabulary_flashcards_settings_drawing_move_to_next", false)) {
			moveToNextSwitch.setChecked(true);
		} else {
			moveToNextSwitch.setChecked(false);
		}
		// JLPT level color switch
		if (prefs.getBoolean("vocabulary_flashcards_settings_preferred_kanji_jlpt_color", true)) {
			jlptColorSwitch.setChecked(true);
			// The number row's first visibility is set here from the stored colour flag; after
			// that the colour switch handler keeps it in step.
			jlptNumberArea.setVisibility(View.VISIBLE);
		} else {
			jlptColorSwitch.setChecked(false);
			jlptNumberArea.setVisibility(View.GONE);
		}
		// JLPT level number switch
		if (prefs.getBoolean("vocabulary_flashcards_settings_preferred_kanji_jlpt_number", true)) {
			// The number switch is restored even when its row is hidden, so it shows the saved
			// value as soon as colouring is turned back on.
			jlptNumberSwitch.setChecked(true);
		} else {
			jlptNumberSwitch.setChecked(false);
		}
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Use dialog box style
		if (getActivity() != null) {
			
			if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
				// Non-large screens get a dialog at 93% of the width and large screens at 40%, and
				// this is applied in onStart, once the dialog window exists. The screen class
				// comes from the screen_is_large boolean resource.
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.40f));
			}
		}
	}
}
