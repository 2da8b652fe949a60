package com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs;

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

import app.display.DialogWindowUtils;
import app.display.JlptSpanner;
import app.prefs.AppPreferences;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;
import vocabulary5.VocabularySettings;

/**
 * Dialog of display switches for the vocabulary learning list. Each switch sets a static
 * VocabularySettings field, saves it as 1 or 0 in "vocabulary_module_prefs", then notifies the
 * target fragment.
 */
public class VocabularyOptionsDialog extends DialogFragment
{
	public SharedPreferences preferences;
	public SharedPreferences.Editor preferencesEditor;
	
	public OptionsChangeListener optionsListener;
	
	public TextView sourceTitle;
	public SwitchMaterial sourceToggle;
	
	public TextView romajiTitle;
	public SwitchMaterial romajiToggle;
	
	public TextView jlptColorKanjiTitle;
	public TextView jlptColorKanjiDescription;
	public SwitchMaterial jlptColorKanjiToggle;
	public RelativeLayout jlptNumberKanjiArea;
	public TextView jlptNumberKanjiTitle;
	public SwitchMaterial jlptNumberKanjiToggle;
	public SwitchMaterial srsToggle;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//remove title on top of dialog window
		if (getDialog() != null && getDialog().getWindow() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.fragment_vocabulary_learning_list_options, container, false);
		
		preferences = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
		
		// The target fragment must be set and must implement OptionsChangeListener. The cast fails
		// otherwise, and every switch handler calls this listener.
		optionsListener = (OptionsChangeListener) VocabularyOptionsDialog.this.getTargetFragment();
		
		//view elements
		sourceTitle = (TextView) view.findViewById(R.id.options_source_title);
		sourceToggle = (SwitchMaterial) view.findViewById(R.id.options_source_toggle);
		romajiTitle = (TextView) view.findViewById(R.id.options_display_romaji_title);
		romajiToggle = (SwitchMaterial) view.findViewById(R.id.options_display_romaji_toggle);
		jlptColorKanjiTitle = (TextView) view.findViewById(R.id.options_display_jlpt_color_kanji);
		jlptColorKanjiToggle = (SwitchMaterial) view.findViewById(R.id.options_display_jlpt_color_kanji_switch);
		jlptColorKanjiDescription = (TextView) view.findViewById(R.id.options_display_jlpt_color_kanji_description);
		jlptNumberKanjiArea = (RelativeLayout) view.findViewById(R.id.options_display_jlpt_number_kanji_area);
		jlptNumberKanjiTitle = (TextView) view.findViewById(R.id.options_display_jlpt_number_kanji_title);
		jlptNumberKanjiToggle = (SwitchMaterial) view.findViewById(R.id.options_display_jlpt_number_kanji_switch);
		srsToggle = (SwitchMaterial) view.findViewById(R.id.options_display_srs_checkbox);

		// All handlers share this one editor. Each one commits synchronously right after its put,
		// so the value is written before the listener is notified.
		preferencesEditor = preferences.edit();
		
		//modify text color of JLPT description
		Spanner s = new Spanner(getString(R.string.jlpt_international_exam)).append(" ");
		// Levels run from N5 down to N1, each drawn in the colour JlptSpanner returns for its
		// number (5 to 1), separated by " - ".
		s.append(getString(R.string.jlpt_n5_beginner), Spans.foreground(JlptSpanner.getJlptColor(getActivity(), 5))).append(" - ");
		s.append(getString(R.string.jlpt_n4_elementary), Spans.foreground(JlptSpanner.getJlptColor(getActivity(), 4))).append(" - ");
		s.append(getString(R.string.jlpt_n3_intermediate), Spans.foreground(JlptSpanner.getJlptColor(getActivity(), 3))).append(" - ");
		s.append(getString(R.string.jlpt_n2_advanced), Spans.foreground(JlptSpanner.getJlptColor(getActivity(), 2))).append(" - ");
		s.append(getString(R.string.jlpt_n1_expert), Spans.foreground(JlptSpanner.getJlptColor(getActivity(), 1)));
		jlptColorKanjiDescription.setText(s);
		
		//initialize toggles and events
		refreshToggles();
		
		sourceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked)
			{
				//update static VocabularySettings variable
				VocabularySettings.displaySource = isChecked ? 1 : 0;
			
				//save switch state in Preferences
				preferencesEditor.putInt("learning_display_source", isChecked ? 1 : 0);
				preferencesEditor.commit();
				
				//notify listener of a change in options
				optionsListener.onOptionsChanged();
			}
		});
		
		romajiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked)
			{
				//update static VocabularySettings variable
				VocabularySettings.displayRomaji = isChecked ? 1 : 0;
			
				//save switch state in Preferences
				preferencesEditor.putInt("learning_display_romaji", isChecked ? 1 : 0);
				preferencesEditor.commit();
					
				//notify listener of a change in options
				optionsListener.onOptionsChanged();
			}
		});
		
		jlptColorKanjiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked)
			{				
				// The number switch is shown only while the colour switch is on. Its own saved
				// value is kept when it is hidden.
				jlptNumberKanjiArea.setVisibility(View.GONE);
				
				if (isChecked)
				{
					jlptNumberKanjiArea.setVisibility(View.VISIBLE);
				}

				//update static VocabularySettings variable
				VocabularySettings.jlptColorOnKanji = isChecked ? 1 : 0;
			
				//save switch state in Preferences
				preferencesEditor.putInt("vocabulary_learning_jlpt_color_on_kanji", isChecked ? 1 : 0);
				preferencesEditor.commit();
				
				//notify listener of a change in options
				optionsListener.onOptionsChanged();
			}
		});
		
		jlptNumberKanjiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked)
			{
				//update static VocabularySettings variable
				VocabularySettings.jlptNumberOnKanji = isChecked ? 1 : 0;
			
				//save switch state in Preferences
				preferencesEditor.putInt("vocabulary_learning_jlpt_number_on_kanji", isChecked ? 1 : 0);
				preferencesEditor.commit();
				
				//notify listener of a change in options
				optionsListener.onOptionsChanged();
			}
		});
		
		srsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked)
			{
				//update static VocabularySettings variable
				VocabularySettings.displaySrs = isChecked ? 1 : 0;
			
				//save switch state in Preferences
				preferencesEditor.putInt("vocabulary_learning_display_srs", isChecked ? 1 : 0);
				preferencesEditor.commit();
				
				//notify listener of a change in options
				optionsListener.onOptionsChanged();
			}
		});
		
		return view;
	}
	
	
	/**
	 * Refresh display of all toggles, based on content of static VocabularySettings variable
	 */
	private void refreshToggles()
	{
		// The static fields are reloaded from preferences first, so the switches show the saved
		// values rather than whatever the statics last held.
		VocabularySettings.loadPreferences(getActivity());
		
		//show if displaying main word source is selected
		sourceToggle.setChecked(VocabularySettings.displaySource == 1 ? true : false);
		
		//show if displaying romaji is selected
		romajiToggle.setChecked(VocabularySettings.displayRomaji == 1 ? true : false);
		
		//show if displaying JLPT color on kanji is selected
		jlptColorKanjiToggle.setChecked(VocabularySettings.jlptColorOnKanji == 1 ? true : false);
		
		//show if displaying JLPT number on kanji is selected
		jlptNumberKanjiToggle.setChecked(VocabularySettings.jlptNumberOnKanji == 1 ? true : false);

		// Same rule as the colour switch handler: the number switch area is hidden while colour on
		// kanji is 0.
		if (VocabularySettings.jlptColorOnKanji == 0)
			jlptNumberKanjiArea.setVisibility(View.GONE);
		else
			jlptNumberKanjiArea.setVisibility(View.VISIBLE);
	
		//show if SRS progress is displayed
		srsToggle.setChecked(VocabularySettings.displaySrs == 1 ? true : false);
	}

	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	
	@Override
	public void onStart()
	{
		super.onStart();

		// The width is a fraction of the screen: 0.93 on normal screens, 0.4 when screen_is_large
		// is true.
		if (getActivity() != null)
		{
			//different dialog width depending on if screen is xlarge
			if (!getActivity().getResources().getBoolean(R.bool.screen_is_large))
			{
				//normal screen - 93% width ratio
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			}
			else
			{
				//xlarge screen - 40% width ratio
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
			}
		}
	}
	

	//listener interface definition
    public interface OptionsChangeListener
    {
        /**
         * Called once per switch change, after the new value is in VocabularySettings and
         * committed to preferences.
         */
        public void onOptionsChanged();
    }
	
}
