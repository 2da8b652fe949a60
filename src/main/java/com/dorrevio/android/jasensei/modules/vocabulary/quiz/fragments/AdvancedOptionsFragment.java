/*
 * Presents the advanced vocabulary quiz settings in a dialog and writes each change back through
 * VocabularySettings as soon as it is made. onCreateView inflates and binds the views, then
 * attaches a handler to every switch, number field and radio button; onResume reloads the stored
 * settings and pushes them into those views. Each handler calls the matching VocabularySettings
 * setter and then saveOptions, which persists through the activity, so closing the dialog needs no
 * separate save step. Only the repetitive mode switch also notifies a QuizOptionsListener, taken
 * from the target fragment when one is set.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.quiz.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.R;

import vocabulary3.VocabularySettings;

import app.display.DialogWindowUtils;

public class AdvancedOptionsFragment extends DialogFragment {

    /**
     * Set from the target fragment in onCreateView; stays null when no target fragment was set, so
     * every use is null-checked.
     */
    public QuizOptionsListener listener;
    public SwitchMaterial displayPersonalNotesToggle;
    public SwitchMaterial learnSheetToggle;
    public SwitchMaterial autoValidateDrawingToggle;
    public SwitchMaterial hideLastMultichoiceChoiceToggle;
    public SwitchMaterial reviewSheetToggle;
    public SwitchMaterial repetitiveModeToggle;
    public SwitchMaterial unknownKanjiFuriganaToggle;
    public TextInputEditText elementsPerDayRecognitionEdit;
    public TextInputEditText elementsPerDayWritingEdit;
    public TextInputEditText newElementsRecognitionEdit;
    public TextInputEditText newElementsWritingEdit;
    public TextInputLayout elementsPerDayRecognitionLayout;
    public TextInputLayout elementsPerDayWritingLayout;
    public TextInputLayout newElementsRecognitionLayout;
    public TextInputLayout newElementsWritingLayout;
    public MaterialRadioButton noReviewNotWellKnownRadio;
    public MaterialRadioButton noReviewRandomRadio;
    public MaterialRadioButton intensiveLearnedOnlyRadio;
    public MaterialRadioButton intensiveIncludeNeverLearnedRadio;

    public View autoValidateDrawingContainer;
    public View autoValidateDrawingDescription;
    public View displayPersonalNotesContainer;


    public View elementsPerDayContainer;


    public View elementsPerDayDescription;


    public View elementsPerDayEditArea;

    public View hideLastMultichoiceChoiceContainer;

    public View hideLastMultichoiceChoiceDescription;

    public View learnSheetContainer;

    public View learnSheetDescription;

    public View newElementsAtATimeContainer;

    public View newElementsAtATimeDescription;

    public View newElementsAtATimeEditArea;

    public View noReviewItemsQuizModeContainer;

    public View noReviewItemsQuizModeChoices;

    public View repetitiveModeContainer;

    public View repetitiveModeDescription;

    public View intensiveReviewScopeContainer;

    public View reviewSheetContainer;

    public View reviewSheetDescription;

    public View rootCardContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A target fragment that does not implement QuizOptionsListener makes this cast throw
        // ClassCastException; a missing target simply yields null.
        listener = (QuizOptionsListener) getTargetFragment();

        //Remove title bar
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window feature has to be requested before the dialog's content is set, which is
            // why this runs here, before the view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // attachToRoot is false because the DialogFragment adds the returned view to its dialog
        // itself.
        View root = inflater.inflate(
                R.layout.fragment_vocabulary_quiz_advanced_options,
                container,
                false);


        //Get views
        bindViews(root);



        // A CompoundButton fires this listener only when its checked state actually changes, so
        // setting a switch to the value it already has does nothing.
        repetitiveModeToggle.setOnCheckedChangeListener((buttons, isChecked) ->
                onRepetitiveModeToggled(buttons, isChecked));


        reviewSheetToggle.setOnCheckedChangeListener((buttons, isChecked) ->
                onReviewSheetToggled(buttons, isChecked));


        autoValidateDrawingToggle.setOnCheckedChangeListener((buttons, isChecked) ->
                onAutoValidateDrawingToggled(buttons, isChecked));


        hideLastMultichoiceChoiceToggle.setOnCheckedChangeListener((buttons, isChecked) ->
                onHideLastMultichoiceToggled(buttons, isChecked));



        displayPersonalNotesToggle.setOnCheckedChangeListener((buttons, isChecked) ->
                onDisplayPersonalNotesToggled(buttons, isChecked));



        unknownKanjiFuriganaToggle.setOnCheckedChangeListener((buttons, isChecked) ->
                onUnknownKanjiFuriganaToggled(buttons, isChecked));



        learnSheetToggle.setOnCheckedChangeListener((buttons, isChecked) ->
                onLearnSheetToggled(buttons, isChecked));


        // Arguments are min, max, fallback value and the target code that setupRangeInput uses to
        // pick a setter. For example, recognition items per day accept 10 to 199 and fall back to
        // 10 when the field is empty or unparsable.
        setupRangeInput(elementsPerDayRecognitionEdit, 10, 199, 10, 1);
        setupRangeInput(elementsPerDayWritingEdit, 10, 99, 10, 2);
        setupRangeInput(newElementsRecognitionEdit, 1, 100, 10, 3);
        setupRangeInput(newElementsWritingEdit, 1, 100, 5, 4);



        // The radio buttons use click listeners rather than checked-change listeners, so
        // setChecked calls made in loadOptionsIntoViews do not write or save anything for them.
        noReviewNotWellKnownRadio.setOnClickListener(this::onNotWellKnownSelected);
        noReviewRandomRadio.setOnClickListener(this::onRandomSelected);
        intensiveLearnedOnlyRadio.setOnClickListener(this::onLearnedOnlySelected);
        intensiveIncludeNeverLearnedRadio.setOnClickListener(this::onIncludeNeverLearnedSelected);

        return root;
    }


    @Override
    public void onResume() {
        // Runs on every resume, before super.onResume, so the dialog shows the stored values again
        // each time it comes back to the foreground.
        loadOptionsIntoViews();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is applied in onStart because the dialog window exists by then. Phones get 93% of
        // the width, large screens 40%. Nothing is applied when getActivity() returns null.
        if (getActivity() != null) {
            //Phone or large screen
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                // Phone
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                //Large screen
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.40f));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    /**
     * Reads the stored settings and copies them into the views. The switches and number fields
     * already have their handlers attached, so any switch whose state changes here, and every
     * setText below, runs those handlers, which write the value back and save it.
     */
    private void loadOptionsIntoViews() {
        //Reload options
        VocabularySettings.load(requireActivity());

        //Set states
        int repetitiveMode = VocabularySettings.getRepetitiveMode();
        // Settings are stored as ints; only the value 1 turns a switch on, and any other value
        // reads as off.
        repetitiveModeToggle.setChecked(repetitiveMode == 1);
        int intensiveReviewScope = VocabularySettings.getIntensiveReviewScope();
        // Scope 0 checks the learned-only choice and 1 the include-never-learned choice; any other
        // value leaves both unchecked.
        intensiveLearnedOnlyRadio.setChecked(intensiveReviewScope == 0);
        intensiveIncludeNeverLearnedRadio.setChecked(intensiveReviewScope == 1);
        // The scope choices only apply to repetitive mode, so they are shown only when that mode
        // is 1.
        setIntensiveReviewScopeVisible(VocabularySettings.getRepetitiveMode() == 1);

        reviewSheetToggle.setChecked(VocabularySettings.getDisplayReviewSheet() == 1);

        int quizLimitRecog = VocabularySettings.getRecognitionQuizLimitDay();
        int quizLimitWriting = VocabularySettings.getWritingQuizLimitDay();
        // Each setText fires the TextWatcher from setupRangeInput, which clamps the loaded value
        // to its range and stores it.
        elementsPerDayRecognitionEdit.setText(String.valueOf(quizLimitRecog));
        elementsPerDayWritingEdit.setText(String.valueOf(quizLimitWriting));

        int newItemsRecog = VocabularySettings.getNewItemsRecognition();
        int newItemsWriting = VocabularySettings.getNewItemsWriting();
        newElementsRecognitionEdit.setText(String.valueOf(newItemsRecog));
        newElementsWritingEdit.setText(String.valueOf(newItemsWriting));


        displayPersonalNotesToggle.setChecked(VocabularySettings.getDisplayPersonalNotes() == 1);
        unknownKanjiFuriganaToggle.setChecked(VocabularySettings.getUnknownKanjiFurigana() == 1);


        learnSheetToggle.setChecked(VocabularySettings.getDisplayLearnSheet() == 1);

        autoValidateDrawingToggle.setChecked(VocabularySettings.getAutoValidateDrawing() == 1);

        int hideLastMultichoiceChoice = VocabularySettings.getHideLastMultichoiceChoice();
        hideLastMultichoiceChoiceToggle.setChecked(hideLastMultichoiceChoice == 1);

        // The two preference flags are read independently; the click handlers below always set one
        // to 1 and the other to 0.
        boolean preferNotWellknownItems = VocabularySettings.getPreferNotWellknownItems() == 1 ? true : false;
        noReviewNotWellKnownRadio.setChecked(preferNotWellknownItems);
        boolean preferRandomItems = VocabularySettings.getPreferRandomItems() == 1 ? true : false;
        noReviewRandomRadio.setChecked(preferRandomItems);

    }

    private void saveOptions() {
        // When getActivity() returns null the setters have already changed VocabularySettings but nothing
        // is persisted.
        if (getActivity() == null)
            return;
        // Every handler calls this right after its setter, so each single change is persisted at
        // once.
        VocabularySettings.save(getActivity());
    }

    /**
     * The null check lets this run before bindViews or with a layout that lacks the container;
     * GONE also frees the container's space in the layout.
     */
    private void setIntensiveReviewScopeVisible(boolean visible) {
        if (intensiveReviewScopeContainer != null) {
            intensiveReviewScopeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * findViewById returns null for an id missing from the layout. The switches, number fields and
     * radio buttons are used without null checks in onCreateView, so the layout must provide them.
     */
    private void bindViews(View root) {
        repetitiveModeToggle = root.findViewById(R.id.options_repetitive_mode_toggle);
        reviewSheetToggle = root.findViewById(R.id.options_review_sheet_toggle);
        displayPersonalNotesToggle = root.findViewById(R.id.options_display_personal_notes_toggle);
        learnSheetToggle = root.findViewById(R.id.options_learn_sheet_toggle);
        autoValidateDrawingToggle = root.findViewById(R.id.options_auto_validate_drawing_toggle);
        hideLastMultichoiceChoiceToggle = root.findViewById(R.id.options_hide_last_multichoice_choice_toggle);
        unknownKanjiFuriganaToggle = root.findViewById(R.id.options_unknown_kanji_furigana_toggle);
        elementsPerDayRecognitionEdit = root.findViewById(R.id.options_elements_per_day_edit_recognition);
        elementsPerDayWritingEdit = root.findViewById(R.id.options_elements_per_day_edit_writing);
        newElementsRecognitionEdit = root.findViewById(R.id.options_new_elements_at_a_time_edit_recognition);
        newElementsWritingEdit = root.findViewById(R.id.options_new_elements_at_a_time_edit_writing);
        elementsPerDayRecognitionLayout = root.findViewById(R.id.options_elements_per_day_edit_recognition_layout);
        elementsPerDayWritingLayout = root.findViewById(R.id.options_elements_per_day_edit_writing_layout);
        newElementsRecognitionLayout = root.findViewById(R.id.options_new_elements_at_a_time_edit_recognition_layout);
        newElementsWritingLayout = root.findViewById(R.id.options_new_elements_at_a_time_edit_writing_layout);
        noReviewNotWellKnownRadio = root.findViewById(R.id.options_no_review_items_quiz_mode_choices_notwellknow);
        noReviewRandomRadio = root.findViewById(R.id.options_no_review_items_quiz_mode_choices_random);
        intensiveLearnedOnlyRadio = root.findViewById(R.id.options_intensive_review_scope_learned_only);
        intensiveIncludeNeverLearnedRadio = root.findViewById(R.id.options_intensive_review_scope_include_never_learned);
        autoValidateDrawingContainer = root.findViewById(R.id.options_auto_validate_drawing);
        autoValidateDrawingDescription = root.findViewById(R.id.options_auto_validate_drawing_description);
        displayPersonalNotesContainer = root.findViewById(R.id.options_display_personal_notes);
        elementsPerDayContainer = root.findViewById(R.id.options_elements_per_day);
        elementsPerDayDescription = root.findViewById(R.id.options_elements_per_day_description);
        elementsPerDayEditArea = root.findViewById(R.id.options_elements_per_day_edit_area);
        hideLastMultichoiceChoiceContainer = root.findViewById(R.id.options_hide_last_multichoice_choice);
        hideLastMultichoiceChoiceDescription = root.findViewById(R.id.options_hide_last_multichoice_choice_description);
        learnSheetContainer = root.findViewById(R.id.options_learn_sheet);
        learnSheetDescription = root.findViewById(R.id.options_learn_sheet_description);
        newElementsAtATimeContainer = root.findViewById(R.id.options_new_elements_at_a_time);
        newElementsAtATimeDescription = root.findViewById(R.id.options_new_elements_at_a_time_description);
        newElementsAtATimeEditArea = root.findViewById(R.id.options_new_elements_at_a_time_edit_area);
        noReviewItemsQuizModeContainer = root.findViewById(R.id.options_no_review_items_quiz_mode);
        noReviewItemsQuizModeChoices = root.findViewById(R.id.options_no_review_items_quiz_mode_choices);
        repetitiveModeContainer = root.findViewById(R.id.options_repetitive_mode);
        repetitiveModeDescription = root.findViewById(R.id.options_repetitive_mode_description);
        intensiveReviewScopeContainer = root.findViewById(R.id.options_intensive_review_scope_container);
        reviewSheetContainer = root.findViewById(R.id.options_review_sheet);
        reviewSheetDescription = root.findViewById(R.id.options_review_sheet_description);
        rootCardContainer = root.findViewById(R.id.root_card_container);
    }

    /**
     * Order matters: the setting is stored and saved before the listener is told, so the listener
     * sees the new persisted value. This also runs from loadOptionsIntoViews whenever the stored
     * mode differs from the switch's current state.
     */
    private void onRepetitiveModeToggled(CompoundButton buttons, boolean isChecked) {
        VocabularySettings.setRepetitiveMode(isChecked ? 1 : 0);
        setIntensiveReviewScopeVisible(isChecked);
        saveOptions();
        if (listener != null) {
            listener.onOptionRepetitiveModeChanged(isChecked);
        }
    }

    private void onReviewSheetToggled(CompoundButton buttons, boolean isChecked) {
        VocabularySettings.setDisplayReviewSheet(isChecked ? 1 : 0);
        saveOptions();
    }

    private void onAutoValidateDrawingToggled(CompoundButton buttons, boolean isChecked) {
        VocabularySettings.setAutoValidateDrawing(isChecked ? 1 : 0);
        saveOptions();
    }

    private void onHideLastMultichoiceToggled(CompoundButton buttons, boolean isChecked) {
        VocabularySettings.setHideLastMultichoiceChoice(isChecked ? 1 : 0);
        saveOptions();
    }

    private void onDisplayPersonalNotesToggled(CompoundButton buttons, boolean isChecked) {
        VocabularySettings.setDisplayPersonalNotes(isChecked ? 1 : 0);
        saveOptions();
    }

    private void onUnknownKanjiFuriganaToggled(CompoundButton buttons, boolean isChecked) {
        VocabularySettings.setUnknownKanjiFurigana(isChecked ? 1 : 0);
        saveOptions();
    }

    /**
     * Same pattern as the other switch handlers: a checked switch stores 1, an unchecked one
     * stores 0, then the settings are saved.
     */
    public final void onLearnSheetToggled(CompoundButton buttons, boolean isChecked) {
        VocabularySettings.setDisplayLearnSheet(isChecked ? 1 : 0);
        saveOptions();
    }

    /**
     * Attaches a watcher that turns the field's text into a value clamped to min..max and stores
     * it in the setting chosen by target (1 and 2 are recognition and writing items per day, 3 and
     * 4 are new recognition and writing items). A null field is skipped, so a missing view only
     * disables that input.
     */
    public final void setupRangeInput(TextInputEditText editText, int min, int max, int defaultValue, int target) {
        if (editText == null) {
            return;
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Parse input; fall back to default when empty or invalid.
                String raw = s == null ? "" : s.toString().trim();
                // Empty text and unparsable text both fall back to defaultValue. Text too long for
                // an int, such as 99999999999, also throws NumberFormatException and therefore
                // falls back to the default, not to max.
                int value = defaultValue;
                if (!raw.isEmpty()) {
                    try {
                        value = Integer.parseInt(raw);
                    } catch (NumberFormatException ignored) {
                        // Keep default on invalid input.
                    }
                }
                // Clamping to max first and then to min. For example, with range 10..199, a typed
                // 5 is stored as 10 and a typed 250 as 199.
                if (value > max) {
                    value = max;
                }
                if (value < min) {
                    value = min;
                }

                // The text is parsed a second time only to decide whether the field itself must be
                // rewritten. Values below min are stored clamped but left as typed, so the user
                // can keep typing, for example 1 on the way to 15.
                if (!raw.isEmpty()) {
                    try {
                        int typed = Integer.parseInt(raw);
                        if (typed > max) {
                            // The watcher removes itself before setText and re-adds itself
                            // afterwards; otherwise setText would call afterTextChanged again from
                            // inside this call. The cursor is moved to the end of the replaced
                            // text.
                            editText.removeTextChangedListener(this);
                            editText.setText(String.valueOf(max));
                            if (editText.getText() != null) {
                                editText.setSelection(editText.getText().length());
                            }
                            editText.addTextChangedListener(this);
                        }
                    } catch (NumberFormatException ignored) {
                        // Unparsable text is replaced with the stored value, which is the clamped
                        // default, for example 10 for the recognition items per day field.
                        editText.removeTextChangedListener(this);
                        editText.setText(String.valueOf(value));
                        if (editText.getText() != null) {
                            editText.setSelection(editText.getText().length());
                        }
                        editText.addTextChangedListener(this);
                    }
                }

                // A target outside 1 to 4 stores nothing and saves nothing.
                switch (target) {
                    case 1:
                        VocabularySettings.setRecognitionQuizLimitDay(value);
                        saveOptions();
                        return;
                    case 2:
                        VocabularySettings.setWritingQuizLimitDay(value);
                        saveOptions();
                        return;
                    case 3:
                        VocabularySettings.setNewItemsRecognition(value);
                        saveOptions();
                        return;
                    // This is the last case, so it needs no return to end the method.
                    case 4:
                        VocabularySettings.setNewItemsWriting(value);
                        saveOptions();
                }
            }
        };
        editText.addTextChangedListener(watcher);
    }

    /**
     * The two no-review modes are kept mutually exclusive by always setting one flag to 1 and the
     * other to 0 together before saving.
     */
    private void onNotWellKnownSelected(View v) {
        VocabularySettings.setPreferNotWellknownItems(1);
        VocabularySettings.setPreferRandomItems(0);
        saveOptions();
    }

    private void onRandomSelected(View v) {
        VocabularySettings.setPreferNotWellknownItems(0);
        VocabularySettings.setPreferRandomItems(1);
        saveOptions();
    }

    /**
     * Scope 0 and 1 are the same values loadOptionsIntoViews maps back to the two scope radio
     * buttons.
     */
    private void onLearnedOnlySelected(View v) {
        VocabularySettings.setIntensiveReviewScope(0);
        saveOptions();
    }

    public final void onIncludeNeverLearnedSelected(View v) {
        VocabularySettings.setIntensiveReviewScope(1);
        saveOptions();
    }

    /**
     * Implemented by the target fragment to react when repetitive mode is switched; it receives
     * the new checked state after it has been saved.
     */
    public interface QuizOptionsListener {
        void onOptionRepetitiveModeChanged(boolean repetitiveModeValue);
    }
}
