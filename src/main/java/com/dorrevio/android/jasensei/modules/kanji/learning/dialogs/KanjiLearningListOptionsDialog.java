/*
 * Lets the user choose how the kanji learning list is shown, saving each change at once to the
 * "kanji_module_prefs" preferences and then telling the target fragment through
 * ListOptionsListener. onCreateView inflates the layout, binds every control and attaches all
 * listeners, and only then calls loadPreferences to set the controls from stored values. The three
 * view-type radio buttons share the int key selected_list_view_type (0 recognition, 1 writing, 2
 * general) and are kept exclusive by checkExclusively. The four colour checkboxes act as one
 * choice stored under kanji_learning_radical_color. On/off options are stored as ints, 1 for on
 * and 0 for off.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

/**
 * Dialog fragment that displays list options. Notifies the target fragment of changes.
 * 
 */
public class KanjiLearningListOptionsDialog extends DialogFragment {

    /**
     * Taken from the target fragment in onCreateView and called by every listener, so the dialog
     * needs a target fragment that implements ListOptionsListener.
     */
    public ListOptionsListener listener;
    /**
     * Set in onCreateView before any listener or loadPreferences can read it.
     */
    public SharedPreferences preferences;

    // skill preferences buttons
    public MaterialRadioButton skillRecognitionButton;
    public MaterialRadioButton skillWritingButton;
    public MaterialRadioButton generalViewButton;

