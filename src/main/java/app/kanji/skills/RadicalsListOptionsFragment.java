/*
 * Options dialog for the radicals list, backed by the "radicals_module_prefs" store. Three radio
 * buttons store the list view type as 0, 1 or 2 under "selected_list_view_type", and five switches
 * store 1 or 0 for showing meaning, kana, romaji, kangxi and frequency. onCreateView sets prefs
 * and target, binds the views, attaches listeners and then calls restoreSelections to show the
 * stored state. Each listener writes with apply() and then calls onOptionsChanged on the target
 * fragment, which must implement OptionsChangeListener.
 */
package app.kanji.skills;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class RadicalsListOptionsFragment extends DialogFragment {
    public RadioButton skillRecognitionRadio;
    public RadioButton skillWritingRadio;
    public RadioButton generalRadio;
    public SwitchMaterial meaningSwitch;
    public SwitchMaterial kanaSwitch;
    public SwitchMaterial romajiSwitch;
    public SwitchMaterial kangxiSwitch;
    public SwitchMaterial frequencySwitch;
    /**
     * Set in onCreateView before the listeners are attached; every switch listener and
     * restoreSelections read and write through it.
     */
    public SharedPreferences prefs;
    /**
     * Every listener ends with a call on this, so it must be assigned before any control can fire.
     */
    public RadicalsListOptionsFragment.OptionsChangeListener target;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // hide the dialog title bar
            this.getDialog().getWindow().requestFeature(1);
        }

        View view = inflater.inflate(R.layout.fragment_radicals_learning_list_options, container, false);
        this.prefs = AppPreferences.getPreferences(this.getActivity(), "radicals_module_prefs");
        // The cast throws ClassCastException if the target fragment does not implement
        // OptionsChangeListener.
        this.target = (RadicalsListOptionsFragment.OptionsChangeListener)this.getTargetFragment();
        this.skillRecognitionRadio = view.findViewById(R.id.list_view_skill_recognition);
        this.skillWritingRadio = view.findViewById(R.id.list_view_skill_writing);
        this.generalRadio = view.findViewById(R.id.list_view_general);
        this.meaningSwitch = view.findViewById(R.id.options_display_meaning_switch);
        this.kanaSwitch = view.findViewById(R.id.options_display_kana_switch);
        this.romajiSwitch = view.findViewById(R.id.options_display_romaji_switch);
        this.kangxiSwitch = view.findViewById(R.id.options_display_kangxi_switch);
        this.frequencySwitch = view.findViewById(R.id.options_display_frequency_switch);
        // Each of the five switch listeners follows the same pattern: checked writes 1, unchecked
        // writes 0, then apply and notify. A renamed key must also be renamed in
        // restoreSelections, or the switch shows the default instead of the stored value.
        this.meaningSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Editor editor = RadicalsListOptionsFragment.this.prefs.edit();
                if (isChecked) {
                    editor.putInt("radicals_learning_list_display_meaning", 1);
                } else {
                    editor.putInt("radicals_learning_list_display_meaning", 0);
                }

                // apply() updates the in-memory preferences at once, so the target can read the
                // new flag inside onOptionsChanged.
                editor.apply();
                RadicalsListOptionsFragment.this.target.onOptionsChanged();
            }
        });
        this.kanaSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Editor editor = RadicalsListOptionsFragment.this.prefs.edit();
                if (isChecked) {
                    editor.putInt("radicals_learning_list_display_kana", 1);
                } else {
                    editor.putInt("radicals_learning_list_display_kana", 0);
                }

                editor.apply();
                RadicalsListOptionsFragment.this.target.onOptionsChanged();
            }
        });
        this.romajiSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Editor editor = RadicalsListOptionsFragment.this.prefs.edit();
                if (isChecked) {
                    editor.putInt("radicals_learning_list_display_romaji", 1);
                } else {
                    editor.putInt("radicals_learning_list_display_romaji", 0);
                }

                editor.apply();
                RadicalsListOptionsFragment.this.target.onOptionsChanged();
            }
        });
        this.kangxiSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Editor editor = RadicalsListOptionsFragment.this.prefs.edit();
                if (isChecked) {
                    editor.putInt("radicals_learning_list_display_kangxi", 1);
                } else {
                    editor.putInt("radicals_learning_list_display_kangxi", 0);
                }

                editor.apply();
                RadicalsListOptionsFragment.this.target.onOptionsChanged();
            }
        });
        this.frequencySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Editor editor = RadicalsListOptionsFragment.this.prefs.edit();
                if (isChecked) {
                    // Frequency uses the same 1 or 0 encoding; restoreSelections reads it with a
                    // default of 1.
                    editor.putInt("radicals_learning_list_display_frequency", 1);
                } else {
                    editor.putInt("radicals_learning_list_display_frequency", 0);
                }

                editor.apply();
                RadicalsListOptionsFragment.this.target.onOptionsChanged();
            }
        });
        this.skillRecognitionRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editor editor = RadicalsListOptionsFragment.this.prefs.edit();
                // 0 stands for the recognition button; restoreSelections maps each stored number
                // back to its button, so both must stay in step.
                editor.putInt("selected_list_view_type", 0);
                editor.apply();
                // checkRadioButton clears the other two buttons so only the clicked one stays
                // checked.
                RadicalsListOptionsFragment.this.checkRadioButton(RadicalsListOptionsFragment.this.skillRecognitionRadio);
                RadicalsListOptionsFragment.this.target.onOptionsChanged();
            }
        });
        this.skillWritingRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editor editor = RadicalsListOptionsFragment.this.prefs.edit();
                // 1 stands for the writing button.
                editor.putInt("selected_list_view_type", 1);
                editor.apply();
                RadicalsListOptionsFragment.this.checkRadioButton(RadicalsListOptionsFragment.this.skillWritingRadio);
                RadicalsListOptionsFragment.this.target.onOptionsChanged();
            }
        });
        this.generalRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editor editor = RadicalsListOptionsFragment.this.prefs.edit();
                // 2 stands for the general button, which is also what restoreSelections shows when
                // nothing is stored.
                editor.putInt("selected_list_view_type", 2);
                editor.apply();
                RadicalsListOptionsFragment.this.checkRadioButton(RadicalsListOptionsFragment.this.generalRadio);
                RadicalsListOptionsFragment.this.target.onOptionsChanged();
            }
        });
        // Runs after the listeners are attached, so a switch whose state changes here fires its
        // listener, rewrites the same value and notifies the target.
        this.restoreSelections();
        return view;
    }

    private void restoreSelections() {
        SharedPreferences appPreferences = AppPreferences.getPreferences(this.getActivity(), "radicals_module_prefs");
        // An absent key gives 2, the general view. Case 2 falls into default, so an unknown value
        // such as 7 also checks the general button without rewriting the stored value.
        switch(appPreferences.getInt("selected_list_view_type", 2)) {
            case 0:
                this.checkRadioButton(this.skillRecognitionRadio);
                break;
            case 1:
                this.checkRadioButton(this.skillWritingRadio);
                break;
            case 2:
            default:
                this.checkRadioButton(this.generalRadio);
        }

        // All five display flags default to 1, so each shows as on until turned off; only a stored
        // 0 unchecks a switch, while any other number checks it.
        if (this.prefs.getInt("radicals_learning_list_display_meaning", 1) == 0) {
            this.meaningSwitch.setChecked(false);
        } else {
            this.meaningSwitch.setChecked(true);
        }

        if (this.prefs.getInt("radicals_learning_list_display_kana", 1) == 0) {
            this.kanaSwitch.setChecked(false);
        } else {
            this.kanaSwitch.setChecked(true);
        }

        if (this.prefs.getInt("radicals_learning_list_display_romaji", 1) == 0) {
            this.romajiSwitch.setChecked(false);
        } else {
            this.romajiSwitch.setChecked(true);
        }

        if (this.prefs.getInt("radicals_learning_list_display_kangxi", 1) == 0) {
            this.kangxiSwitch.setChecked(false);
        } else {
            this.kangxiSwitch.setChecked(true);
        }

        if (this.prefs.getInt("radicals_learning_list_display_frequency", 1) == 0) {
            this.frequencySwitch.setChecked(false);
        } else {
            this.frequencySwitch.setChecked(true);
        }

    }

    /**
     * Clears all three buttons before checking the given one, so passing any of the three leaves
     * exactly that one checked.
     */
    public final void checkRadioButton(RadioButton radioButton) {
        this.skillRecognitionRadio.setChecked(false);
        this.skillWritingRadio.setChecked(false);
        this.generalRadio.setChecked(false);
        radioButton.setChecked(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.getActivity() != null) {
            // Large screens get 40% of the width and narrow ones 93%; nothing is styled while
            // getActivity() returns null.
            if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4F));
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Implemented by the target fragment, which is called after every stored change so it can
     * re-read the list options.
     */
    public interface OptionsChangeListener {
       void onOptionsChanged();
    }
}
