/*
 * Shows a fixed help layout in a dialog without a title. onCreateView only removes the title
 * before inflating. onStart then sets the window width by screen class.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;

public class VocabularySelectionHelpDialog extends DialogFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//remove title on top of dialog window
		if (getDialog() != null && getDialog().getWindow() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		
		// No views are looked up or bound, so the layout's content is shown as it stands.
		View view = inflater.inflate(R.layout.fragment_vocabulary_selection_help, container, false);

		return view;
	}


	@Override
	public void onStart()
	{
		super.onStart();

		// Width is 93% of the screen on normal screens and 50% when screen_is_large is true.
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
				//xlarge screen - 50% width ratio
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
			}
		}
	}
}
