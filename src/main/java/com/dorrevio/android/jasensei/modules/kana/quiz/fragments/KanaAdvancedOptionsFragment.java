/*
 * Shows the advanced kana quiz settings in a dialog and keeps every control in step with the
 * class-level KanaPrefs store. onCreateView inflates the layout, binds the views and attaches one
 * listener per control. Each listener writes its value into KanaPrefs and then persists it right
 * away through saveOptions. onResume reloads the stored preferences and pushes them back into the
 * controls, and onStart sizes the dialog window. The target fragment, cast to OptionsListener, is
 * told only about repetitive-mode changes; all other settings are only stored.
 */
package com.dorrevio.android.jasensei.modules.kana.quiz.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import kana.prefs.KanaPrefs;

/**
 * Dialog fragment showing the advanced Kanas' quiz options.
 */
public class KanaAdvancedOptionsFragment extends DialogFragment {

    /**
     * Set in onCreateView from the target fragment, and called only by the repetitive-mode toggle.
     */
    public OptionsListener listener;

    /**
     * Each switch maps to a KanaPrefs int flag, with checked meaning 1 and unchecked meaning 0,
     * both when loading and when saving.
     */
    public SwitchMaterial repetitiveModeToggle;
    public SwitchMaterial reviewSheetToggle;
    public SwitchMaterial displayPersonalNotesToggle;
    public SwitchMaterial learnSheetToggle;
    public SwitchMaterial drawingReferenceToggle;
    public SwitchMaterial hideLastMultichoiceToggle;

    /**
     * Numeric fields whose watchers clamp input before storing it: 5 to 199 for recognition per
     * day, 5 to 99 for writing per day, and 1 to 100 for new items in both modes.
     */
    public TextInputEditText elementsPerDayRecognitionEdit;
    public TextInputEditText elementsPerDayWritingEdit;
    public TextInputEditText newElementsRecognitionEdit;
    public TextInputEditText newElementsWritingEdit;

    // views
    public View displayPersonalNotesRow;
    public View drawingReferenceRow;
    public View drawingSheetDescription;
    public View elementsPerDayRow;
    public View elementsPerDayDescription;
    public View elementsPerDayEditArea;
    public View learnSheet;
    public View learnSheetDescription;
    public View hideLastMultichoiceChoice;
    public View hideLastMultichoiceChoiceDescription;
    public View newElementsAtATime;
    public View newElementsAtATimeDescription;
    public View newElementsAtATimeEditArea;
    public View noReviewItemsQuizMode;
    public View noReviewItemsQuizModeChoices;
    /**
     * These radios save through click listeners rather than checked-change listeners, so checking
     * them in code never writes preferences.
     */
    public MaterialRadioButton notWellKnownRadio;
    public MaterialRadioButton randomRadio;
    public View repetitiveMode;
    public View repetitiveModeDescription;
    /**
     * The only view here whose visibility changes at runtime; it follows the repetitive-mode
     * toggle.
     */
    public View intensiveReviewScopeContainer;
    public MaterialRadioButton intensiveLearnedOnlyRadio;
    public MaterialRadioButton intensiveIncludeNeverLearnedRadio;
    public View reviewSheet;
    public View reviewSheetDescription;
    public View rootCardContainer;
    public View elementsPerDayRecognitionLayout;
    public View elementsPerDayWritingLayout;
    public View newElementsRecognitionLayout;
    public View newElementsWritingLayout;


