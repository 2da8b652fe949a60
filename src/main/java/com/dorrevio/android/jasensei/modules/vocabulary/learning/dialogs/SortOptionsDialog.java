/*
 * Lets the user pick a sort key and direction in local fields, then commits them on apply.
 * Starting values come from VocabularySettings, with defaults for missing or malformed entries.
 * Each row's click handler edits sortKey and sortDirection and redraws the icons through
 * updateIcons. Nothing outside the dialog changes until apply, so closing it any other way leaves
 * the previous order in place.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import vocabulary5.VocabularySettings;

/**
 * Sort order of the vocabulary learning list: reading, meaning, JLPT level or the days until the
 * recognition ("0") or writing ("1") review. Tapping the active key flips its direction, another key
 * starts in ASC. Apply stores the choice in VocabularySettings and the module preferences, then
 * tells the target fragment.
 */
public class SortOptionsDialog extends DialogFragment {

    /**
     * Implemented by the target fragment, which reloads its list.
     */
    public interface OnSortChangedListener {
        void onSortChanged();
    }

    /**
     * The target fragment, cast in onCreateView; null when no target was set.
     */
    public OnSortChangedListener listener;

    public MaterialButton readingButton;
    public MaterialButton meaningButton;
    public MaterialButton jlptButton;
    public MaterialButton skillRecognitionButton;
    public MaterialButton skillWritingButton;
    public MaterialButton applyButton;

    /**
     * Column name or skill number of the chosen order; one of mot_romaji, mot_trad, jlpt, 0 or 1
     * once a row sets it.
     */
    public String sortKey = "";
    /**
     * ASC or DESC after the checks in onCreateView.
     */
    public String sortDirection = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Must come before the dialog's content is set, which happens after this method
            // returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_vocabulary_flashcards_browse_sorting, container, false);

        // The target fragment must implement OnSortChangedListener.
        listener = (OnSortChangedListener) getTargetFragment();

        sortKey = VocabularySettings.sortColumn;
        sortDirection = VocabularySettings.sortDirection;
        // An unset or empty stored key falls back to sorting by meaning.
        if (sortKey == null || sortKey.length() == 0) {
            sortKey = "mot_trad";
        }
        // The check is case-sensitive, so a stored desc or an empty value becomes ASC.
        if (!"ASC".equals(sortDirection) && !"DESC".equals(sortDirection)) {
            sortDirection = "ASC";
        }

        readingButton = view.findViewById(R.id.sort_reading_button);
        meaningButton = view.findViewById(R.id.sort_meaning_button);
        jlptButton = view.findViewById(R.id.sort_jlpt_button);
        skillRecognitionButton = view.findViewById(R.id.sort_skill_recognition_button);
        skillWritingButton = view.findViewById(R.id.sort_skill_writing_button);
        applyButton = view.findViewById(R.id.button_apply);

        setRow(view, "mot_romaji", R.id.sort_reading_icon, R.id.sort_reading_text, readingButton);
        setRow(view, "mot_trad", R.id.sort_meaning_icon, R.id.sort_meaning_text, meaningButton);
        setRow(view, "jlpt", R.id.sort_jlpt_icon, R.id.sort_jlpt_text, jlptButton);
        // The skill rows use the skill numbers as keys: 0 for recognition, 1 for writing.
        setRow(view, String.valueOf(0), R.id.sort_skill_recognition_icon, R.id.sort_skill_recognition_text, skillRecognitionButton);
        setRow(view, String.valueOf(1), R.id.sort_skill_writing_icon, R.id.sort_skill_writing_text, skillWritingButton);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored both in the static settings of the running app and in the module
                // preferences, which persist.
                VocabularySettings.sortColumn = sortKey;
                VocabularySettings.sortDirection = sortDirection;
                SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs").edit();
                editor.putString("vocabulary_learning_sort_column", sortKey);
                editor.putString("vocabulary_learning_sort_direction", sortDirection);
                editor.apply();
                if (listener != null) {
                    // The target reloads after the settings above are updated, so it reads the new
                    // order.
                    listener.onSortChanged();
                }
                // Dismissed after notifying, whether or not a listener is set.
                dismiss();
            }
        });

        updateIcons();
        return view;
    }

    /**
     * The icon, the text and the button of a row all select the row's key.
     */
    private void setRow(View root, final String key, int iconId, int textId, MaterialButton button) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the active key flips its direction: jlpt ASC becomes jlpt DESC, and
                // tapping meaning then gives mot_trad ASC.
                if (sortKey.equals(key)) {
                    sortDirection = "ASC".equals(sortDirection) ? "DESC" : "ASC";
                } else {
                    sortKey = key;
                    sortDirection = "ASC";
                }
                updateIcons();
            }
        };
        // The three views share one listener, so a tap on any of them acts the same.
        root.findViewById(iconId).setOnClickListener(clickListener);
        root.findViewById(textId).setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);
    }

    /**
     * Only the active key shows its direction; the other buttons show the neutral icon.
     */
    private void updateIcons() {
        // Every button is reset first, so the previously active one loses its arrow.
        readingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        meaningButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        jlptButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        skillRecognitionButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        skillWritingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);

        boolean descending = "DESC".equals(sortDirection);
        if (sortKey.equals("mot_trad")) {
            meaningButton.setIconResource(descending ? R.drawable.ic_sort_za_alphabet : R.drawable.ic_sort_az_alphabet);
        } else if (sortKey.equals("jlpt")) {
            jlptButton.setIconResource(descending ? R.drawable.ic_sort_21_numeric : R.drawable.ic_sort_12_numeric);
        } else if (sortKey.equals(String.valueOf(0))) {
            skillRecognitionButton.setIconResource(descending ? R.drawable.ic_sort_21_numeric : R.drawable.ic_sort_12_numeric);
        } else if (sortKey.equals(String.valueOf(1))) {
            skillWritingButton.setIconResource(descending ? R.drawable.ic_sort_21_numeric : R.drawable.ic_sort_12_numeric);
        } else {
            // The fallback branch covers mot_romaji and any other key, such as an unknown stored
            // one, so the reading button shows the direction in those cases.
            readingButton.setIconResource(descending ? R.drawable.ic_sort_za_alphabet : R.drawable.ic_sort_az_alphabet);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // 93% of the width on small screens, 30% on large ones.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f));
            }
        }
    }
}
