/*
 * Shows a help dialog about searching, without a title bar, whose single button opens a
 * SortDialogFragment through JaSenseiApplication.showDialogFragment. onCreateView inflates the
 * layout and wires the button. onStart then sizes the window from the screen_is_large boolean
 * resource, using a width ratio of 0.93 on regular screens and 0.4 on large ones.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import app.display.DialogWindowUtils;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

/**
 * Help fragment for search explanation.
 *
 */
public class KanjiLearningSearchHelpDialog extends DialogFragment {
    public MaterialButton bookReferencesButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
            super.onStart();
            // Size the modal according to screen size
            if (getActivity() != null) { //sanity check
                if (! getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                    DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
                } else {
                    DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4F));
                }
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is dropped before the layout is inflated and set as content, as window
        // features require.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_kanji_learning_search_help, container, false);

        bookReferencesButton = view.findViewById(R.id.options_book_references_button);
        bookReferencesButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// show book references help
        	   	SortDialogFragment dialog = new SortDialogFragment();
        	   	JaSenseiApplication.showDialogFragment(getActivity(), dialog, false);
        	}
        });

        return view;
    }
}