    /**
     * Views binding.
     */
    private void bindViews(View rootView) {
        // A lookup leaves its field null when the id is absent from the inflated layout;
        // onCreateView attaches listeners to the switches, edits and four radios without checks,
        // so those ids must exist.
        repetitiveModeToggle = rootView.findViewById(R.id.options_repetitive_mode_toggle);
        reviewSheetToggle = rootView.findViewById(R.id.options_review_sheet_toggle);
        displayPersonalNotesToggle = rootView.findViewById(R.id.options_display_personal_notes_toggle);
        learnSheetToggle = rootView.findViewById(R.id.options_learn_sheet_toggle);
        drawingReferenceToggle = rootView.findViewById(R.id.options_drawing_reference_toggle);
        hideLastMultichoiceToggle = rootView.findViewById(R.id.options_hide_last_multichoice_choice_toggle);

        elementsPerDayRecognitionEdit = rootView.findViewById(R.id.options_elements_per_day_edit_recognition);
        elementsPerDayWritingEdit = rootView.findViewById(R.id.options_elements_per_day_edit_writing);
        newElementsRecognitionEdit = rootView.findViewById(R.id.options_new_elements_at_a_time_edit_recognition);
        newElementsWritingEdit = rootView.findViewById(R.id.options_new_elements_at_a_time_edit_writing);

        notWellKnownRadio = rootView.findViewById(R.id.options_no_review_items_quiz_mode_choices_notwellknow);
        randomRadio = rootView.findViewById(R.id.options_no_review_items_quiz_mode_choices_random);
        intensiveLearnedOnlyRadio = rootView.findViewById(R.id.options_intensive_review_scope_learned_only);
        intensiveIncludeNeverLearnedRadio = rootView.findViewById(R.id.options_intensive_review_scope_include_never_learned);

        displayPersonalNotesRow = rootView.findViewById(R.id.options_display_personal_notes);
        drawingReferenceRow = rootView.findViewById(R.id.options_drawing_reference);
        drawingSheetDescription = rootView.findViewById(R.id.options_drawing_sheet_description);
        elementsPerDayRow = rootView.findViewById(R.id.options_elements_per_day);
        elementsPerDayDescription = rootView.findViewById(R.id.options_elements_per_day_description);
        elementsPerDayEditArea = rootView.findViewById(R.id.options_elements_per_day_edit_area);
        learnSheet = rootView.findViewById(R.id.options_learn_sheet);
        learnSheetDescription = rootView.findViewById(R.id.options_learn_sheet_description);
        hideLastMultichoiceChoice = rootView.findViewById(R.id.options_hide_last_multichoice_choice);
        hideLastMultichoiceChoiceDescription = rootView.findViewById(R.id.options_hide_last_multichoice_choice_description);
        newElementsAtATime = rootView.findViewById(R.id.options_new_elements_at_a_time);
        newElementsAtATimeDescription = rootView.findViewById(R.id.options_new_elements_at_a_time_description);
        newElementsAtATimeEditArea = rootView.findViewById(R.id.options_new_elements_at_a_time_edit_area);
        noReviewItemsQuizMode = rootView.findViewById(R.id.options_no_review_items_quiz_mode);
        noReviewItemsQuizModeChoices = rootView.findViewById(R.id.options_no_review_items_quiz_mode_choices);
        repetitiveMode = rootView.findViewById(R.id.options_repetitive_mode);
        repetitiveModeDescription = rootView.findViewById(R.id.options_repetitive_mode_description);
        intensiveReviewScopeContainer = rootView.findViewById(R.id.options_intensive_review_scope_container);
        reviewSheet = rootView.findViewById(R.id.options_review_sheet);
        reviewSheetDescription = rootView.findViewById(R.id.options_review_sheet_description);
        rootCardContainer = rootView.findViewById(R.id.root_card_container);
        elementsPerDayRecognitionLayout = rootView.findViewById(R.id.til_options_elements_per_day_edit_recognition);
        elementsPerDayWritingLayout = rootView.findViewById(R.id.til_options_elements_per_day_edit_writing);
        newElementsRecognitionLayout = rootView.findViewById(R.id.til_options_new_elements_at_a_time_edit_recognition);
        newElementsWritingLayout = rootView.findViewById(R.id.til_options_new_elements_at_a_time_edit_writing);
    }

