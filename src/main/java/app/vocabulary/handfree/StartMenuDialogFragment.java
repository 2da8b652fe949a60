/*
 * Shows a two-button start menu that chooses the question direction, Japanese to the user's
 * language or the reverse. Both labels join the Japanese button label and the label from
 * AppPreferences.getLanguageButtonLabel with " > ". A tap reports mode 0 or 1 to the target
 * fragment, which must implement OnModeSelectedListener, and closes the dialog.
 */
package app.vocabulary.handfree;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class StartMenuDialogFragment extends DialogFragment {
	
	public interface OnModeSelectedListener {
		/**
		 * Callback when the mode is selected.
		 *
		 * @param newMode The new mode.
		 */
		void onModeSelected(int newMode);
	}
	
	/**
	 * Holds the target fragment cast to the listener type; onCreateView sets it before any click
	 * can happen.
	 */
	public OnModeSelectedListener sortingFragment;
	
	// Widgets
	public TextView questionDescription;
	public MaterialButton japToEngButton;
	public MaterialButton engToJapButton;
	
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
				getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
		}
		
		View view = inflater.inflate(R.layout.fragment_vocabulary_flashcards_handfree_start_menu, container, false);
		
		bindViews(view);
		
		// Each label puts the source first: Japanese then the app language for mode 0, and the
		// reverse for mode 1.
		japToEngButton.setText(getString(R.string.main_language_japanese_button) + "  >  " + AppPreferences.getLanguageButtonLabel(getActivity()));
		engToJapButton.setText(AppPreferences.getLanguageButtonLabel(getActivity()) + "  >  " + getString(R.string.main_language_japanese_button));
		
		// bind target fragment as interface
		sortingFragment = (OnModeSelectedListener) getTargetFragment();
		
		japToEngButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismissAllowingStateLoss closes the dialog even if the host state has already
				// been saved, after the mode has been delivered.
				sortingFragment.onModeSelected(0);
				dismissAllowingStateLoss();
			}
		});
		
		engToJapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortingFragment.onModeSelected(1);
				dismissAllowingStateLoss();
			}
		});
		
		return view;
	}
	
	private void bindViews(View view) {
		
		questionDescription = view.findViewById(R.id.options_audio_autoplay_question_description);
		japToEngButton = view.findViewById(R.id.button_jap_to_eng);
		engToJapButton = view.findViewById(R.id.button_eng_to_jap);
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Use dialog box style
		if (getActivity() != null) {
			
			// Small screens use 93% of the width and large screens 40%, applied once the dialog
			// window exists in onStart.
			if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.40f));
			}
		}
	}
}
