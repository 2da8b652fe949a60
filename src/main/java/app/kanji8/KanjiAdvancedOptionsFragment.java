/*
 * Presents the kanji flashcard advanced options as a dialog. It reads saved values from the
 * kanji_module_prefs SharedPreferences into the views. It then hooks each switch, checkbox and
 * radio button so that a change is written back under the same key and reported to the target
 * fragment through OptionsListener. onCreateView drives this in a fixed order: bind views, resolve
 * the listener, restore saved state, attach handlers. All handlers share one
 * SharedPreferences.Editor created there, and onStart sizes the window with a different width
 * ratio on large screens.
 */
package app.kanji8;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

/**
 * Holds only view references, the listener and the preference handle; the option values themselves
 * are kept in SharedPreferences, so each time the dialog opens its controls are rebuilt from
 * stored values.
 */
public class KanjiAdvancedOptionsFragment extends DialogFragment {


    /**
     * Callbacks the target fragment must implement, each fired right after the matching value is
     * put into the editor and saved. Radical colors arrive as codes 1 green, 2 red, 3 pink, 4
     * blue; maximum examples arrive as 1, 2 or 3.
     */
    public interface OptionsListener {
        void onHighlightRadicalChanged(boolean checked);
        void onRadicalColorChanged(int radicalColorPref);
        void onOnlyMainMeaningsChanged(boolean checked);
        void onMaxExamplesChanged(int value);
        void onYomiInRomajiChanged(boolean checked);
        void onReadingOnWordExampleChanged(boolean checked);
        void onRomajiOnWordExampleChanged(boolean checked);
        void onMeaningOnWordExampleChanged(boolean checked);
    }


    /**
     * Taken from getTargetFragment in onCreateView, and the cast throws ClassCastException if the
     * target does not implement OptionsListener. Every handler calls it without a null check, so a
     * suitable target fragment must be set before the dialog is shown.
     */
    public OptionsListener listener;
    /**
     * Opened in onCreateView under the name kanji_module_prefs; applySavedSettings reads from it
     * and the handlers write to it through one shared editor.
     */
    public SharedPreferences prefs;
    /**
     * This field and the view fields below are filled by bindViews and stay null until
     * onCreateView has run.
     */
    public TextView radicalText;
    public TextView radicalDescription;
    public SwitchMaterial radicalSwitch;
    public RelativeLayout radicalColorArea;
    public TextView radicalColorChooseText;
    public RadioGroup radicalColorButtons;
    public MaterialCheckBox redCheckBox;
    public MaterialCheckBox blueCheckBox;
    public MaterialCheckBox greenCheckBox;
    public MaterialCheckBox pinkCheckBox;
    public TextView mainMeaningText;
    public SwitchMaterial mainMeaningSwitch;
    public SwitchMaterial yomiRomajiSwitch;
    public TextView maxExamplesText;
    public RadioGroup maxExamplesGroup;
    public MaterialRadioButton maxExamples1Button;
    public MaterialRadioButton maxExamples2Button;
    public MaterialRadioButton maxExamples3Button;
    public TextView forceRomajiLabel;
    public SwitchMaterial readingSwitch;
    public RelativeLayout readingRomajiArea;
    public TextView readingRomajiText;
    public SwitchMaterial readingRomajiSwitch;
    public TextView meaningLabel;
    public SwitchMaterial meaningSwitch;