    /**
     * Refresh options values from the preferences.
     */
    private void refreshOptionValues() {
        // firstly load preferences
        KanaPrefs.loadPreferences(requireActivity());
        // then display values
        // repetitive mode
        repetitiveModeToggle.setChecked(KanaPrefs.getRepetitiveMode() == 1);
        // Scope 0 checks the learned-only radio and 1 checks the include-never-learned radio; any
        // other stored value leaves both unchecked.
        int intensiveScope = KanaPrefs.getKanaIntensiveReviewScope();
        intensiveLearnedOnlyRadio.setChecked(intensiveScope == 0);
        intensiveIncludeNeverLearnedRadio.setChecked(intensiveScope == 1);
        // Keeps the scope choices visible only while repetitive mode is on, the same rule the
        // toggle listener applies when the user flips it.
        setIntensiveScopeVisibility(KanaPrefs.getRepetitiveMode() == 1);
        // review sheet
        reviewSheetToggle.setChecked(KanaPrefs.getDisplayReviewSheet() == 1);
        // drawing reference
        drawingReferenceToggle.setChecked(KanaPrefs.getTestDrawingReference() == 1);
        hideLastMultichoiceToggle.setChecked(KanaPrefs.getKanaHideLastMultichoiceChoice() == 1);
        // elements per day
        int recLim = KanaPrefs.getRecognitionQuizLimitDay();
        int wrtLim = KanaPrefs.getWritingQuizLimitDay();
        // Listeners are already attached when this runs from onResume. Each setText therefore
        // fires the matching TextWatcher, which clamps and saves the value again. A setChecked
        // fires its toggle listener only when the state actually changes, and that can include the
        // repetitive-mode callback to the listener.
        elementsPerDayRecognitionEdit.setText(String.valueOf(recLim));
        elementsPerDayWritingEdit.setText(String.valueOf(wrtLim));
        // new elements at a time
        int recNI = KanaPrefs.getRecognitionNewItems();
        int wrtNI = KanaPrefs.getWritingNewItems();
        newElementsRecognitionEdit.setText(String.valueOf(recNI));
        newElementsWritingEdit.setText(String.valueOf(wrtNI));
        // personal notes
        displayPersonalNotesToggle.setChecked(KanaPrefs.getDisplayPersonalNotes() == 1);
        // learn sheet
        learnSheetToggle.setChecked(KanaPrefs.getDisplayLearnSheet() == 1);
        // quiz mode
        notWellKnownRadio.setChecked(KanaPrefs.getPreferNotWellknownItems() == 1);
        // Both flags are read independently, so if both are 1 both radios receive
        // setChecked(true); if both are 0 neither does.
        randomRadio.setChecked(KanaPrefs.getPreferRandomItems() == 1);
    }

