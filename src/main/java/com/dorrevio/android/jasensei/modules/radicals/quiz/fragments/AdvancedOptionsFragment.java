/*
 * Shows a dialog of options for the radicals quiz, mirroring values held in the static
 * QuizOptionsStore. onCreateView inflates the layout, binds its widgets into public fields and
 * attaches a listener to each switch, number field and radio button; every listener writes its
 * value into the store and then persists it through saveSettings. onResume reloads the store and
 * pushes its values back into the widgets. The listeners are already attached by then, so loading
 * fires them too, which writes the same values back and saves again. Switching repetitive mode
 * also shows or hides the intensive review scope choices and notifies the target fragment.
 */
package com.dorrevio.android.jasensei.modules.radicals.quiz.fragments;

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

import app.display.DialogWindowUtils;
import app.display.DialogWindowUtils.DialogStyle;

import options.QuizOptionsStore;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.R;

public class AdvancedOptionsFragment extends DialogFragment {

    /**
     * Callback for the fragment set as this dialog's target; it is called after the new repetitive
     * mode flag has been stored and saved.
     */
    public interface OptionsListener {
        void onOptionRepetitiveModeChanged(boolean enabled);
    }

    /**
     * Widget references, filled by bindViews from the inflated layout; they stay null until
     * onCreateView has run, so loadSettings and the handlers depend on that order.
     */
    public SwitchMaterial repetitiveModeToggle;
    public SwitchMaterial reviewSheetToggle;
    public SwitchMaterial displayPersonalNotesToggle;
    public SwitchMaterial drawingReferenceToggle;
    public SwitchMaterial learnSheetToggle;
    public SwitchMaterial hideLastMultichoiceToggle;
    public TextInputEditText elementsPerDayRecognitionEdit;
    public TextInputEditText elementsPerDayWritingEdit;
    public TextInputEditText newElementsRecognitionEdit;
    public TextInputEditText newElementsWritingEdit;
    public TextInputLayout elementsPerDayRecognitionLayout;
    public TextInputLayout elementsPerDayWritingLayout;
    public TextInputLayout newElementsRecognitionLayout;
    public TextInputLayout newElementsWritingLayout;
    public MaterialRadioButton notWellKnownRadio;
    public MaterialRadioButton randomRadio;
    public MaterialRadioButton learnedOnlyRadio;
    public MaterialRadioButton includeNeverLearnedRadio;
    public View intensiveScopeContainer;
    public View displayPersonalNotesRow;
    public View drawingReferenceRow;
    public View elementsPerDayRow;
    public View elementsPerDayDescription;
    public View elementsPerDayEditArea;
    public View hideLastChoiceRow;
    public View hideLastChoiceDescription;
    public View learnSheetRow;
    public View learnSheetDescription;
    public View newElementsRow;
    public View newElementsDescription;
    public View newElementsEditArea;
    public View noReviewItemsRow;
    public View noReviewItemsChoices;
    public View repetitiveModeRow;
    public View repetitiveModeDescription;
    public View reviewSheetRow;
    public View reviewSheetDescription;
    public View rootCardContainer;

    /**
     * The target fragment cast to OptionsListener; null when no target is set, and the cast throws
     * ClassCastException if the target does not implement the interface.
     */
    public OptionsListener listener;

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
        // Read on each onCreateView, so the target must be set before the dialog's view is
        // created.
        listener = (OptionsListener) getTargetFragment();

        // remove the dialog title
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // inflate view and init elements
        View view = inflater.inflate(R.layout.fragment_radicals_quiz_advanced_options, container, false);
        bindViews(view);

        // Listeners are attached here, before onResume calls loadSettings, so setChecked during
        // loading fires them whenever a switch actually changes state, including a repetitive mode
        // callback to the listener.
        repetitiveModeToggle.setOnCheckedChangeListener((toggle, isChecked) -> onRepetitiveModeChanged(toggle, isChecked)
        );

        reviewSheetToggle.setOnCheckedChangeListener((toggle, isChecked) -> onReviewSheetChanged(toggle, isChecked)
        );

