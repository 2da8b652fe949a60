/*
 * Shows a dialog of three switches for kana flashcard options: audio autoplay for the question,
 * audio autoplay for the answer, and romaji on word examples. onCreateView inflates the layout and
 * binds the switches. It then takes the target fragment as the AdvancedOptionsListener and opens
 * the kana_module_prefs preferences. It sets each switch from its stored value, and only after
 * that attaches the change listeners. Each toggle writes its key back with apply and reports the
 * new state to the listener, so the stored preferences and the target fragment stay in step.
 */
package app.flashcards.ui2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class AdvancedOptionsFragment extends DialogFragment
{
	public SharedPreferences preferences;
	public SwitchMaterial audioQuestionSwitch;
	public SwitchMaterial audioAnswerSwitch;
	public SwitchMaterial romajiExampleSwitch;

	/**
	 * Set from getTargetFragment in onCreateView; the target must implement this interface, and
	 * every toggle calls it without a null check.
	 */
	public AdvancedOptionsListener optionsListener;

	public interface AdvancedOptionsListener {
		void onRomajiOnExampleToggled(boolean isChecked);
		void onAudioQuestionToggled(boolean isChecked);
		void onAudioAnswerToggled(boolean isChecked);
	}

	/**
	 * Copies the three stored flags onto the switches; missing keys read as false for both audio
	 * options and true for romaji on examples. It runs before the listeners are attached, so these
	 * setChecked calls neither rewrite preferences nor notify the target.
	 */
	private void syncSwitchStates() {
		// handle autoplay audio setting for quiz question
		boolean autoplay = preferences.getBoolean("kana_flashcards_settings_audio_play_question", false);
		if (autoplay) {
			audioQuestionSwitch.setChecked(true);
		} else {
			audioQuestionSwitch.setChecked(false);
		}

		// handle autoplay audio setting for quiz answer
		autoplay = preferences.getBoolean("kana_flashcards_settings_audio_play_answer", false);
		if (autoplay) {
			audioAnswerSwitch.setChecked(true);
		} else {
			audioAnswerSwitch.setChecked(false);
		}

		// handle romaji display on word example setting
		boolean romajiOnExample = preferences.getBoolean("kana_flashcards_settings_romaji_on_word_example", true);
		if (romajiOnExample) {
			romajiExampleSwitch.setChecked(true);
		} else {
			romajiExampleSwitch.setChecked(false);
		}
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public AdvancedOptionsFragment() {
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
		// Asks for a window without a title bar; requestFeature has to come before the dialog's
		// content is set, which is why it sits at the start of view creation.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View view = inflater.inflate(R.layout.fragment_kana_flashcards_advanced_options, container, false);

		audioQuestionSwitch = view.findViewById(R.id.options_audio_autoplay_question_switch);
		audioAnswerSwitch = view.findViewById(R.id.options_audio_autoplay_answer_switch);
		romajiExampleSwitch = view.findViewById(R.id.options_display_romaji_on_word_example_switch);
		optionsListener = (AdvancedOptionsListener) getTargetFragment();

		// Must be assigned before syncSwitchStates and before any listener can fire, since both
		// read or edit it.
		preferences = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");

		syncSwitchStates();
		// handle autoplay audio setting for quiz question
		audioQuestionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPreferences.Editor editor = preferences.edit();
				if (b) {
					editor.putBoolean("kana_flashcards_settings_audio_play_question", true);
				} else {
					editor.putBoolean("kana_flashcards_settings_audio_play_question", false);
				}
				// apply updates the in-memory values at once and writes to disk in the background,
				// so the listener is called without waiting for the disk write.
				editor.apply();
				optionsListener.onAudioQuestionToggled(b);
			}
		});

		// handle autoplay audio setting for quiz answer
		audioAnswerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SharedPreferences.Editor editor = preferences.edit();
				if (b) {
					editor.putBoolean("kana_flashcards_settings_audio_play_answer", true);
				} else {
					editor.putBoolean("kana_flashcards_settings_audio_play_answer", false);
				}
				editor.apply();
				optionsListener.onAudioAnswerToggled(b);
			}
		});

		// handle romaji display on word example setting
		romajiExampleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
				SharedPreferences.Editor editor = preferences.edit();
				if (value) {
					editor.putBoolean("kana_flashcards_settings_romaji_on_word_example", true);
				} else {
					editor.putBoolean("kana_flashcards_settings_romaji_on_word_example", false);
				}
				editor.apply();

				optionsListener.onRomajiOnExampleToggled(value);
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The width ratio is 0.93 where the screen_is_large resource is false and 0.4 where it is
		// true; with no activity attached the dialog is left as it is.
		if (getActivity() != null) {
			final boolean isLargeScreen = getActivity().getResources().getBoolean(R.bool.screen_is_large);
			if (!isLargeScreen) {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
			}
		}
	}
}