    /**
     * Save options to preferences.
     */
    private void saveOptions() {
        // Nothing is saved while getActivity() returns null; the in-memory KanaPrefs values keep the
        // change.
        if (getActivity() == null) return;
        // Listeners call this after every single setter, so each change is written at once and not
        // when the dialog closes.
        KanaPrefs.savePreferences(getActivity());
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
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {

        // The target fragment must implement OptionsListener, otherwise this cast throws
        // ClassCastException.
        listener = (OptionsListener) getTargetFragment();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Window.requestFeature only takes effect before the dialog's content is set, and
            // DialogFragment sets it after onCreateView returns, so it must run here.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View rootView = inflater.inflate(R.layout.fragment_kana_quiz_advanced_options, container, false);

        bindViews(rootView);

        // Order matters: the in-memory value is updated, the scope row shown or hidden, and the
        // value saved before the listener runs, so the stored setting is already current when the
        // listener reacts.
        repetitiveModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanaPrefs.setRepetitiveMode(isChecked ? 1 : 0);
                setIntensiveScopeVisibility(isChecked);
                saveOptions();
                listener.onOptionRepetitiveModeChanged(isChecked);
            }
        });
        reviewSheetToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanaPrefs.setDisplayReviewSheet(isChecked ? 1 : 0);
                saveOptions();
            }
        });
        drawingReferenceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanaPrefs.setTestDrawingReference(isChecked ? 1 : 0);
                saveOptions();
            }
        });
        hideLastMultichoiceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanaPrefs.setKanaHideLastMultichoiceChoice(isChecked ? 1 : 0);
                saveOptions();
            }
        });
        // The other three numeric watchers follow the same parse, clamp and save steps, with
        // different defaults and bounds.
        elementsPerDayRecognitionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field is read again instead of using the Editable argument; both hold the
                // same text at this point.
                String strVal = elementsPerDayRecognitionEdit.getText().toString().trim();
                // Used when the field is empty or unparsable. For example, "abc" or an
                // out-of-int-range "99999999999" throws NumberFormatException and stores 10, while
                // the field keeps the typed text.
                int val = 10;
                if (!strVal.equals("")) {
                    try {
                        val = Integer.valueOf(strVal);
                    } catch (NumberFormatException e) {
                        // cannot parse, keep default value
                    }
                }
                // Typing "250" gives val 250, so the text is replaced with "199". That setText
                // re-enters this watcher, which parses 199 and saves it, and then this outer call
                // saves 199 as well.
                if (val > 199) {
                    elementsPerDayRecognitionEdit.setText("199");
                    val = 199;
                }
                // The lower bound is applied only to the stored value: typing "3" stores 5 while
                // the field still shows "3".
                if (val < 5) val = 5;
                KanaPrefs.setRecognitionQuizLimitDay(val);
                saveOptions();
            }
        });
        elementsPerDayWritingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String strVal = elementsPerDayWritingEdit.getText().toString().trim();
                // Same default of 10 as recognition, but the upper bound is lower.
                int val = 10;
                if (!strVal.equals("")) {
                    try {
                        val = Integer.valueOf(strVal);
                    } catch (NumberFormatException e) {
                        // cannot parse, keep default value
                    }
                }
                // Typing "150" stores 99 and rewrites the field, re-entering this watcher once
                // with "99".
                if (val > 99) {
                    elementsPerDayWritingEdit.setText("99");
                    val = 99;
                }
                if (val < 5) val = 5;
                KanaPrefs.setWritingQuizLimitDay(val);
                saveOptions();
            }
        });
        newElementsRecognitionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String strVal = newElementsRecognitionEdit.getText().toString().trim();
                // New-item counts default to 5 when the field is empty or unparsable, for example
                // after the user clears it.
                int val = 5;
                if (!strVal.equals("")) {
                    try {
                        val = Integer.valueOf(strVal);
                    } catch (NumberFormatException e) {
                        // cannot parse, keep default value
                    }
                }
                // Typing "120" becomes 100 both in the field and in storage; "0" or "-2" is stored
                // as 1 and left as typed.
                if (val > 100) {
                    newElementsRecognitionEdit.setText("100");
                    val = 100;
                }
                if (val < 1) val = 1;
                KanaPrefs.setRecognitionNewItems(val);
                saveOptions();
            }
        });
        newElementsWritingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String strVal = newElementsWritingEdit.getText().toString().trim();
                // Same default and 1 to 100 range as the recognition new-items field.
                int val = 5;
                if (!strVal.equals("")) {
                    try {
                        val = Integer.valueOf(strVal);
                    } catch (NumberFormatException e) {
                        // cannot parse, keep default value
                    }
                }
                if (val > 100) {
                    newElementsWritingEdit.setText("100");
                    val = 100;
                }
                if (val < 1) val = 1;
                KanaPrefs.setWritingNewItems(val);
                saveOptions();
            }
        });
        displayPersonalNotesToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanaPrefs.setDisplayPersonalNotes(isChecked ? 1 : 0);
                saveOptions();
            }
        });
        learnSheetToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanaPrefs.setDisplayLearnSheet(isChecked ? 1 : 0);
                saveOptions();
            }
        });
        notWellKnownRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are written together, so a click on either radio leaves exactly one
                // of the two preferences at 1.
                KanaPrefs.setPreferNotWellknownItems(1);
                KanaPrefs.setPreferRandomItems(0);
                saveOptions();
            }
        });
        randomRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KanaPrefs.setPreferNotWellknownItems(0);
                KanaPrefs.setPreferRandomItems(1);
                saveOptions();
            }
        });
        intensiveLearnedOnlyRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the learned-only scope, matching the mapping refreshOptionValues uses when
                // checking these radios.
                KanaPrefs.setKanaIntensiveReviewScope(0);
                saveOptions();
            }
        });
        intensiveIncludeNeverLearnedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 is the include-never-learned scope; these clicks do not change the scope
                // container's visibility, which the repetitive-mode toggle controls.
                KanaPrefs.setKanaIntensiveReviewScope(1);
                saveOptions();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so values changed elsewhere while the dialog was hidden are
        // reloaded and shown.
        refreshOptionValues();
        super.onResume();
    }

    @Override
    public void onStart() {

        // DialogFragment shows its dialog in super.onStart, so the window exists and can be styled
        // only after this call.
        super.onStart();

        if (getActivity() == null) return;
        // The screen_is_large boolean resource picks the width: 93% of the screen on small screens
        // and 40% on large ones.
        if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
            // small screen
            DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
        } else {
            // large screen
            DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
        }
    }

    /**
     * Only the repetitive-mode toggle calls this, passing its new checked state after the value is
     * saved.
     */
    public interface OptionsListener {
        void onOptionRepetitiveModeChanged(boolean repetitiveMode);
    }

    /**
     * Public and null-guarded, so calling it before bindViews has set the container does nothing
     * instead of failing.
     */
    public final void setIntensiveScopeVisibility(boolean visible) {
        if (intensiveReviewScopeContainer != null) {
            intensiveReviewScopeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
