/*
 * Shows a dialog of kanji quiz settings that copies each stored KanjiSettings value into its
 * control and writes every user change straight back. onCreateView inflates the layout, stores its
 * views in the public fields through bindViews, and then attaches one listener to each control.
 * onResume then loads the saved values into those controls. Each change sets one or two integer
 * flags (1 on, 0 off) or a clamped count, and then saves everything through the activity. Turning
 * repetitive mode on or off also shows or hides the intensive review scope choices and notifies
 * the fragment that opened this dialog.
 */
package com.dorrevio.android.jasensei.modules.kanji.quiz.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.kanji.settings.KanjiSettings;

/**
 * Kanji quiz advanced options
 */
public class KanjiQuizAdvancedOptionsFragment extends DialogFragment {

    /**
     * Callback for the fragment that opened this dialog, invoked after a repetitive mode change
     * has been stored and saved.
     */
    public interface RepetitiveModeListener {
        public void onOptionRepetitiveModeChanged(boolean p_isChecked);
    }

    /**
     * Taken from getTargetFragment in onCreateView by a cast, so the target fragment must
     * implement RepetitiveModeListener or the cast throws ClassCastException.
     */
    public RepetitiveModeListener listener;

    /**
     * The view fields stay null until bindViews runs in onCreateView, and each holds the view with
     * the matching id from the inflated layout.
     */
    public SwitchMaterial repetitiveModeSwitch;
    public SwitchMaterial reviewSheetSwitch;
    public SwitchMaterial learnSheetSwitch;

    public SwitchMaterial displayPersonalNotesSwitch;
    public SwitchMaterial displayOnkunReadingsSwitch;
    public MaterialCheckBox onkunFuriganaCheckBox;
    public TextView onkunFuriganaDescription;
    public MaterialCheckBox onkunHiraganaOnlyCheckBox;
    public TextView onkunHiraganaOnlyDescription;