        drawingReferenceToggle.setOnCheckedChangeListener((toggle, isChecked) -> onDrawingReferenceChanged(toggle, isChecked)
        );

        hideLastMultichoiceToggle.setOnCheckedChangeListener((toggle, isChecked) -> onHideLastMultichoiceChanged(toggle, isChecked)
        );

        // Parses the recognition daily count on every edit, clamps it to the range 10 to 199,
        // stores it and saves, so a half-typed value is persisted at each keystroke.
        elementsPerDayRecognitionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String raw = s.toString().trim();
                // Empty input or text that is not an int (for example a number too large for int
                // such as 99999999999) falls back to the default 10, not to the maximum.
                int maxValue = 199;
                int minValue = 10;
                int defaultValue = 10;
                int value;
                if (raw.isEmpty()) {
                    value = defaultValue;
                } else {
                    try {
                        value = Integer.parseInt(raw);
                    } catch (NumberFormatException ignore) {
                        value = defaultValue;
                    }
                }

                // Above the maximum the field itself is rewritten, for example typing 250 turns
                // the text into 199 and stores 199. The watcher is removed first because setText
                // would otherwise call afterTextChanged again from inside itself, then it is
                // re-added so later edits are still seen.
                if (value > maxValue) {
                    elementsPerDayRecognitionEdit.removeTextChangedListener(this);
                    elementsPerDayRecognitionEdit.setText(String.valueOf(maxValue));
                    // Moves the cursor after the rewritten digits so further typing appends
                    // instead of landing at the start.
                    if (elementsPerDayRecognitionEdit.getText() != null) {
                        elementsPerDayRecognitionEdit.setSelection(elementsPerDayRecognitionEdit.getText().length());
                    }
                    elementsPerDayRecognitionEdit.addTextChangedListener(this);
                    value = maxValue;
                }