    /**
     * Delegates entirely to DialogFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the default dialog from DialogFragment; its title bar is removed later in
     * onCreateView.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Builds the content view and wires it to preferences. Order matters: views must be bound
     * before applySavedSettings touches them, and saved state is applied before any handler is
     * attached.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Remove the title of the dialog window
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                // A window feature has to be requested before the dialog's content is set, which
                // is why this runs here, ahead of the point where DialogFragment installs the
                // returned view.
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        // Inflated without attaching to container; the fragment framework places the returned view
        // in the dialog itself.
        View v = inflater.inflate(R.layout.fragment_kanji_flashcards_advanced_options, container, false);

        // Init views
        bindViews(v);

        // Init Listener
        listener = (OptionsListener) getTargetFragment();

        // Init edition of prefs
        prefs = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
        // Runs while no handler is attached yet, right after the listener is resolved and prefs is
        // opened. If it ran after the handler setup, the setChecked calls it makes would write
        // each restored value back and call the listener for every control on opening.
        applySavedSettings();
        // Init editor
        final SharedPreferences.Editor editor = prefs.edit();

        // Switch - Force yomi on romaji
        yomiRomajiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The if/else writes exactly isChecked, so the stored key always mirrors the switch
            // before the parent is told.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save changes
                if (isChecked) {
                    editor.putBoolean("kanji_flashcards_settings_yomi_in_romaji", true);
                } else {
                    editor.putBoolean("kanji_flashcards_settings_yomi_in_romaji", false);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the click does not wait on storage.
                editor.apply();

                // Send changes to parent
                listener.onYomiInRomajiChanged(isChecked);
            }
        });

        // Switch - Highlight radical switch
        radicalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Toggles two views that are never shown together: with highlighting on, the color
            // picker shows and the description hides, and with it off the reverse.
            // applySavedSettings sets the same pairing on open, so both places must change
            // together.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save changes
                if (isChecked) {
                    editor.putBoolean("kanji_flashcards_settings_highlight_radical", true);
                    // Show radical color area
                    radicalColorArea.setVisibility(View.VISIBLE);
                    radicalDescription.setVisibility(View.GONE);
                } else {
                    editor.putBoolean("kanji_flashcards_settings_highlight_radical", false);
                    // Hide radical color area
                    radicalColorArea.setVisibility(View.GONE);
                    radicalDescription.setVisibility(View.VISIBLE);
                }
                // commit writes synchronously and returns a success flag, which is not read here.
                editor.commit();

                // Send changes to parent
                listener.onHighlightRadicalChanged(isChecked);
            }
        });

        // Checkbox - Red color
        redCheckBox.setOnClickListener(new View.OnClickListener() {
            // The four color checkboxes act as one exclusive choice kept by hand: each click
            // checks its own box and clears the other three, since plain checkboxes get no
            // single-selection handling from a RadioGroup.
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the click has already toggled the box, so clicking an
                // already checked red box would uncheck it. Forcing true keeps one color selected,
                // and code 2 is simply stored and sent again.
                redCheckBox.setChecked(true);
                blueCheckBox.setChecked(false);
                greenCheckBox.setChecked(false);
                pinkCheckBox.setChecked(false);

                // Save changes
                editor.putInt("kanji_learning_radical_color", 2);
                // Code 2 is the value applySavedSettings maps back to the red box.
                editor.commit();

                // Send changes to parent
                listener.onRadicalColorChanged(2);
            }
        });

        // Checkbox - Blue color
        blueCheckBox.setOnClickListener(new View.OnClickListener() {
            // Same pattern as red, using code 4. Blue is also what applySavedSettings shows for
            // any unrecognised stored code, since its default branch checks blue.
            @Override
            public void onClick(View v) {
                redCheckBox.setChecked(false);
                blueCheckBox.setChecked(true);
                greenCheckBox.setChecked(false);
                pinkCheckBox.setChecked(false);

                // Save changes
                editor.putInt("kanji_learning_radical_color", 4);
                editor.commit();

                // Send changes to parent
                listener.onRadicalColorChanged(4);
            }
        });

        // Checkbox - Green color
        greenCheckBox.setOnClickListener(new View.OnClickListener() {
            // Green uses code 1, which is also the default applySavedSettings reads when no color
            // has been saved, so a first run shows green.
            @Override
            public void onClick(View v) {
                redCheckBox.setChecked(false);
                blueCheckBox.setChecked(false);
                greenCheckBox.setChecked(true);
                pinkCheckBox.setChecked(false);

                // Save changes
                editor.putInt("kanji_learning_radical_color", 1);
                editor.commit();

                // Send changes to parent
                listener.onRadicalColorChanged(1);
            }
        });

        // Checkbox - Pink color
        pinkCheckBox.setOnClickListener(new View.OnClickListener() {
            // Pink uses code 3. The codes in these four handlers must stay in step with the switch
            // in applySavedSettings.
            @Override
            public void onClick(View v) {
                redCheckBox.setChecked(false);
                blueCheckBox.setChecked(false);
                greenCheckBox.setChecked(false);
                pinkCheckBox.setChecked(true);

                // Save changes
                editor.putInt("kanji_learning_radical_color", 3);
                editor.commit();

                // Send changes to parent
                listener.onRadicalColorChanged(3);
            }
        });

        // Switch - Only main meanings
        mainMeaningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Stores whether only main meanings are shown and reports it to the parent; no other
            // view here depends on this switch.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save preference
                if (isChecked) {
                    editor.putBoolean("kanji_flashcards_settings_only_main_meanings", true);
                } else {
                    editor.putBoolean("kanji_flashcards_settings_only_main_meanings", false);
                }
                editor.apply();

                // Send preference to parent
                listener.onOnlyMainMeaningsChanged(isChecked);
            }
        });

        // Radio button - Max number of word examples = 1
        maxExamples1Button.setOnClickListener(new View.OnClickListener() {
            // Click listeners are used rather than a RadioGroup change listener, so the setChecked
            // done by applySavedSettings never fires them. A repeated click on the selected button
            // stores and reports the same value again.
            @Override
            public void onClick(View v) {
                // Save preference
                editor.putInt("kanji_flashcards_settings_word_examples_max_num", 1);
                editor.apply();

                // Send preference to parent
                listener.onMaxExamplesChanged(1);
            }
        });
        // Radio button - Max number of word examples = 2
        maxExamples2Button.setOnClickListener(new View.OnClickListener() {
            // Stores and reports a maximum of 2 word examples.
            @Override
            public void onClick(View v) {
                // Save changes
                editor.putInt("kanji_flashcards_settings_word_examples_max_num", 2);
                editor.apply();

                // Send changes to parent
                listener.onMaxExamplesChanged(2);
            }
        });
        // Radio button - Max number of word examples = 3
        maxExamples3Button.setOnClickListener(new View.OnClickListener() {
            // Stores 3, the same value applySavedSettings assumes when nothing has been saved.
            @Override
            public void onClick(View v) {
                // Save changes
                editor.putInt("kanji_flashcards_settings_word_examples_max_num", 3);
                editor.apply();

                // Send changes to parent
                listener.onMaxExamplesChanged(3);
            }
        });

        // Switch - Reading on word examples
        readingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Like the radical switch, this one shows or hides dependent options:
            // readingRomajiArea is visible only while readings are on. The romaji switch inside
            // keeps its stored value while hidden, so turning readings back on brings back the
            // earlier romaji choice.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save preference
                if (isChecked) {
                    editor.putBoolean("kanji_flashcards_settings_reading_on_word_example", true);
                    // Show additional user options for this preference
                    readingRomajiArea.setVisibility(View.VISIBLE);
                } else {
                    editor.putBoolean("kanji_flashcards_settings_reading_on_word_example", false);
                    // Hide additional user options for this preference
                    readingRomajiArea.setVisibility(View.GONE);
                }
                editor.apply();

                // Send preference to parent
                listener.onReadingOnWordExampleChanged(isChecked);
            }
        });

        // Switch - Romaji on word examples
        readingRomajiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Only reachable while readingRomajiArea is visible, but its key is not cleared when
            // the reading switch is turned off.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save preference
                if (isChecked) {
                    editor.putBoolean("kanji_flashcards_settings_romaji_on_word_example", true);
                } else {
                    editor.putBoolean("kanji_flashcards_settings_romaji_on_word_example", false);
                }
                editor.apply();

                // Send preference to parent
                listener.onRomajiOnWordExampleChanged(isChecked);
            }
        });

        // Switch - Meaning on word examples
        meaningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Stores whether meanings appear on word examples and notifies the parent; unlike the
            // reading switch, it has no dependent area.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save preference
                if (isChecked) {
                    editor.putBoolean("kanji_flashcards_settings_meaning_on_word_example", true);
                } else {
                    editor.putBoolean("kanji_flashcards_settings_meaning_on_word_example", false);
                }
                editor.apply();

                // Send preference to parent
                listener.onMeaningOnWordExampleChanged(isChecked);
            }
        });

        return v;
    }

    /**
     * Runs on every start, so the width is applied again when the fragment is recreated, for
     * example after rotation.
     */
    @Override
    public void onStart() {
        super.onStart();
        // getActivity returns null when the fragment is not attached; the window then keeps its
        // default size.
        if (this.getActivity() != null) {
            // Size the dialog window according to the screen size
            if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                // Screens where the screen_is_large resource is false get a width ratio of 0.93,
                // and large screens get 0.4, giving a narrower panel there.
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }

    /**
     * Looks up every control in the inflated layout. Each cast must match the widget type declared
     * in the layout, or a ClassCastException is thrown, and an id absent from the layout leaves
     * its field null.
     */
    private void bindViews(View v) {
        radicalText = (TextView) v.findViewById(R.id.options_display_radical);
        radicalDescription = (TextView) v.findViewById(R.id.options_display_radical_description);
        radicalSwitch = (SwitchMaterial) v.findViewById(R.id.options_display_radical_switch);
        radicalColorArea = (RelativeLayout) v.findViewById(R.id.options_display_radical_color);
        radicalColorChooseText = (TextView) v.findViewById(R.id.options_display_radical_color_choose_text);
        radicalColorButtons = (RadioGroup) v.findViewById(R.id.options_display_radical_color_choose_buttons);
        redCheckBox = (MaterialCheckBox) v.findViewById(R.id.radical_color_red);
        blueCheckBox = (MaterialCheckBox) v.findViewById(R.id.radical_color_blue);
        greenCheckBox = (MaterialCheckBox) v.findViewById(R.id.radical_color_green);
        pinkCheckBox = (MaterialCheckBox) v.findViewById(R.id.radical_color_pink);
        mainMeaningText = (TextView) v.findViewById(R.id.options_meanings_display_main);
        mainMeaningSwitch = (SwitchMaterial) v.findViewById(R.id.options_meanings_display_main_switch);
        yomiRomajiSwitch = (SwitchMaterial) v.findViewById(R.id.options_yomi_in_romaji_switch);
        maxExamplesText = (TextView) v.findViewById(R.id.options_voc_max_examples);
        maxExamplesGroup = (RadioGroup) v.findViewById(R.id.options_voc_max_examples_radio_area);
        maxExamples1Button = (MaterialRadioButton) v.findViewById(R.id.options_voc_max_examples_radio_1);
        maxExamples2Button = (MaterialRadioButton) v.findViewById(R.id.options_voc_max_examples_radio_2);
        maxExamples3Button = (MaterialRadioButton) v.findViewById(R.id.options_voc_max_examples_radio_3);
        forceRomajiLabel = (TextView) v.findViewById(R.id.options_force_romaji);
        readingSwitch = (SwitchMaterial) v.findViewById(R.id.options_voc_display_reading_switch);
        readingRomajiArea = (RelativeLayout) v.findViewById(R.id.options_voc_display_reading_romaji_area);
        readingRomajiText = (TextView) v.findViewById(R.id.options_voc_display_reading_romaji);
        readingRomajiSwitch = (SwitchMaterial) v.findViewById(R.id.options_voc_display_reading_romaji_switch);
        meaningLabel = (TextView) v.findViewById(R.id.options_voc_display_meaning);
        meaningSwitch = (SwitchMaterial) v.findViewById(R.id.options_voc_display_meaning_switch);
    }

    /**
     * Pushes stored values into the controls, using the same keys the handlers write. When a key
     * is absent, the defaults are: highlight off, color code 1 (green), romaji and main-meaning
     * switches off, 3 word examples, and readings, romaji and meanings on examples all off.
     */
    private void applySavedSettings() {
        // Apply saved settings

        // Radical highlight
        if (!prefs.getBoolean("kanji_flashcards_settings_highlight_radical", false)) {
            // With highlighting off, the description is shown and the color picker hidden,
            // matching the radical switch handler.
            radicalSwitch.setChecked(false);
            // Hide radical color area
            radicalDescription.setVisibility(View.VISIBLE);
            radicalColorArea.setVisibility(View.GONE);
        } else {
            radicalSwitch.setChecked(true);
            // Show radical color area
            radicalDescription.setVisibility(View.GONE);
            radicalColorArea.setVisibility(View.VISIBLE);
        }
        // Different checkboxes to reflect the different colors
        int savedColor = prefs.getInt("kanji_learning_radical_color", 1);
        // All four boxes are cleared first because nothing keeps them exclusive automatically; the
        // switch below then checks exactly one.
        redCheckBox.setChecked(false);
        blueCheckBox.setChecked(false);
        greenCheckBox.setChecked(false);
        pinkCheckBox.setChecked(false);
        // Maps the stored code to its box: 1 green, 2 red, 3 pink, 4 blue. For example, a stored 3
        // leaves only the pink box checked.
        switch (savedColor) {
            case 1:
                greenCheckBox.setChecked(true);
                break;
            case 2:
                redCheckBox.setChecked(true);
                break;
            case 3:
                pinkCheckBox.setChecked(true);
                break;
            case 4:
                blueCheckBox.setChecked(true);
                break;
            // Any other code, such as 0 or 5, checks blue. The stored value itself stays unchanged
            // until the user clicks a color.
            default:
                blueCheckBox.setChecked(true);
                break;
        }

        // Force yomi on romaji
        if (prefs.getBoolean("kanji_flashcards_settings_yomi_in_romaji", false)) {
            // Restores the yomi-in-romaji switch; its listener is not attached yet, so nothing is
            // written back.
            yomiRomajiSwitch.setChecked(true);
        } else {
            yomiRomajiSwitch.setChecked(false);
        }

        // Only main meanings
        if (prefs.getBoolean("kanji_flashcards_settings_only_main_meanings", false)) {
            mainMeaningSwitch.setChecked(true);
        } else {
            mainMeaningSwitch.setChecked(false);
        }

        // Maximum number of word examples
        int maxExamplesNumber = prefs.getInt("kanji_flashcards_settings_word_examples_max_num", 3);
        // Defaults to 3 when unset. A stored value outside 1 to 3, for example 7, falls to the
        // default branch and checks the 1 button, while the key keeps 7 until a button is clicked.
        switch (maxExamplesNumber) {
            case 1:
                maxExamples1Button.setChecked(true);
                break;
            case 2:
                maxExamples2Button.setChecked(true);
                break;
            case 3:
                maxExamples3Button.setChecked(true);
                break;
            default:
                maxExamples1Button.setChecked(true);
                break;
        }

        // Reading on word examples
        if (prefs.getBoolean("kanji_flashcards_settings_reading_on_word_example", false)) {
            // Show user options for this preference
            readingSwitch.setChecked(true);
            // The romaji area follows the reading switch here just as in its handler, while the
            // romaji switch itself is restored below regardless of visibility.
            readingRomajiArea.setVisibility(View.VISIBLE);
        } else {
            // Hide user options for this preference
            readingSwitch.setChecked(false);
            readingRomajiArea.setVisibility(View.GONE);
        }

        // Romaji on word examples
        if (prefs.getBoolean("kanji_flashcards_settings_romaji_on_word_example", false)) {
            readingRomajiSwitch.setChecked(true);
        } else {
            readingRomajiSwitch.setChecked(false);
        }

        // Meaning on word examples
        if (prefs.getBoolean("kanji_flashcards_settings_meaning_on_word_example", false)) {
            // Last restored control; every key the handlers write has now been read back into its
            // view.
            meaningSwitch.setChecked(true);
        } else {
            meaningSwitch.setChecked(false);
        }

    }
}
