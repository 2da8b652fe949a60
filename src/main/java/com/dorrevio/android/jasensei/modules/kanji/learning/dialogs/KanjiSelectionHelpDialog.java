/*
 * Shows a static help layout about kanji selection in a dialog without a title bar. onStart sizes
 * it from the screen_is_large boolean resource, with a width ratio of 0.93 on regular screens and
 * 0.5 on large ones.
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

import com.dorrevio.android.jasensei.R;

/**
 * Help fragment for kanji selection.
 * 
 */
public class KanjiSelectionHelpDialog extends DialogFragment {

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
        // Requested before the layout is inflated and set as content, as window features require.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.fragment_kanji_selection_help, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Size the modal according to screen size
        if (getActivity() != null) { //sanity check
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5F));
            }
        }
    }
}
