package app.vocabulary.handfree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import adapters.DropdownAdapter;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.gson.internal.LinkedTreeMap;
import com.dorrevio.android.jasensei.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.display.DialogWindowUtils;
import app.model.IdNameItem;
import app.model.NameIdItem;
import app.prefs.AppPreferences;
import app.vocabulary3.VocabularyPrefs;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fragment showing the advanced options of the handfree mode.
 * With the help of this class, you'll be able to change the exact order of the played audio and
 * the pause lengths between them. It's also possible to change the direction to learn and to reset
 * the options to their default values.
 */
public class HandfreeAdvancedOptionsFragment extends DialogFragment {

    //region ATTRIBUTES

    /**
     * interface showing the listener, that interacts between a Fragment and its Target Fragment
     */
    public interface OptionsListener {}

    /**
     * Interacts between a Fragment and its Target Fragment
     */
    public OptionsListener listener;

    //region Layout Attributes
    /**
     * Area, that displays, which language is shown as source.
     */
    public TextView sourceText;

    /**
     * Area, that displays, which language is shown as destination.
     */
    public TextView destinationText;

    /**
     * Button, that allows to switch the direction, so you'll change the languages.
     */
    public MaterialButton switchDirectionButton;

    /**
     * Allows to scroll in the dialog
     */
    public ScrollView scrollView;

    //region Areas of the ordered info

    /**
     * List of all areas of displayed information
     */
    public ArrayList stepAreas = new ArrayList<>();

    /**
     * Area of the first step. This one is always displayed.
     */
    public LinearLayout step1Area;

    /**
     * Text to describe the first step.
     */
    public TextView step1Tag;

    /**
     * Area of the second step. You can hide this one and all following steps.
     */
    public LinearLayout step2Area;

    /**
     * Text to describe the second step.
     */
    public TextView step2Tag;

    /**
     * Area of the thirds step. You can hide this one and all following steps.
     */
    public LinearLayout step3Area;

    /**
     * Text to describe the third step.
     */
    public TextView step3Tag;

    /**
     * Area of the fourth step. You can hide this one and all following steps.
     */
    public LinearLayout step4Area;

    /**
     * Text to describe the fourth step.
     */
    public TextView step4Tag;

    /**
     * Area of the fifth step. You can hide this one and all following steps.
     */
    public LinearLayout step5Area;

    /**
     * Text to describe the fifth step.
     */
    public TextView step5Tag;

    /**
     * Area of the sixth step. You can hide this one and all following steps.
     */
    public LinearLayout step6Area;

    /**
     * Text to describe the sixth step.
     */
    public TextView step6Tag;

    /**
     * Area of the seventh step. You can hide this one and all following steps.
     */
    public LinearLayout step7Area;

    /**
     * Text to describe the sevens step.
     */
    public TextView step7Tag;

    /**
     * Area of the eighth step. You can hide this one and all following steps.
     */
    public LinearLayout step8Area;

    /**
     * Text to describe the eighth step.
     */
    public TextView step8Tag;
    //endregion

    //region Dropdowns with the list of audio

    /**
     * The dropdowns containing the audio.
     */
    public ArrayList audioSpinners = new ArrayList<>();

    /**
     * Dropdown with the list of audio for the first step.
     */
    public MaterialAutoCompleteTextView step1AudioSpinner;

    /**
     * Dropdown with the list of audio for the second step.
     */
    public MaterialAutoCompleteTextView step2AudioSpinner;

    /**
     * Dropdown with the list of audio for the third step.
     */
    public MaterialAutoCompleteTextView step3AudioSpinner;

    /**
     * Dropdown with the list of audio for the fourth step.
     */
    public MaterialAutoCompleteTextView step4AudioSpinner;

    /**
     * Dropdown with the list of audio for the fifth step.
     */
    public MaterialAutoCompleteTextView step5AudioSpinner;

    /**
     * Dropdown with the list of audio for the sixth step.
     */
    public MaterialAutoCompleteTextView step6AudioSpinner;

    /**
     * Dropdown with the list of audio for the seventh step.
     */
    public MaterialAutoCompleteTextView step7AudioSpinner;

    /**
     * Dropdown with the list of audio for the eighth step.
     */
    public MaterialAutoCompleteTextView step8AudioSpinner;
    //endregion

    //region Dropdowns with the list of pause lengths

    /**
     * List of dropdowns with the list of pause lengths.
     */
    public ArrayList pauseSpinners = new ArrayList<>();

    /**
     * Dropdown with the list of pause length for the first step.
     */
    public MaterialAutoCompleteTextView step1PauseSpinner;

    /**
     * Dropdown with the list of pause length for the second step.
     */
    public MaterialAutoCompleteTextView step2PauseSpinner;

    /**
     * Dropdown with the list of pause length for the third step.
     */
    public MaterialAutoCompleteTextView step3PauseSpinner;

    /**
     * Dropdown with the list of pause length for the fourth step.
     */
    public MaterialAutoCompleteTextView step4PauseSpinner;