                // The minimum is applied only to the stored value and the text is left alone:
                // typing 3 or -5 stores 10 while the field still shows 3 or -5.
                int normalized = value >= minValue ? value : minValue;
                QuizOptionsStore.setElementsPerDayRecognition(normalized);
                saveSettings();
            }
        });

        // Same parsing and clamping as the recognition field, but the range is 10 to 99, so typing
        // 150 rewrites the field to 99.
        elementsPerDayWritingEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String raw = s.toString().trim();
                int maxValue = 99;
                int minValue = 10;
                int defaultValue = 10;
                int value;
                if (raw.isEmpty()) {
                    value = defaultValue;
                } else {
                    try {
                        value = Integer.parseInt(raw);
                    } catch (NumberFormatException ignore) {
                        value = defaultValue;
                    }
                }

                if (value > maxValue) {
                    elementsPerDayWritingEdit.removeTextChangedListener(this);
                    elementsPerDayWritingEdit.setText(String.valueOf(maxValue));
                    if (elementsPerDayWritingEdit.getText() != null) {
                        elementsPerDayWritingEdit.setSelection(elementsPerDayWritingEdit.getText().length());
                    }
                    elementsPerDayWritingEdit.addTextChangedListener(this);
                    value = maxValue;
                }

                int normalized = value >= minValue ? value : minValue;
                QuizOptionsStore.setElementsPerDayWriting(normalized);
                saveSettings();
            }
        });

        // Same scheme for how many new elements recognition introduces at a time, with range 1 to
        // 100 and default 5: empty input stores 5, 0 stores 1 with the text unchanged, 120
        // rewrites the field to 100.
        newElementsRecognitionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String raw = s.toString().trim();
                int maxValue = 100;
                int minValue = 1;
                int defaultValue = 5;
                int value;
                if (raw.isEmpty()) {
                    value = defaultValue;
                } else {
                    try {
                        value = Integer.parseInt(raw);
                    } catch (NumberFormatException ignore) {
                        value = defaultValue;
                    }
                }

                if (value > maxValue) {
                    newElementsRecognitionEdit.removeTextChangedListener(this);
                    newElementsRecognitionEdit.setText(String.valueOf(maxValue));
                    if (newElementsRecognitionEdit.getText() != null) {
                        newElementsRecognitionEdit.setSelection(newElementsRecognitionEdit.getText().length());
                    }
                    newElementsRecognitionEdit.addTextChangedListener(this);
                    value = maxValue;
                }

                int normalized = value >= minValue ? value : minValue;
                QuizOptionsStore.setNewElementsAtATimeRecognition(normalized);
                saveSettings();
            }
        });

        // Writing counterpart of the field above, with the same range 1 to 100 and default 5.
        newElementsWritingEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String raw = s.toString().trim();
                int maxValue = 100;
                int minValue = 1;
                int defaultValue = 5;
                int value;
                if (raw.isEmpty()) {
                    value = defaultValue;
                } else {
                    try {
                        value = Integer.parseInt(raw);
                    } catch (NumberFormatException ignore) {
                        value = defaultValue;
                    }
                }

                if (value > maxValue) {
                    newElementsWritingEdit.removeTextChangedListener(this);
                    newElementsWritingEdit.setText(String.valueOf(maxValue));
                    if (newElementsWritingEdit.getText() != null) {
                        newElementsWritingEdit.setSelection(newElementsWritingEdit.getText().length());
                    }
                    newElementsWritingEdit.addTextChangedListener(this);
                    value = maxValue;
                }

                int normalized = value >= minValue ? value : minValue;
                QuizOptionsStore.setNewElementsAtATimeWriting(normalized);
                saveSettings();
            }
        });

        displayPersonalNotesToggle.setOnCheckedChangeListener((toggle, isChecked) -> onDisplayPersonalNotesChanged(toggle, isChecked)
        );

        learnSheetToggle.setOnCheckedChangeListener((toggle, isChecked) -> onLearnSheetChanged(toggle, isChecked)
        );

        // The four radio buttons use click listeners rather than checked-change listeners, so
        // loadSettings calling setChecked on them does not write anything back to the store.
        notWellKnownRadio.setOnClickListener(v -> onNotWellKnownClicked(v));

        randomRadio.setOnClickListener(v -> onRandomClicked(v));

        learnedOnlyRadio.setOnClickListener(v -> onLearnedOnlyClicked(v));

        includeNeverLearnedRadio.setOnClickListener(v -> onIncludeNeverLearnedClicked(v));

        return view;
    }

    @Override
    public void onResume() {
        // Reloads before the dialog becomes active, so values changed elsewhere while it was
        // paused are shown again. Each setText call below always triggers its field's watcher, so
        // every resume stores and saves the four counts again.
        loadSettings();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returns without styling when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        // The dialog takes 93 percent of the window width on screens not flagged as large and 40
        // percent on large ones.
        if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
            DialogWindowUtils.applyDialogStyle(this, DialogStyle.fromWidthRatio(0.93f));
        } else {
            DialogWindowUtils.applyDialogStyle(this, DialogStyle.fromWidthRatio(0.4f));
        }
    }

    private void loadSettings() {
        // requireActivity throws if the fragment is detached; the store is read from the activity
        // context before any getter is used.
        QuizOptionsStore.load(requireActivity());
        // The store keeps boolean options as ints, where only 1 counts as on and any other value
        // shows the switch off.
        repetitiveModeToggle.setChecked(QuizOptionsStore.getRepetitiveMode() == 1);
        int noReviewChoice = QuizOptionsStore.getIntensiveReviewScope();
        // Scope 0 selects learned only and 1 includes never-learned items; any other stored value
        // leaves both buttons unchecked.
        learnedOnlyRadio.setChecked(noReviewChoice == 0);
        includeNeverLearnedRadio.setChecked(noReviewChoice == 1);
        // Visibility follows the stored mode directly rather than waiting for the switch listener,
        // which does not fire when the switch is already in that state.
        setIntensiveScopeVisible(QuizOptionsStore.getRepetitiveMode() == 1);
        reviewSheetToggle.setChecked(QuizOptionsStore.getReviewSheet() == 1);
        drawingReferenceToggle.setChecked(QuizOptionsStore.getDrawingReference() == 1);
        hideLastMultichoiceToggle.setChecked(QuizOptionsStore.getHideLastMultichoiceChoice() == 1);
        int recRaw = QuizOptionsStore.getElementsPerDayRecognition();
        int writeRaw = QuizOptionsStore.getElementsPerDayWriting();
        // setText here goes through each watcher, so a stored count outside its range is clamped
        // and saved back, for example a stored 250 becomes 199.
        elementsPerDayRecognitionEdit.setText(String.valueOf(recRaw));
        elementsPerDayWritingEdit.setText(String.valueOf(writeRaw));
        int newRec = QuizOptionsStore.getNewElementsAtATimeRecognition();
        int newWrite = QuizOptionsStore.getNewElementsAtATimeWriting();
        newElementsRecognitionEdit.setText(String.valueOf(newRec));
        newElementsWritingEdit.setText(String.valueOf(newWrite));
        displayPersonalNotesToggle.setChecked(QuizOptionsStore.getDisplayPersonalNotes() == 1);
        learnSheetToggle.setChecked(QuizOptionsStore.getLearnSheet() == 1);
        // The two no-review modes are separate flags; loading checks each button from its own
        // flag.
        notWellKnownRadio.setChecked(QuizOptionsStore.getNoReviewItemsModeNotWellKnown() == 1);
        randomRadio.setChecked(QuizOptionsStore.getNoReviewItemsModeRandom() == 1);
    }

    /**
     * Without an activity there is no context to save with, so the change remains only in the
     * static store until a later save.
     */
    private void saveSettings() {
        if (getActivity() == null) return;
        QuizOptionsStore.save(getActivity());
    }

    /**
     * Must run before any listener is attached or any setting is loaded, since those code paths
     * dereference these fields.
     */
    private void bindViews(View view) {
        repetitiveModeToggle = view.findViewById(R.id.options_repetitive_mode_toggle);
        reviewSheetToggle = view.findViewById(R.id.options_review_sheet_toggle);
        displayPersonalNotesToggle = view.findViewById(R.id.options_display_personal_notes_toggle);
        drawingReferenceToggle = view.findViewById(R.id.options_drawing_reference_toggle);
        learnSheetToggle = view.findViewById(R.id.options_learn_sheet_toggle);
        hideLastMultichoiceToggle = view.findViewById(R.id.options_hide_last_multichoice_choice_toggle);
        elementsPerDayRecognitionEdit = view.findViewById(R.id.options_elements_per_day_edit_recognition);
        elementsPerDayWritingEdit = view.findViewById(R.id.options_elements_per_day_edit_writing);
        newElementsRecognitionEdit = view.findViewById(R.id.options_new_elements_at_a_time_edit_recognition);
        newElementsWritingEdit = view.findViewById(R.id.options_new_elements_at_a_time_edit_writing);
        elementsPerDayRecognitionLayout = view.findViewById(R.id.options_elements_per_day_edit_recognition_layout);
        elementsPerDayWritingLayout = view.findViewById(R.id.options_elements_per_day_edit_writing_layout);
        newElementsRecognitionLayout = view.findViewById(R.id.options_new_elements_at_a_time_edit_recognition_layout);
        newElementsWritingLayout = view.findViewById(R.id.options_new_elements_at_a_time_edit_writing_layout);
        notWellKnownRadio = view.findViewById(R.id.options_no_review_items_quiz_mode_choices_notwellknow);
        randomRadio = view.findViewById(R.id.options_no_review_items_quiz_mode_choices_random);
        learnedOnlyRadio = view.findViewById(R.id.options_intensive_review_scope_learned_only);
        includeNeverLearnedRadio = view.findViewById(R.id.options_intensive_review_scope_include_never_learned);
        intensiveScopeContainer = view.findViewById(R.id.options_intensive_review_scope_container);
        displayPersonalNotesRow = view.findViewById(R.id.options_display_personal_notes);
        drawingReferenceRow = view.findViewById(R.id.options_drawing_reference);
        elementsPerDayRow = view.findViewById(R.id.options_elements_per_day);
        elementsPerDayDescription = view.findViewById(R.id.options_elements_per_day_description);
        elementsPerDayEditArea = view.findViewById(R.id.options_elements_per_day_edit_area);
        hideLastChoiceRow = view.findViewById(R.id.options_hide_last_multichoice_choice);
        hideLastChoiceDescription = view.findViewById(R.id.options_hide_last_multichoice_choice_description);
        learnSheetRow = view.findViewById(R.id.options_learn_sheet);
        learnSheetDescription = view.findViewById(R.id.options_learn_sheet_description);
        newElementsRow = view.findViewById(R.id.options_new_elements_at_a_time);
        newElementsDescription = view.findViewById(R.id.options_new_elements_at_a_time_description);
        newElementsEditArea = view.findViewById(R.id.options_new_elements_at_a_time_edit_area);
        noReviewItemsRow = view.findViewById(R.id.options_no_review_items_quiz_mode);
        noReviewItemsChoices = view.findViewById(R.id.options_no_review_items_quiz_mode_choices);
        repetitiveModeRow = view.findViewById(R.id.options_repetitive_mode);
        repetitiveModeDescription = view.findViewById(R.id.options_repetitive_mode_description);
        reviewSheetRow = view.findViewById(R.id.options_review_sheet);
        reviewSheetDescription = view.findViewById(R.id.options_review_sheet_description);
        rootCardContainer = view.findViewById(R.id.root_card_container);
    }

    /**
     * Stores 1 or 0, updates the scope container first so the dialog reflects the change, saves,
     * and only then tells the target fragment.
     */
    private void onRepetitiveModeChanged(CompoundButton buttonView, boolean isChecked) {
        QuizOptionsStore.setRepetitiveMode(isChecked ? 1 : 0);
        setIntensiveScopeVisible(isChecked);
        saveSettings();
        if (listener != null) {
            listener.onOptionRepetitiveModeChanged(isChecked);
        }
    }

    private void onReviewSheetChanged(CompoundButton buttonView, boolean isChecked) {
        QuizOptionsStore.setReviewSheet(isChecked ? 1 : 0);
        saveSettings();
    }

    private void onDrawingReferenceChanged(CompoundButton buttonView, boolean isChecked) {
        QuizOptionsStore.setDrawingReference(isChecked ? 1 : 0);
        saveSettings();
    }

    public final void onHideLastMultichoiceChanged(CompoundButton buttonView, boolean isChecked) {
        QuizOptionsStore.setHideLastMultichoiceChoice(isChecked ? 1 : 0);
        saveSettings();
    }

    public final void onDisplayPersonalNotesChanged(CompoundButton buttonView, boolean isChecked) {
        QuizOptionsStore.setDisplayPersonalNotes(isChecked ? 1 : 0);
        saveSettings();
    }

    public final void onLearnSheetChanged(CompoundButton buttonView, boolean isChecked) {
        QuizOptionsStore.setLearnSheet(isChecked ? 1 : 0);
        saveSettings();
    }

    /**
     * Keeps the two no-review mode flags complementary: this choice sets not-well-known to 1 and
     * random to 0, and the random handler does the reverse.
     */
    private void onNotWellKnownClicked(View view) {
        QuizOptionsStore.setNoReviewItemsModeNotWellKnown(1);
        QuizOptionsStore.setNoReviewItemsModeRandom(0);
        saveSettings();
    }

    public final void onRandomClicked(View view) {
        QuizOptionsStore.setNoReviewItemsModeNotWellKnown(0);
        QuizOptionsStore.setNoReviewItemsModeRandom(1);
        saveSettings();
    }

    /**
     * Scope values are 0 for learned only and 1 for including never-learned items, matching how
     * loadSettings checks the radio buttons.
     */
    public final void onLearnedOnlyClicked(View view) {
        QuizOptionsStore.setIntensiveReviewScope(0);
        saveSettings();
    }

    public final void onIncludeNeverLearnedClicked(View view) {
        QuizOptionsStore.setIntensiveReviewScope(1);
        saveSettings();
    }

    /**
     * Hidden with GONE rather than INVISIBLE, so the scope choices take no space while repetitive
     * mode is off. The null check covers calls made before bindViews or a layout without this
     * container.
     */
    private void setIntensiveScopeVisible(boolean visible) {
        if (intensiveScopeContainer == null) {
            return;
        }
        intensiveScopeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