    // display preferences objects 
    public SwitchMaterial meaningSwitch;
    public SwitchMaterial kanaSwitch;
    public SwitchMaterial romajiSwitch;
    public SwitchMaterial kangxiSwitch;
    public SwitchMaterial radicalSwitch;
    public TextView radicalDescription;
    public RelativeLayout radicalColorLayout;
    public MaterialCheckBox blueCheckBox;
    public MaterialCheckBox greenCheckBox;
    public MaterialCheckBox redCheckBox;
    public MaterialCheckBox pinkCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Look in shared preferences which item was checked
     */
    private void loadPreferences() {
        // skill
        SharedPreferences prefs        = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
        // Stored view type is 0 for recognition, 1 for writing and 2 for general. 2 is also the
        // default when the key is unset, and any unknown value falls back to the general view.
        int selected_skill_preference = prefs.getInt("selected_list_view_type", 2);
        switch(selected_skill_preference) {
            case 0:
                checkExclusively(skillRecognitionButton);
                break;
            case 1:
                checkExclusively(skillWritingButton);
                break;
            case 2:
                checkExclusively(generalViewButton);
                break;
            default:
                checkExclusively(generalViewButton);
                break;
        }
        // switches
        // 1 is true, 0 is false
        if (preferences.getInt("kanji_learning_list_display_meaning", 1) == 0) {
            meaningSwitch.setChecked(false);
        } else {
            meaningSwitch.setChecked(true);
        }
        if (preferences.getInt("kanji_learning_list_display_kana_readings", 1) == 0) {
            kanaSwitch.setChecked(false);
        } else {
            kanaSwitch.setChecked(true);
        }
        if (preferences.getInt("kanji_learning_list_display_romaji_readings", 1) == 0) {
            romajiSwitch.setChecked(false);
        } else {
            romajiSwitch.setChecked(true);
        }
        // The kangxi switch is driven by the kanji_learning_list_display_srs key, the same key its
        // listener writes.
        if (preferences.getInt("kanji_learning_list_display_srs", 1) == 0) {
            kangxiSwitch.setChecked(false);
        } else {
            kangxiSwitch.setChecked(true);
        }
        // With radical display off, the description shows and the colour choices are hidden; with
        // it on, the reverse holds, matching what radicalSwitch's listener does on a toggle.
        if (preferences.getInt("kanji_learning_list_display_radicals", 1) == 0) {
            radicalSwitch.setChecked(false);
            radicalDescription.setVisibility(View.VISIBLE);
            radicalColorLayout.setVisibility(View.GONE);
        } else {
            radicalSwitch.setChecked(true);
            radicalDescription.setVisibility(View.GONE);
            radicalColorLayout.setVisibility(View.VISIBLE);
        }
        // Radical color
        int default_color = 2;
        // Colour codes match the checkbox listeners: 1 green, 2 red, 3 pink, 4 blue. 2 (red) is
        // used when nothing is stored.
        int selected_color = preferences.getInt("kanji_learning_radical_color", default_color);
        // All four are cleared first so that exactly one ends up checked. setChecked does not fire
        // the click listeners, so loading writes nothing for the colours.
        redCheckBox.setChecked(false);
        blueCheckBox.setChecked(false);
        greenCheckBox.setChecked(false);
        pinkCheckBox.setChecked(false);
        switch(selected_color) {
            case 2:
                redCheckBox.setChecked(true);
                break;
            case 1:
                greenCheckBox.setChecked(true);
                break;
            case 3:
                pinkCheckBox.setChecked(true);
                break;
            case 4:
                blueCheckBox.setChecked(true);
                break;
            // Any code outside 1 to 4 shows blue without rewriting the stored value.
            default:
                blueCheckBox.setChecked(true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features have to be requested before the dialog's content is set, which is why
        // this runs before anything is inflated.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Remove title bar
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // remove background borders
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View view = inflater.inflate(R.layout.fragment_kanji_learning_list_options, container, false);
        preferences = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
        // Throws ClassCastException if the target fragment does not implement ListOptionsListener.
        // Whoever shows this dialog has to set that target first.
        listener = (ListOptionsListener) getTargetFragment();

        // Skill buttons
        skillRecognitionButton = view.findViewById(R.id.list_view_skill_recognition);
        skillWritingButton = view.findViewById(R.id.list_view_skill_writing);
        generalViewButton = view.findViewById(R.id.list_view_general);
        // Switches
        meaningSwitch = view.findViewById(R.id.options_display_meaning_switch);
        kanaSwitch = view.findViewById(R.id.options_display_kana_switch);
        romajiSwitch = view.findViewById(R.id.options_display_romaji_switch);
        kangxiSwitch = view.findViewById(R.id.options_display_kangxi_switch);
        radicalSwitch = view.findViewById(R.id.options_display_radical_switch);
        radicalDescription = view.findViewById(R.id.options_display_radical_description);
        radicalColorLayout = view.findViewById(R.id.options_display_radical_color);
        blueCheckBox = view.findViewById(R.id.radical_color_blue);
        greenCheckBox = view.findViewById(R.id.radical_color_green);
        redCheckBox = view.findViewById(R.id.radical_color_red);
        pinkCheckBox = view.findViewById(R.id.radical_color_pink);

        // switches listeners
        meaningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each display switch writes 1 or 0 under its own key. apply updates the in-memory
                // preferences at once and writes to disk in the background, so the target already
                // sees the new value when onOptionsChanged runs.
                SharedPreferences.Editor editor = preferences.edit();
                if (isChecked) {
                    editor.putInt("kanji_learning_list_display_meaning", 1);
                } else {
                    editor.putInt("kanji_learning_list_display_meaning", 0);
                }
                editor.apply();
                listener.onOptionsChanged();
           }
        });
        kanaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                if (isChecked) {
                    editor.putInt("kanji_learning_list_display_kana_readings", 1);
                } else {
                    editor.putInt("kanji_learning_list_display_kana_readings", 0);
                }
                editor.apply();
                listener.onOptionsChanged();
           }
        });
        romajiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                if (isChecked) {
                    editor.putInt("kanji_learning_list_display_romaji_readings", 1);
                } else {
                    editor.putInt("kanji_learning_list_display_romaji_readings", 0);
                }
                editor.apply();
                listener.onOptionsChanged();
           }
        });
        // Writes the kanji_learning_list_display_srs key, which loadPreferences reads back into
        // this same switch.
        kangxiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                if (isChecked) {
                    editor.putInt("kanji_learning_list_display_srs", 1);
                } else {
                    editor.putInt("kanji_learning_list_display_srs", 0);
                }
                editor.apply();
                listener.onOptionsChanged();
           }
        });

        // skill listeners
        skillRecognitionButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Save preference change
               SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
               SharedPreferences.Editor editor = prefs.edit();
               editor.putInt("selected_list_view_type", 0);
               editor.apply();
               // Display items according to skill preferences. Update checked button.
               checkExclusively(skillRecognitionButton);
               // View-type buttons call onListViewChanged rather than onOptionsChanged, so the
               // target is told that the list configuration changed, not just a display option.
               listener.onListViewChanged();
           }
        });
        skillWritingButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Save preference change
               SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
               SharedPreferences.Editor editor = prefs.edit();
               editor.putInt("selected_list_view_type", 1);
               editor.apply();
               // Display items according to skill preferences. Update checked button.
               checkExclusively(skillWritingButton);
               listener.onListViewChanged();
           }
        });
        generalViewButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Save preference change
               SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");
               SharedPreferences.Editor editor = prefs.edit();
               editor.putInt("selected_list_view_type", 2);
               editor.apply();
               // Display list according. Update checked button.
               checkExclusively(generalViewButton);
               listener.onListViewChanged();
           }
        });
        // Radical switch listener
        radicalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
           	// Besides saving, toggles between the colour choices and the description the same way
           	// loadPreferences does. commit writes synchronously before the target is notified.
           	SharedPreferences.Editor editor = preferences.edit();
               if (isChecked) {
                   editor.putInt("kanji_learning_list_display_radicals", 1);
                   radicalColorLayout.setVisibility(View.VISIBLE);
                   radicalDescription.setVisibility(View.GONE);
               } else {
                   editor.putInt("kanji_learning_list_display_radicals", 0);
                   radicalColorLayout.setVisibility(View.GONE);
                   radicalDescription.setVisibility(View.VISIBLE);
               }
               editor.commit();
           	listener.onOptionsChanged();
           }
        });
        // Radical color listeners
        redCheckBox.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The clicked box is set checked again because a click on an already checked box
               // would have unchecked it. The other three are cleared so the colours stay a single
               // choice. Red is stored as 2.
               redCheckBox.setChecked(true);
               blueCheckBox.setChecked(false);
               greenCheckBox.setChecked(false);
               pinkCheckBox.setChecked(false);
               SharedPreferences.Editor editor = preferences.edit();
               editor.putInt("kanji_learning_radical_color", 2);
               editor.commit();
               listener.onOptionsChanged();
           }
        });
        blueCheckBox.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               redCheckBox.setChecked(false);
               // Blue is stored as 4, matching the case in loadPreferences.
               blueCheckBox.setChecked(true);
               greenCheckBox.setChecked(false);
               pinkCheckBox.setChecked(false);
               SharedPreferences.Editor editor = preferences.edit();
               editor.putInt("kanji_learning_radical_color", 4);
               editor.commit();
               listener.onOptionsChanged();
           }
        });
        greenCheckBox.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               redCheckBox.setChecked(false);
               blueCheckBox.setChecked(false);
               // Green is stored as 1.
               greenCheckBox.setChecked(true);
               pinkCheckBox.setChecked(false);
               SharedPreferences.Editor editor = preferences.edit();
               editor.putInt("kanji_learning_radical_color", 1);
               editor.commit();
               listener.onOptionsChanged();
           }
        });
        pinkCheckBox.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               redCheckBox.setChecked(false);
               blueCheckBox.setChecked(false);
               greenCheckBox.setChecked(false);
               // Pink is stored as 3.
               pinkCheckBox.setChecked(true);
               SharedPreferences.Editor editor = preferences.edit();
               editor.putInt("kanji_learning_radical_color", 3);
               editor.commit();
               listener.onOptionsChanged();
           }
        });

        // load preferences to mark items as selected
        loadPreferences();
        return view;
    }

    /**
     * Check checkbox exclusively.
     * 
     * @param checkbox MaterialRadioButton object that should be checked.
     */
    private void checkExclusively (MaterialRadioButton checkbox) {
        // All three are cleared before the chosen one is checked, so passing any of them leaves
        // exactly one checked.
        skillRecognitionButton.setChecked(false);
        skillWritingButton.setChecked(false);
        generalViewButton.setChecked(false);
        checkbox.setChecked(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onStart() {
            super.onStart();
            // Styled in onStart, once the dialog window exists, with a width ratio of 0.93.
            DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
    }

    /**
     * Interface that must be implemented by the target fragment in order to communicate with the dialog.
     * 
     */
    public interface ListOptionsListener {
        /**
         * Tells the host fragment that a display option was changed.
         */
        void onOptionsChanged();
        /**
         * Tells the host fragment that the list view has changed and needs to be updated according to new config.
         */
        void onListViewChanged();
    }
}