    public SwitchMaterial drawingReferenceSwitch;
    public SwitchMaterial hideLastMultichoiceSwitch;
    public TextInputEditText elementsPerDayRecognitionInput;
    public TextInputEditText elementsPerDayWritingInput;
    public TextInputEditText newElementsRecognitionInput;
    public TextInputEditText newElementsWritingInput;
    public TextInputLayout elementsPerDayRecognitionLayout;
    public TextInputLayout elementsPerDayWritingLayout;
    public TextInputLayout newElementsRecognitionLayout;
    public TextInputLayout newElementsWritingLayout;
    public MaterialRadioButton noReviewNotWellKnownRadio;
    public MaterialRadioButton noReviewRandomRadio;
    public MaterialRadioButton intensiveLearnedOnlyRadio;
    public MaterialRadioButton intensiveIncludeNeverLearnedRadio;
    public View onkunReadingsContainer;
    public View personalNotesContainer;
    public View drawingReferenceContainer;
    public View elementsPerDayContainer;
    public View elementsPerDayDescription;
    public View elementsPerDayEditArea;
    public View hideLastMultichoiceContainer;
    public View hideLastMultichoiceDescription;
    public View learnSheetContainer;
    public View learnSheetDescription;
    public View newElementsAtATimeContainer;
    public View newElementsAtATimeDescription;
    public View newElementsAtATimeEditArea;
    public View noReviewItemsQuizMode;
    public View noReviewItemsQuizModeChoices;
    public View repetitiveModeContainer;
    public View repetitiveModeDescription;
    public View intensiveReviewScopeContainer;
    public View reviewSheetContainer;
    public View reviewSheetDescription;
    public View rootCardContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater p_inflater, @Nullable ViewGroup p_container, @Nullable Bundle p_savedInstanceState) {
        // The listener is read before any control is wired, so it is already set when the
        // repetitive mode switch first fires.
        listener = (RepetitiveModeListener) getTargetFragment();

        // The title bar must be removed before the dialog's content is set, and the inflated
        // layout is not attached to the dialog yet at this point.
        if ((getDialog() != null) && (getDialog().getWindow() != null)) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Passing false builds the view without adding it to p_container, because the
        // DialogFragment places the returned view itself.
        final View layoutview = p_inflater.inflate(R.layout.fragment_kanji_quiz_advanced_options, p_container, false);

        // Must run before any listener is attached, because the calls below use the fields that
        // bindViews fills.
        bindViews(layoutview);

        // Runs both when the user flips the switch and when loadSettings changes its checked
        // state, so loading a stored value that differs from the layout default also saves and
        // notifies the listener.
        repetitiveModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is stored before the listener is called, so the target fragment
                // reads the new value if it asks KanjiSettings.
                KanjiSettings.setRepetitiveMode(isChecked ? 1 : 0);
                updateIntensiveScopeVisibility(isChecked);
                persistAndRefreshOptions();
                listener.onOptionRepetitiveModeChanged(isChecked);
            }
        });

        reviewSheetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanjiSettings.setDisplayReviewSheet(isChecked ? 1 : 0);
                persistAndRefreshOptions();
            }
        });

        drawingReferenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanjiSettings.setTestDrawingReference(isChecked ? 1 : 0);
                persistAndRefreshOptions();
            }
        });

        hideLastMultichoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanjiSettings.setHideLastMultichoiceChoice(isChecked ? 1 : 0);
                persistAndRefreshOptions();
            }
        });

        // Setting the text from loadSettings also triggers this watcher, so the stored value is
        // parsed, clamped and saved again.
        elementsPerDayRecognitionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The field is read rather than the Editable s, and trimmed so that surrounding
                // spaces do not make the parse fail.
                String str = elementsPerDayRecognitionInput.getText().toString().trim();
                // 10 is used when the field is empty or not a plain integer. A number too large
                // for an int also throws NumberFormatException, so "99999999999" falls back to 10.
                int value = 10;
                if (!str.equals("")) {
                    try {
                        value = Integer.valueOf(str);
                    } catch (NumberFormatException e) {}
                }
                //avoid too high number
                if (value > 199) {
                    // Rewriting the text runs this watcher again with "199", which stores 199
                    // before this outer call stores 199 as well. For example, typing "250" leaves
                    // "199" in the field and stores 199.
                    elementsPerDayRecognitionInput.setText("199");
                    value = 199;
                }
                //now we check for minimum value
                value = (value < 10) ? 10 : value;
                KanjiSettings.setRecognitionQuizLimitDay(value);
                persistAndRefreshOptions();
            }
        });

        // Same parsing as the recognition limit, but the upper bound is 99 instead of 199, with
        // the same lower bound and default of 10.
        elementsPerDayWritingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String str = elementsPerDayWritingInput.getText().toString().trim();
                int value = 10;
                if (!str.equals("")) {
                    try {
                        value = Integer.valueOf(str);
                    } catch (NumberFormatException e) {}
                }
                //avoid too high number
                if (value > 99) {
                    // Rewriting the text runs this watcher again with "99" before the outer call
                    // finishes, so both calls store 99.
                    elementsPerDayWritingInput.setText("99");
                    value = 99;
                }
                //now we check for minimum value
                value = (value < 10) ? 10 : value;
                KanjiSettings.setWritingQuizLimitDay(value);
                persistAndRefreshOptions();
            }
        });

        // Count of new items for recognition: default 5 when empty or unparsable, at most 100 (the
        // text is rewritten to "100"), and at least 1.
        newElementsRecognitionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String str = newElementsRecognitionInput.getText().toString().trim();
                int value = 5;
                if (!str.equals("")) {
                    try {
                        value = Integer.valueOf(str);
                    } catch (NumberFormatException e) {}
                }
                //avoid too high number
                if (value > 100) {
                    newElementsRecognitionInput.setText("100");
                    value = 100;
                }
                //now we check for minimum value
                value = (value < 1) ? 1 : value;
                KanjiSettings.setNewItemsRecognitionNumber(value);
                persistAndRefreshOptions();
            }
        });

        // Same rules as the recognition count (default 5, range 1 to 100), but stored in the
        // writing setting.
        newElementsWritingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String str = newElementsWritingInput.getText().toString().trim();
                int value = 5;
                if (!str.equals("")) {
                    try {
                        value = Integer.valueOf(str);
                    } catch (NumberFormatException e) {}
                }
                //avoid too high number
                if (value > 100) {
                    newElementsWritingInput.setText("100");
                    value = 100;
                }
                //now we check for minimum value
                value = (value < 1) ? 1 : value;
                KanjiSettings.setNewItemsWritingNumber(value);
                persistAndRefreshOptions();
            }
        });

        displayPersonalNotesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanjiSettings.setDisplayPersonalNotes(isChecked ? 1 : 0);
                persistAndRefreshOptions();
            }
        });

        displayOnkunReadingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The four furigana and hiragana-only views are shown only while readings are
                // displayed, matching the visibility that loadSettings sets on load.
                int value = 0;

                if (isChecked) {
                    value = 1;
                    onkunFuriganaCheckBox.setVisibility(View.VISIBLE);
                    onkunFuriganaDescription.setVisibility(View.VISIBLE);
                    onkunHiraganaOnlyCheckBox.setVisibility(View.VISIBLE);
                    onkunHiraganaOnlyDescription.setVisibility(View.VISIBLE);
                } else {
                    onkunFuriganaCheckBox.setVisibility(View.GONE);
                    onkunFuriganaDescription.setVisibility(View.GONE);
                    onkunHiraganaOnlyCheckBox.setVisibility(View.GONE);
                    onkunHiraganaOnlyDescription.setVisibility(View.GONE);
                }

                KanjiSettings.setDisplayOnkunReadings(value);
                persistAndRefreshOptions();
            }
        });

        // A click listener rather than a checked-change listener, so the setChecked calls in
        // loadSettings do not write this setting back.
        onkunFuriganaCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when onClick runs, because the checkbox
                // toggles itself before calling click listeners.
                KanjiSettings.setDisplayOnkunReadingsRomaji(onkunFuriganaCheckBox.isChecked() ? 1 : 0);
                persistAndRefreshOptions();
            }
        });

        onkunHiraganaOnlyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KanjiSettings.setDisplayOnkunReadingsInHiraganaOnly(onkunHiraganaOnlyCheckBox.isChecked() ? 1 : 0);
                persistAndRefreshOptions();
            }
        });

        learnSheetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanjiSettings.setDisplayLearnSheet(isChecked ? 1 : 0);
                persistAndRefreshOptions();
            }
        });

        // Each radio button sets both flags, so exactly one of the two preferences is 1 after any
        // click in this group.
        noReviewNotWellKnownRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KanjiSettings.setPreferNotWellknownItems(1);
                KanjiSettings.setPreferRandomItems(0);
                persistAndRefreshOptions();
            }
        });

        noReviewRandomRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KanjiSettings.setPreferNotWellknownItems(0);
                KanjiSettings.setPreferRandomItems(1);
                persistAndRefreshOptions();
            }
        });

        // Scope 0 limits intensive review to learned items, and the other radio button stores 1
        // for including never-learned items.
        intensiveLearnedOnlyRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KanjiSettings.setIntensiveReviewScope(0);
                persistAndRefreshOptions();
            }
        });

        intensiveIncludeNeverLearnedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KanjiSettings.setIntensiveReviewScope(1);
                persistAndRefreshOptions();
            }
        });

        return layoutview;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loading before super.onResume fills the controls each time the dialog returns to the
     * foreground, so values changed elsewhere while it was hidden are shown again.
     */
    @Override
    public void onResume() {
        loadSettings();
        super.onResume();
    }

    /**
     * DialogFragment shows its dialog in super.onStart, so the window style is applied after that
     * call.
     */
    @Override
    public void onStart() {
        super.onStart();
        //override dialog style here
        if ((getActivity() != null)) {
            // Screens that are not large use 93 percent of the width, and large screens use 40
            // percent.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }

    /**
     * Each lookup returns null if the id is not in the inflated layout, and the field type comes
     * from the assignment, so a view of another class fails with a ClassCastException.
     */
    private void bindViews(View layoutview) {
        repetitiveModeSwitch = layoutview.findViewById(R.id.options_repetitive_mode_toggle);
        reviewSheetSwitch = layoutview.findViewById(R.id.options_review_sheet_toggle);
        displayPersonalNotesSwitch = layoutview.findViewById(R.id.options_display_personal_notes_toggle);
        displayOnkunReadingsSwitch = layoutview.findViewById(R.id.options_display_onkun_readings_toggle);
        drawingReferenceSwitch = layoutview.findViewById(R.id.options_drawing_reference_toggle);
        learnSheetSwitch = layoutview.findViewById(R.id.options_learn_sheet_toggle);
        hideLastMultichoiceSwitch = layoutview.findViewById(R.id.options_hide_last_multichoice_choice_toggle);

        onkunFuriganaCheckBox = layoutview.findViewById(R.id.options_display_onkun_readings_furigana_toggle);
        onkunFuriganaDescription = layoutview.findViewById(R.id.options_display_onkun_readings_furigana_description);
        onkunHiraganaOnlyCheckBox = layoutview.findViewById(R.id.options_display_onkun_readings_in_hiragana_only_toggle);
        onkunHiraganaOnlyDescription = layoutview.findViewById(R.id.options_display_onkun_readings_in_hiragana_only_description);

        elementsPerDayRecognitionInput = layoutview.findViewById(R.id.options_elements_per_day_edit_recognition);
        elementsPerDayWritingInput = layoutview.findViewById(R.id.options_elements_per_day_edit_writing);
        newElementsRecognitionInput = layoutview.findViewById(R.id.options_new_elements_at_a_time_edit_recognition);
        newElementsWritingInput = layoutview.findViewById(R.id.options_new_elements_at_a_time_edit_writing);
        elementsPerDayRecognitionLayout = layoutview.findViewById(R.id.options_elements_per_day_edit_recognition_layout);
        elementsPerDayWritingLayout = layoutview.findViewById(R.id.options_elements_per_day_edit_writing_layout);
        newElementsRecognitionLayout = layoutview.findViewById(R.id.options_new_elements_at_a_time_edit_recognition_layout);
        newElementsWritingLayout = layoutview.findViewById(R.id.options_new_elements_at_a_time_edit_writing_layout);
        noReviewNotWellKnownRadio = layoutview.findViewById(R.id.options_no_review_items_quiz_mode_choices_notwellknow);
        noReviewRandomRadio = layoutview.findViewById(R.id.options_no_review_items_quiz_mode_choices_random);
        intensiveLearnedOnlyRadio = layoutview.findViewById(R.id.options_intensive_review_scope_learned_only);
        intensiveIncludeNeverLearnedRadio = layoutview.findViewById(R.id.options_intensive_review_scope_include_never_learned);

        onkunReadingsContainer = layoutview.findViewById(R.id.options_display_onkun_readings);
        personalNotesContainer = layoutview.findViewById(R.id.options_display_personal_notes);
        drawingReferenceContainer = layoutview.findViewById(R.id.options_drawing_reference);
        elementsPerDayContainer = layoutview.findViewById(R.id.options_elements_per_day);
        elementsPerDayDescription = layoutview.findViewById(R.id.options_elements_per_day_description);
        elementsPerDayEditArea = layoutview.findViewById(R.id.options_elements_per_day_edit_area);
        hideLastMultichoiceContainer = layoutview.findViewById(R.id.options_hide_last_multichoice_choice);
        hideLastMultichoiceDescription = layoutview.findViewById(R.id.options_hide_last_multichoice_choice_description);
        learnSheetContainer = layoutview.findViewById(R.id.options_learn_sheet);
        learnSheetDescription = layoutview.findViewById(R.id.options_learn_sheet_description);
        newElementsAtATimeContainer = layoutview.findViewById(R.id.options_new_elements_at_a_time);
        newElementsAtATimeDescription = layoutview.findViewById(R.id.options_new_elements_at_a_time_description);
        newElementsAtATimeEditArea = layoutview.findViewById(R.id.options_new_elements_at_a_time_edit_area);
        noReviewItemsQuizMode = layoutview.findViewById(R.id.options_no_review_items_quiz_mode);
        noReviewItemsQuizModeChoices = layoutview.findViewById(R.id.options_no_review_items_quiz_mode_choices);
        repetitiveModeContainer = layoutview.findViewById(R.id.options_repetitive_mode);
        repetitiveModeDescription = layoutview.findViewById(R.id.options_repetitive_mode_description);
        intensiveReviewScopeContainer = layoutview.findViewById(R.id.options_intensive_review_scope_container);
        reviewSheetContainer = layoutview.findViewById(R.id.options_review_sheet);
        reviewSheetDescription = layoutview.findViewById(R.id.options_review_sheet_description);
        rootCardContainer = layoutview.findViewById(R.id.root_card_container);
    }

    /**
     * Uses requireActivity, so it throws IllegalStateException if the fragment is not attached. It
     * is only called from onResume, where an activity is present.
     */
    private void loadSettings() {
        //retrieve user preferences
        KanjiSettings.loadSettings(requireActivity());

        repetitiveModeSwitch.setChecked((KanjiSettings.getRepetitiveMode() == 1));
        int intensiveScope = KanjiSettings.getIntensiveReviewScope();
        intensiveLearnedOnlyRadio.setChecked(intensiveScope == 0);
        intensiveIncludeNeverLearnedRadio.setChecked(intensiveScope == 1);
        // Uses the stored mode and not the switch state. If setChecked above fired the switch
        // listener, that listener has already applied the same visibility.
        updateIntensiveScopeVisibility(KanjiSettings.getRepetitiveMode() == 1);
        reviewSheetSwitch.setChecked((KanjiSettings.getDisplayReviewSheet() == 1));
        drawingReferenceSwitch.setChecked((KanjiSettings.getTestDrawingReference() == 1));
        hideLastMultichoiceSwitch.setChecked((KanjiSettings.getHideLastMultichoiceChoice() == 1));
        int recognitionLimit = KanjiSettings.getRecognitionQuizLimitDay();
        int writingLimit = KanjiSettings.getWritingQuizLimitDay();

        // setText triggers the TextWatchers, so each loaded count is clamped and saved again
        // before the next line runs.
        elementsPerDayRecognitionInput.setText(String.valueOf(recognitionLimit));
        elementsPerDayWritingInput.setText(String.valueOf(writingLimit));

        int newRecognition = KanjiSettings.getNewItemsRecognitionNumber();
        int newWriting = KanjiSettings.getNewItemsWritingNumber();

        newElementsRecognitionInput.setText(String.valueOf(newRecognition));
        newElementsWritingInput.setText(String.valueOf(newWriting));

        displayPersonalNotesSwitch.setChecked((KanjiSettings.getDisplayPersonalNotes() == 1));

        // Visibility is set here as well as in the switch listener, because setChecked only calls
        // the listener when the checked state actually changes.
        if (KanjiSettings.getDisplayOnkunReadings() == 1) {
            //setting is true
            displayOnkunReadingsSwitch.setChecked(true);
            onkunFuriganaDescription.setVisibility(View.VISIBLE);
            onkunFuriganaCheckBox.setVisibility(View.VISIBLE);
            onkunHiraganaOnlyDescription.setVisibility(View.VISIBLE);
            onkunHiraganaOnlyCheckBox.setVisibility(View.VISIBLE);
        } else {
            //setting is false
            displayOnkunReadingsSwitch.setChecked(false);
            onkunFuriganaDescription.setVisibility(View.GONE);
            onkunFuriganaCheckBox.setVisibility(View.GONE);
            onkunHiraganaOnlyDescription.setVisibility(View.GONE);
            onkunHiraganaOnlyCheckBox.setVisibility(View.GONE);
        }

        onkunFuriganaCheckBox.setChecked((KanjiSettings.getDisplayOnkunReadingsRomaji() == 1));
        onkunHiraganaOnlyCheckBox.setChecked((KanjiSettings.getDisplayOnkunReadingsInHiraganaOnly() == 1));
        learnSheetSwitch.setChecked((KanjiSettings.getDisplayLearnSheet() == 1));
        // Set from two separate flags, so if both are 0 neither radio button is checked.
        noReviewNotWellKnownRadio.setChecked((KanjiSettings.getPreferNotWellknownItems() == 1));
        noReviewRandomRadio.setChecked((KanjiSettings.getPreferRandomItems() == 1));
    }

    /**
     * Saves every KanjiSettings value at once, not only the one just changed. It does nothing when
     * the fragment has no activity, for example after it has been detached, so that change stays
     * in KanjiSettings but is not written to storage.
     */
    private void persistAndRefreshOptions() {
        if (getActivity() == null) {
            return;
        }

        KanjiSettings.saveSettings(getActivity());
    }

    /**
     * The null check lets this run even if the layout has no intensive scope container. GONE also
     * frees the space the section would take up, which INVISIBLE would not.
     */
    private void updateIntensiveScopeVisibility(boolean p_visible) {
        if (intensiveReviewScopeContainer != null) {
            intensiveReviewScopeContainer.setVisibility(p_visible ? View.VISIBLE : View.GONE);
        }
    }

}