    /**
     * Dropdown with the list of pause length for the fifth step.
     */
    public MaterialAutoCompleteTextView step5PauseSpinner;

    /**
     * Dropdown with the list of pause length for the sixth step.
     */
    public MaterialAutoCompleteTextView step6PauseSpinner;

    /**
     * Dropdown with the list of pause length for the seventh step.
     */
    public MaterialAutoCompleteTextView step7PauseSpinner;

    /**
     * Dropdown with the list of pause length for the eighth step.
     */
    public MaterialAutoCompleteTextView step8PauseSpinner;
    //endregion

    //region Remove Buttons

    /**
     * List of all remove Buttons. Clicking on a remove button will remove an area from the learning
     * sequence.
     */
    public ArrayList removeButtons = new ArrayList<>();

    /**
     * This is the remove button of the first step.
     */
    public MaterialButton step1RemoveButton;

    /**
     * This is the remove button of the second step.
     */
    public MaterialButton step2RemoveButton;

    /**
     * This is the remove button of the third step.
     */
    public MaterialButton step3RemoveButton;

    /**
     * This is the remove button of the fourth step.
     */
    public MaterialButton step4RemoveButton;

    /**
     * This is the remove button of the fifth step.
     */
    public MaterialButton step5RemoveButton;

    /**
     * This is the remove button of the sixth step.
     */
    public MaterialButton step6RemoveButton;

    /**
     * This is the remove button of the seventh step.
     */
    public MaterialButton step7RemoveButton;

    /**
     * This is the remove button of the eight step.
     */
    public MaterialButton step8RemoveButton;
    //endregion

    //region Add Buttons

    /**
     * List of all add Buttons. Clicking on an add buttons will add one area and move on to the next
     * one.
     */
    public ArrayList addButtons = new ArrayList<>();

    /**
     * This is the add button of the first step.
     */
    public MaterialButton step1AddButton;

    /**
     * This is the add button of the second step.
     */
    public MaterialButton step2AddButton;

    /**
     * This is the add button of the third step.
     */
    public MaterialButton step3AddButton;

    /**
     * This is the add button of the fourth step.
     */
    public MaterialButton step4AddButton;

    /**
     * This is the add button of the fifth step.
     */
    public MaterialButton step5AddButton;

    /**
     * This is the add button of the sixth step.
     */
    public MaterialButton step6AddButton;

    /**
     * This is the add button of the seventh step.
     */
    public MaterialButton step7AddButton;

    /**
     * This is the add button of the eight step.
     */
    public MaterialButton step8AddButton;
    //endregion

    /**
     * Asks the user whether the options should be reset to their default values.
     */
    public MaterialButton defaultButton;

    /**
     * This closes the dialog and applies and saves all selected values.
     */
    public MaterialButton applyButton;

    /**
     * List of all options regarding the audio. This list is used for the dropdown.
     */
    public ArrayList japaneseOptions = new ArrayList<>();

    /**
     * List of all options regarding the pause length in seconds. This list is used for the dropdown.
     */
    public ArrayList secondsOptions = new ArrayList<>();

    /**
     * Adapts the list of all audio options for the dropdown.
     */
    public DropdownAdapter japaneseAdapter;

    /**
     * Adapt the list of all pause length options for the dropdown.
     */
    public DropdownAdapter secondsAdapter;
    //endregion

    //region METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog comes from the base class; its title bar is removed in onCreateView.
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * It
     *
     * <ul>
     *     <li>initializes all UI Elements</li>
     *     <li>adapts dropdowns</li>
     *     <li>attach listeners to all elements.</li>
     * </ul>
     *
     * @param inflater Inflater used to create the layout.
     * @param container The parent view that the fragment's UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a
     *                           previous saved state as given here.
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Removes the title bar of the dialog
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window feature has to be requested before the content is added.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // View
        // Links the results of the XML file to this Fragment
        View view = inflater.inflate(R.layout.fragment_vocabulary_flashcards_handfree_advanced_options, container, false);

        // Attach View Items
        bindViews(view);

        // Load settings
        VocabularyPrefs.loadSettings(getActivity());

        // Adapt dropdowns
        initAdapters();

        // Refresh the values for this direction of learning.
        refreshSelections();

        // Define which view is target Fragment
        listener = (OptionsListener) getTargetFragment();

        // region Setup listeners

        //region Swap source and destination
        // Setup listener on the direction button
        switchDirectionButton.setOnClickListener(new View.OnClickListener() {
            // Index 0 means Japanese is the source and 1 means the user's language is the source;
            // each direction keeps its own step count, audio and pause values. refreshSelections
            // reloads every dropdown from the stored values of the new direction, so choices made
            // in the dropdowns but not yet applied are replaced.
            @Override
            public void onClick(View v) {

                // Switches the source and destination
                if (VocabularyPrefs.getCurrentIndex() == 0) {

                    // Sets the source to the user's language and destination to japanese
                    VocabularyPrefs.setCurrentIndex(1);
                }
                else {

                    // Sets the source to japanese and destination to the user's language
                    VocabularyPrefs.setCurrentIndex(0);
                }

                // Refresh the direction label and the selections
                refreshSelections();
            }
        });
        //endregion

        for(int i = 0; i < stepAreas.size(); i++) {

            //region Setup the add button listener
            ((MaterialButton) addButtons.get(i)).setOnClickListener(new View.OnClickListener() {
                // Every add button calls showNextStep, which works from the stored active step
                // rather than the index of the clicked button. Only the last visible step shows
                // its add button, so the two agree.
                @Override
                public void onClick(View v) {

                    // Shows the next step or area
                    showNextStep();

                    // Scrolls the dialog further down so that we can see the added area.
                    if (null != scrollView) {
                        // Posting defers the scroll until after the layout pass caused by the
                        // newly visible area, so the scroll range already includes it.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable runs later than the click, so the field is checked
                                // again at that point.
                                if (null != scrollView) {
                                    // The target is the bottom of the ScrollView's content;
                                    // smoothScrollTo limits it to the scrollable range.
                                    scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getBottom() + scrollView.getPaddingBottom());
                                }
                            }
                        });
                    }
                }
            });
            //endregion

            //region Setup the remove button listener
            ((MaterialButton) removeButtons.get(i)).setOnClickListener(new View.OnClickListener() {
                // Like the add buttons, every remove button removes the last visible step,
                // whichever button was clicked.
                @Override
                public void onClick(View v) {

                    // Removes the previous step or area
                    showPreviousStep();
                }
            });
            //endregion
        }

        // Add listener to the apply button
        applyButton.setOnClickListener(new View.OnClickListener() {
            // Selections are saved before dismissing. dismissAllowingStateLoss also works after
            // the host has saved its instance state, where a plain dismiss would throw.
            @Override
            public void onClick(View v) {

                // Transfers the selections made in the dialog to the static settings.
                applySelections();

                // Close the dialog
                dismissAllowingStateLoss();
            }
        });

        // Add listener to the default button
        defaultButton.setOnClickListener(new View.OnClickListener() {
            // Reset only happens after the confirmation dialog; this click alone changes nothing.
            @Override
            public void onClick(View v) {

                // Restore default
                showResetDialog();
            }
        });
        //endregion

        // Return the view
        return view;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so the width is applied after it.
        super.onStart();

        // Ensures that the dialog doesn't take the full width on bigger devices.
        if (null != getActivity()) {
            // Nothing is resized while getActivity() returns null. The ratio is 0.4 where the
            // screen_is_large resource is true and 0.93 otherwise.
            if (getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
            else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            }
        }
    }

    /**
     * Attaches all the view items of the xml file to this object.
     *
     * @param rootView View with all components
     */
    private void bindViews(View rootView) {

        // Area of the direction, translation button
        sourceText = rootView.findViewById(R.id.source);
        destinationText = rootView.findViewById(R.id.destination);
        switchDirectionButton = rootView.findViewById(R.id.switch_direction);
        scrollView = rootView.findViewById(R.id.scrollview);

        // Step 1
        step1Area = rootView.findViewById(R.id.step_1_area);
        step1Tag = rootView.findViewById(R.id.step_1_tag);
        step1AudioSpinner = rootView.findViewById(R.id.step_1_audio_spinner);
        step1PauseSpinner = rootView.findViewById(R.id.step_1_pause_spinner);
        step1RemoveButton = rootView.findViewById(R.id.step_1_remove);
        step1AddButton = rootView.findViewById(R.id.step_1_add);

        // Step 2
        step2Area = rootView.findViewById(R.id.step_2_area);
        step2Tag = rootView.findViewById(R.id.step_2_tag);
        step2AudioSpinner = rootView.findViewById(R.id.step_2_audio_spinner);
        step2PauseSpinner = rootView.findViewById(R.id.step_2_pause_spinner);
        step2RemoveButton = rootView.findViewById(R.id.step_2_remove);
        step2AddButton = rootView.findViewById(R.id.step_2_add);

        // Step 3
        step3Area = rootView.findViewById(R.id.step_3_area);
        step3Tag = rootView.findViewById(R.id.step_3_tag);
        step3AudioSpinner = rootView.findViewById(R.id.step_3_audio_spinner);
        step3PauseSpinner = rootView.findViewById(R.id.step_3_pause_spinner);
        step3RemoveButton = rootView.findViewById(R.id.step_3_remove);
        step3AddButton = rootView.findViewById(R.id.step_3_add);

        // Step 4
        step4Area = rootView.findViewById(R.id.step_4_area);
        step4Tag = rootView.findViewById(R.id.step_4_tag);
        step4AudioSpinner = rootView.findViewById(R.id.step_4_audio_spinner);
        step4PauseSpinner = rootView.findViewById(R.id.step_4_pause_spinner);
        step4RemoveButton = rootView.findViewById(R.id.step_4_remove);
        step4AddButton = rootView.findViewById(R.id.step_4_add);

        // Step 5
        step5Area = rootView.findViewById(R.id.step_5_area);
        step5Tag = rootView.findViewById(R.id.step_5_tag);
        step5AudioSpinner = rootView.findViewById(R.id.step_5_audio_spinner);
        step5PauseSpinner = rootView.findViewById(R.id.step_5_pause_spinner);
        step5RemoveButton = rootView.findViewById(R.id.step_5_remove);
        step5AddButton = rootView.findViewById(R.id.step_5_add);

        // Step 6
        step6Area = rootView.findViewById(R.id.step_6_area);
        step6Tag = rootView.findViewById(R.id.step_6_tag);
        step6AudioSpinner = rootView.findViewById(R.id.step_6_audio_spinner);
        step6PauseSpinner = rootView.findViewById(R.id.step_6_pause_spinner);
        step6RemoveButton = rootView.findViewById(R.id.step_6_remove);
        step6AddButton = rootView.findViewById(R.id.step_6_add);

        // Step 7
        step7Area = rootView.findViewById(R.id.step_7_area);
        step7Tag = rootView.findViewById(R.id.step_7_tag);
        step7AudioSpinner = rootView.findViewById(R.id.step_7_audio_spinner);
        step7PauseSpinner = rootView.findViewById(R.id.step_7_pause_spinner);
        step7RemoveButton = rootView.findViewById(R.id.step_7_remove);
        step7AddButton = rootView.findViewById(R.id.step_7_add);

        // Step 8
        step8Area = rootView.findViewById(R.id.step_8_area);
        step8Tag = rootView.findViewById(R.id.step_8_tag);
        step8AudioSpinner = rootView.findViewById(R.id.step_8_audio_spinner);
        step8PauseSpinner = rootView.findViewById(R.id.step_8_pause_spinner);
        step8RemoveButton = rootView.findViewById(R.id.step_8_remove);
        step8AddButton = rootView.findViewById(R.id.step_8_add);

        // Default button
        defaultButton = rootView.findViewById(R.id.button_default);

        // Apply button
        applyButton = rootView.findViewById(R.id.button_apply);

        // region Add the areas and components to their lists.

        // Add the areas
        stepAreas.add(step1Area);
        // Index i of stepAreas, addButtons, removeButtons, audioSpinners and pauseSpinners must
        // always refer to step i + 1. showStep, refreshSelections and applySelections address all
        // five lists by the same index. The lists are only ever appended to, so this method is
        // expected to run once per fragment instance; a second run would leave sixteen entries in
        // each.
        stepAreas.add(step2Area);
        stepAreas.add(step3Area);
        stepAreas.add(step4Area);
        stepAreas.add(step5Area);
        stepAreas.add(step6Area);
        stepAreas.add(step7Area);
        stepAreas.add(step8Area);

        // Add the add buttons to the list
        addButtons.add(step1AddButton);
        addButtons.add(step2AddButton);
        addButtons.add(step3AddButton);
        addButtons.add(step4AddButton);
        addButtons.add(step5AddButton);
        addButtons.add(step6AddButton);
        addButtons.add(step7AddButton);
        addButtons.add(step8AddButton);

        // Add the remove buttons to the list
        removeButtons.add(step1RemoveButton);
        removeButtons.add(step2RemoveButton);
        removeButtons.add(step3RemoveButton);
        removeButtons.add(step4RemoveButton);
        removeButtons.add(step5RemoveButton);
        removeButtons.add(step6RemoveButton);
        removeButtons.add(step7RemoveButton);
        removeButtons.add(step8RemoveButton);

        // Add the audio spinners to the list
        audioSpinners.add(step1AudioSpinner);
        audioSpinners.add(step2AudioSpinner);
        audioSpinners.add(step3AudioSpinner);
        audioSpinners.add(step4AudioSpinner);
        audioSpinners.add(step5AudioSpinner);
        audioSpinners.add(step6AudioSpinner);
        audioSpinners.add(step7AudioSpinner);
        audioSpinners.add(step8AudioSpinner);

        // Add the pause spinners to the list
        pauseSpinners.add(step1PauseSpinner);
        pauseSpinners.add(step2PauseSpinner);
        pauseSpinners.add(step3PauseSpinner);
        pauseSpinners.add(step4PauseSpinner);
        pauseSpinners.add(step5PauseSpinner);
        pauseSpinners.add(step6PauseSpinner);
        pauseSpinners.add(step7PauseSpinner);
        pauseSpinners.add(step8PauseSpinner);
        //endregion
    }

    /**
     * Refreshes all selectable values. So you can read this as a method to reset the dialog.
     * The label for the direction will be set here as well.
     */
    private void refreshSelections() {

        // Update the source and destination text.
        if (VocabularyPrefs.getCurrentIndex() == 0) {

            // Source is japanese
            sourceText.setText(R.string.main_language_japanese_button);

            // Destination is the language being learned from
            destinationText.setText(AppPreferences.getLanguageButtonLabel(getActivity()));
        }
        else {

            // Source is the language being learned from
            sourceText.setText(AppPreferences.getLanguageButtonLabel(getActivity()));

            // Destination is japanese
            destinationText.setText(R.string.main_language_japanese_button);
        }

        // Show available steps
        showStep(VocabularyPrefs.getActiveSteps(VocabularyPrefs.getCurrentIndex()));

        // Initializes the audio options with the setting made by the user
        for (int i = 0; i < audioSpinners.size(); i++) {

            // Load the setting
            long audioId = VocabularyPrefs.getAudioValue(i, VocabularyPrefs.getCurrentIndex());

            // Add it to the view
            selectJapaneseOption((MaterialAutoCompleteTextView) audioSpinners.get(i), audioId);
        }

        // Initializes the pause options with the setting made by the user
        for (int i = 0; i < pauseSpinners.size(); i++) {

            // Load the setting
            long pauseId = VocabularyPrefs.getPauseValue(i, VocabularyPrefs.getCurrentIndex());

            // Add it to the view
            selectSecondsOption((MaterialAutoCompleteTextView) pauseSpinners.get(i), pauseId);
        }
    }

    /**
     * Shows the next step of position. It takes care about the visibility of options. It will hide
     * empty position that could be shown before.
     *
     */
    private void showNextStep() {

        // Stops adding new areas, when there are no more to add
        if (VocabularyPrefs.getActiveSteps(VocabularyPrefs.getCurrentIndex()) + 1 < stepAreas.size()) {
            // The stored active step is the index of the last visible step, 0 to 7, not a count.
            // With eight areas the check lets index 6 grow to 7, and at 7 nothing happens.
            // showStep writes the new index to VocabularyPrefs at once. So adding or removing a
            // step changes the stored value even if the dialog is closed without Apply, unlike the
            // audio and pause choices.
            showStep(VocabularyPrefs.getActiveSteps(VocabularyPrefs.getCurrentIndex()) + 1);
        }
    }

    /**
     * Removes the last step visible of the sequence. It takes care about the visibility of option.
     * It will hide empty positions that could be shown before.
     */
    private void showPreviousStep() {

        // As it makes no sense to remove the last or only step we stop removing steps, when there
        // is only one left.
        if (VocabularyPrefs.getActiveSteps(VocabularyPrefs.getCurrentIndex()) > 0) {
            // Index 0 is the floor, so the first step can never be removed; from index 1 this goes
            // back to 0.
            showStep(VocabularyPrefs.getActiveSteps(VocabularyPrefs.getCurrentIndex()) - 1);
        }
    }

    /**
     * Shows a position in the learning sequence and hides all next steps.
     *
     * @param position Index of the last step to show.
     */
    private void showStep(int position) {

        // We store the position, so that we know where we are at next time when using the handfree
        // revision mode.
        VocabularyPrefs.setActiveSteps(position, VocabularyPrefs.getCurrentIndex());

        // Show the current step
        ((LinearLayout) stepAreas.get(position)).setVisibility(View.VISIBLE);
        ((MaterialAutoCompleteTextView) audioSpinners.get(position)).setEnabled(true);
        ((MaterialAutoCompleteTextView) pauseSpinners.get(position)).setEnabled(true);

        ((MaterialButton) addButtons.get(position)).setVisibility(View.VISIBLE);
        ((MaterialButton) removeButtons.get(position)).setVisibility(View.VISIBLE);

        // Show all previous steps and hide their buttons
        if (position > 0) {
            // Earlier steps keep their area visible, but their add and remove buttons are
            // INVISIBLE rather than GONE. The rows keep their layout space while only the last
            // visible step offers add and remove.
            for (int i = 0; i < position; i++) {
                ((LinearLayout) stepAreas.get(i)).setVisibility(View.VISIBLE);
                ((MaterialButton) removeButtons.get(i)).setVisibility(View.INVISIBLE);
                ((MaterialButton) addButtons.get(i)).setVisibility(View.INVISIBLE);
            }
        }

        // Hide all following steps
        if (position < stepAreas.size()) {
            // Later steps are GONE so they take no space. Their dropdowns keep their text, and
            // applySelections still saves the values of hidden steps.
            for (int i = (position + 1); i < stepAreas.size(); i++) {
                ((LinearLayout) stepAreas.get(i)).setVisibility(View.GONE);

                ((MaterialButton) addButtons.get(i)).setVisibility(View.INVISIBLE);
                ((MaterialButton) removeButtons.get(i)).setVisibility(View.INVISIBLE);
            }
        }

        // Show the first step. This one must be visible.
        if (position == 0) {
            ((LinearLayout) stepAreas.get(position)).setVisibility(View.VISIBLE);

            ((MaterialButton) removeButtons.get(position)).setVisibility(View.INVISIBLE);
            ((MaterialButton) addButtons.get(position)).setVisibility(View.VISIBLE);
        }

        // Show the last step
        if (position == stepAreas.size() - 1) {
            ((LinearLayout) stepAreas.get(position)).setVisibility(View.VISIBLE);

            ((MaterialButton) removeButtons.get(position)).setVisibility(View.VISIBLE);
            ((MaterialButton) addButtons.get(position)).setVisibility(View.INVISIBLE);
        }
    }

    // region Set up advanced options

    /**
     * Initializes the dropdowns. The dropdowns are used as lists with selectable elements.
     */
    private void initAdapters() {

        // region Adapt the japanese options

        // List of all japanese options
        japaneseOptions = new ArrayList<>();

        // Stores the options sorted by their id together with their label
        LinkedTreeMap<Long, String> categories = new LinkedTreeMap<>();

        // Setup all the options
        categories.put((long) 0, getString(R.string.handfree_japanese_word));
        // These ids, 0 to 7, are what selectJapaneseOption matches against getAudioValue and what
        // applySelections stores. Labels may change, but a changed id makes stored values fall
        // back to the first option. The LinkedTreeMap iterates in insertion order, which sets the
        // order shown in the dropdown.
        categories.put((long) 1, getString(R.string.handfree_japanese_word_slow));
        categories.put((long) 2, getString(R.string.handfree_japanese_example));
        categories.put((long) 3, getString(R.string.handfree_japanese_example_slow));
        categories.put((long) 4, getString(R.string.handfree_meaning));
        categories.put((long) 5, getString(R.string.handfree_meaning_slow));
        categories.put((long) 6, getString(R.string.handfree_meaning_example));
        categories.put((long) 7, getString(R.string.handfree_meaning_example_slow));

        // Setup the correct format for the dropdown selection.
        for (Map.Entry<Long, String> x : categories.entrySet()) {
            // japaneseOptions was replaced with a new list just before, so running initAdapters
            // again on reset yields eight entries, not sixteen.
            japaneseOptions.add(new IdNameItem(x.getKey(), x.getValue()));
        }

        // Setup the dropdown
        japaneseAdapter = new DropdownAdapter(getActivity(), R.layout.ja_dropdown_item, japaneseOptions);

        //  Set up the dropdowns
        for (int i = 0; i < audioSpinners.size(); i++) {
            ((MaterialAutoCompleteTextView) audioSpinners.get(i)).setAdapter(japaneseAdapter);
        }
        //endregion

        // region Adapt the pause options

        // List of all pause options
        secondsOptions = new ArrayList<>();

        // Stores the options sorted by their length in milliseconds together with their label
        LinkedTreeMap<Long, String> secondsCategories = new LinkedTreeMap<>();

        // Setup all the options
        secondsCategories.put((long) 1000, getString(R.string.seconds, "1"));
        // Keys are pause lengths in milliseconds, and the label argument is the same length in
        // seconds; for example key 8000 is shown as 8 seconds. The steps are uneven, so there is
        // no 7, 9 or 11 second entry. A stored id not in this table is shown as the first entry,
        // 1000 ms.
        secondsCategories.put((long) 2000, getString(R.string.seconds, "2"));
        secondsCategories.put((long) 3000, getString(R.string.seconds, "3"));
        secondsCategories.put((long) 4000, getString(R.string.seconds, "4"));
        secondsCategories.put((long) 5000, getString(R.string.seconds, "5"));
        secondsCategories.put((long) 6000, getString(R.string.seconds, "6"));
        secondsCategories.put((long) 8000, getString(R.string.seconds, "8"));
        secondsCategories.put((long) 10000, getString(R.string.seconds, "10"));
        secondsCategories.put((long) 12000, getString(R.string.seconds, "12"));
        secondsCategories.put((long) 15000, getString(R.string.seconds, "15"));
        secondsCategories.put((long) 20000, getString(R.string.seconds, "20"));
        secondsCategories.put((long) 30000, getString(R.string.seconds, "30"));

        // Setup the correct format for the dropdown selection.
        for (Map.Entry<Long, String> x : secondsCategories.entrySet()) {
            // secondsOptions is also replaced first, so a second run keeps twelve entries.
            secondsOptions.add(new NameIdItem(x.getKey(), x.getValue()));
        }

        // Setup the dropdown
        secondsAdapter = new DropdownAdapter(getActivity(), R.layout.ja_dropdown_item, secondsOptions);

        // Set up the dropdown
        for (int i = 0; i < pauseSpinners.size(); i++) {
            ((MaterialAutoCompleteTextView) pauseSpinners.get(i)).setAdapter(secondsAdapter);
        }
        //endregion

        // Attaches listeners to all items
        attachItemListeners();
    }

    /**
     * Attaches item listeners to the pause and audio lists. There isn't really something to do as
     * the selection is read from the fields when the options are applied.
     */
    private void attachItemListeners() {

        //region Handle audio options
        // Setup the options for the audio spinners
        for (int i = 0; i < audioSpinners.size(); i++) {

            ((MaterialAutoCompleteTextView) audioSpinners.get(i)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The listener does nothing because the chosen item is read from the field text in
                // applySelections. A value set with setText counts the same as one picked from the
                // list.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Nothing to do here, the selection is read when applying the options.
                }
            });
        }
        // endregion

        //region Handle pause options
        // Setup the options for the pause spinners
        for (int i = 0; i < pauseSpinners.size(); i++) {

            ((MaterialAutoCompleteTextView) pauseSpinners.get(i)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // As with the audio dropdowns, the pause length is read from the field text when
                // applying, so no state is kept here.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Nothing to do here, the selection is read when applying the options.
                }
            });
        }
        //endregion
    }
    // endregion

    /**
     * This searches the list of japanese options for the selected one. It will return the japanese
     * item by using and compare the selected list element from the UI in the Autocomplete.
     *
     * @param dropdownField Dropdown UI field that contains the name of the audio
     * @return The clicked Object in the list of options.
     */
    public final IdNameItem findJapaneseOption(MaterialAutoCompleteTextView dropdownField) {

        // Let us try to get the text that should be shown
        CharSequence text = dropdownField.getText();

        // When there is no text set, we return the first element in the selection list
        if (null == text) {
            // Matching uses each item's toString, which must equal the text selectJapaneseOption
            // writes into the field; if two options shared a label, the first would always win.
            // Missing text and text that matches no label both resolve to the first option, id 0.
            return (IdNameItem) japaneseOptions.get(0);
        }

        // Get the text of the CharSequence as String, because we can't compare them otherwise
        String textAsString = text.toString();

        // Try finding an entry, that matches the shown value
        for(int i = 0; i < japaneseOptions.size(); i++) {

            // Compare both strings with each other. This is not the same as a reference comparison
            if (((IdNameItem) japaneseOptions.get(i)).toString().equals(textAsString)) {

                // We found the audio element that represents the text shown in the UI
                return (IdNameItem) japaneseOptions.get(i);
            }
        }

        // We haven't find the clicked item. Let's return the default one
        return (IdNameItem) japaneseOptions.get(0);
    }

    /**
     * This searches the list of all pause lengths for the selected object. It will return the
     * object by using and compare the selected list element from the UI in the Autocomplete.
     *
     * @param dropdownField Dropdown UI field that contains the name of the pause length
     * @return The clicked Object in the list of options.
     */
    public final NameIdItem findSecondsOption(MaterialAutoCompleteTextView dropdownField) {

        // Let us try to get the text that should be shown
        CharSequence text = dropdownField.getText();

        // When there is no text set, we return the first element in the selection list
        if (null == text) {
            // Missing or unmatched text resolves to the first pause option, 1000 ms. A field that
            // matches nothing is therefore saved as one second rather than failing.
            return (NameIdItem) secondsOptions.get(0);
        }

        // Get the text of the CharSequence as String, because we can't compare them otherwise
        String textAsString = text.toString();

        // Try finding an entry, that matches the shown value
        for(int i = 0; i < secondsOptions.size(); i++) {

            // Compare both strings with each other. This is not the same as a reference comparison
            if (((NameIdItem) secondsOptions.get(i)).toString().equals(textAsString)) {

                // We found the pause length element that represents the text shown in the UI
                return (NameIdItem) secondsOptions.get(i);
            }
        }

        // We haven't find the clicked item. Let's return the default one
        return (NameIdItem) secondsOptions.get(0);
    }

    /**
     * This searches the list of japanese options for the option with the matching identifier. If
     * the id matches an option, the option will be marked as selected with its name. If the id can
     * not be found, we look at the first option in the list and setup this element as default.
     *
     * @param dropdownField The UI element we want to set the correct value for.
     * @param id Identifier of the searched option in the list of all options.
     */
    private void selectJapaneseOption(MaterialAutoCompleteTextView dropdownField, long id) {

        // We search the list for the desired id
        for(int i = 0; i < japaneseOptions.size(); i++) {

            // Get the current option
            IdNameItem currentItem = (IdNameItem) japaneseOptions.get(i);

            // Check if the id of the item matches the searched one
            if (currentItem.getId() == id) {

                // Mark the option as selected by setting a text value in the element field
                dropdownField.setText(currentItem.toString(), false);

                // We can leave, because we found the option
                return;
            }
        }

        // When we end up here, we didn't find the right option and it's time to set a default
        // value
        if (!japaneseOptions.isEmpty()) {

            // Mark the option as selected by setting a text value in the element field
            dropdownField.setText(((IdNameItem) japaneseOptions.get(0)).toString(), false);
        }
    }

    /**
     * This searches the list of all pause lengths for the pause length with the matching
     * identifier. If the id matches an option, the pause length will be marked as selected with its
     * name. If the id can not be found, we look at the first option in the list and setup this
     * element as default.
     *
     * @param dropdownField The UI element we want to set the correct value for.
     * @param id Identifier of the searched option in the list of all options.
     */
    private void selectSecondsOption(MaterialAutoCompleteTextView dropdownField, long id) {

        // We search the list for the desired id
        for(int i = 0; i < secondsOptions.size(); i++) {

            // Get the current option
            NameIdItem currentItem = (NameIdItem) secondsOptions.get(i);

            // Check if the id of the item matches the searched one
            if (currentItem.getId() == id) {

                // Mark the pause length as selected by setting a text value in the element field
                dropdownField.setText(currentItem.toString(), false);

                // We can leave, because we found the pause length
                return;
            }
        }

        // When we end up here, we didn't find the right option and it's time to set a default
        // value
        if (!secondsOptions.isEmpty()) {

            // Mark the pause length as selected by setting a text value in the element field
            dropdownField.setText(((NameIdItem) secondsOptions.get(0)).toString(), false);
        }
    }

    /**
     * Transfers the settings from the dialog to the static variables and saves them.
     *
     * This knows what to do based on the current learning direction.
     */
    private void applySelections() {

        // Check if we should save the settings for japanese->language or language->japanese
        if (VocabularyPrefs.getCurrentIndex() == 0) {

            // region Save audio values

            VocabularyPrefs.japengAudio1 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(0)).getId();
            // Direction 0 writes the japeng fields, and any other index writes the engjap fields.
            // Spinner i goes to the field with suffix i + 1. All eight are written whatever the
            // active step count, so hidden steps keep their values.
            VocabularyPrefs.japengAudio2 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(1)).getId();
            VocabularyPrefs.japengAudio3 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(2)).getId();
            VocabularyPrefs.japengAudio4 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(3)).getId();
            VocabularyPrefs.japengAudio5 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(4)).getId();
            VocabularyPrefs.japengAudio6 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(5)).getId();
            VocabularyPrefs.japengAudio7 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(6)).getId();
            VocabularyPrefs.japengAudio8 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(7)).getId();
            //endregion

            // region Save pause values
            VocabularyPrefs.japengPause1 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(0)).getId();
            // Pause ids are milliseconds, so the 5 seconds entry stores 5000.
            VocabularyPrefs.japengPause2 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(1)).getId();
            VocabularyPrefs.japengPause3 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(2)).getId();
            VocabularyPrefs.japengPause4 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(3)).getId();
            VocabularyPrefs.japengPause5 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(4)).getId();
            VocabularyPrefs.japengPause6 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(5)).getId();
            VocabularyPrefs.japengPause7 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(6)).getId();
            VocabularyPrefs.japengPause8 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(7)).getId();
            //endregion
        }
        else {

            // region save audio values
            VocabularyPrefs.engjapAudio1 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(0)).getId();
            // Same mapping for the reverse direction; the japeng fields are left untouched here.
            VocabularyPrefs.engjapAudio2 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(1)).getId();
            VocabularyPrefs.engjapAudio3 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(2)).getId();
            VocabularyPrefs.engjapAudio4 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(3)).getId();
            VocabularyPrefs.engjapAudio5 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(4)).getId();
            VocabularyPrefs.engjapAudio6 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(5)).getId();
            VocabularyPrefs.engjapAudio7 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(6)).getId();
            VocabularyPrefs.engjapAudio8 = this.findJapaneseOption((MaterialAutoCompleteTextView) this.audioSpinners.get(7)).getId();
            //endregion

            // region Save pause values
            VocabularyPrefs.engjapPause1 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(0)).getId();
            VocabularyPrefs.engjapPause2 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(1)).getId();
            VocabularyPrefs.engjapPause3 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(2)).getId();
            VocabularyPrefs.engjapPause4 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(3)).getId();
            VocabularyPrefs.engjapPause5 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(4)).getId();
            VocabularyPrefs.engjapPause6 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(5)).getId();
            VocabularyPrefs.engjapPause7 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(6)).getId();
            VocabularyPrefs.engjapPause8 = this.findSecondsOption((MaterialAutoCompleteTextView) this.pauseSpinners.get(7)).getId();
            //endregion
        }

        // Apply the variables to the sharedPrefs and commit
        VocabularyPrefs.saveSettings(getActivity());
    }

    /**
     * Shows a dialog that allows the user to confirm the reset. You can reset all settings to its
     * default value by setting the values in the correct prefs.
     */
    private void showResetDialog() {

        // Setup the warning Dialog
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getActivity());

        // Set the text fields of the dialog
        alert.setTitle(R.string.kanji_search_reset);
        // The same string resource serves as the title and as the confirm button label.
        alert.setMessage(R.string.reset_to_default_values);

        // If the user aborts the reset
        alert.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            // Cancelling leaves both the stored settings and the current dialog selections
            // unchanged.
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Do nothing, only exit dialog.
                dialog.dismiss();
            }
        });

        // If the user accepts the reset
        alert.setPositiveButton(R.string.kanji_search_reset, new DialogInterface.OnClickListener() {
            // Order matters here. resetDefaults changes only the current direction, and
            // initAdapters rebuilds both option lists and adapters. refreshSelections then writes
            // the defaults into step visibility and all sixteen dropdowns, and applySelections
            // reads those dropdowns back and saves them. Calling applySelections earlier would
            // save whatever the dropdowns showed before the reset. The advanced options dialog
            // stays open afterwards.
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Reset all the options to its default value
                VocabularyPrefs.resetDefaults(VocabularyPrefs.getCurrentIndex());

                // Adapt the dropdowns again
                initAdapters();

                // Reset the selection of the elements
                refreshSelections();

                // Save the settings
                applySelections();
            }
        });

        // Enables cancel option
        alert.setCancelable(true);

        // Show the dialog
        alert.show();
    }
    //endregion
}
