/*
 * Lets the user pick which kanji example set the radicals screen uses and whether variants are
 * included, stored in the "radicals_module_prefs" store. onCreateView binds the views, attaches a
 * listener to each control, then calls restoreSelections so the controls show the stored values.
 * Every listener writes its value with apply() and then calls onOptionsChanged on the target
 * fragment, which must implement OptionsUpdateListener. The three radio buttons store 0, 1 or 2
 * under "radicals_learning_kanji_examples" and the switch stores 1 or 0 under
 * "radicals_learning_kanji_variants".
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

import androidx.fragment.app.DialogFragment;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class RadicalsDetailedOptionsFragment extends DialogFragment {
    public MaterialRadioButton examplesJlptRadio;
    public MaterialRadioButton examplesJouyouRadio;
    public MaterialRadioButton examplesKenteiRadio;
    public SwitchMaterial variantsSwitch;
    /**
     * Assigned in onCreateView before any listener is attached, so the switch listener and
     * restoreSelections can read it.
     */
    public SharedPreferences prefs;
    /**
     * Every stored change ends with a call on this, so it must be set before the user can touch a
     * control.
     */
    public RadicalsDetailedOptionsFragment.OptionsUpdateListener target;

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

        View view = inflater.inflate(R.layout.fragment_radicals_learning_detailed_options, container, false);
        this.prefs = AppPreferences.getPreferences(this.getActivity(), "radicals_module_prefs");
        // The cast throws ClassCastException if the target fragment does not implement
        // OptionsUpdateListener.
        this.target = (RadicalsDetailedOptionsFragment.OptionsUpdateListener)this.getTargetFragment();
        this.examplesJlptRadio = view.findViewById(R.id.options_examples_jlpt);
        this.examplesJouyouRadio = view.findViewById(R.id.options_examples_jouyou);
        this.examplesKenteiRadio = view.findViewById(R.id.options_examples_kentei);
        this.variantsSwitch = view.findViewById(R.id.options_variants_switch);
        this.examplesJlptRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = AppPreferences.getPreferences(RadicalsDetailedOptionsFragment.this.getActivity(), "radicals_module_prefs");
                Editor editor = prefs.edit();
                // 0 stands for the JLPT button; restoreSelections maps 0 back to the same button,
                // so the two places must change together.
                editor.putInt("radicals_learning_kanji_examples", 0);
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // the target already sees the new value when onOptionsChanged runs just below.
                editor.apply();
                // checkRadioButton clears the other two buttons so only the clicked one shows
                // checked.
                RadicalsDetailedOptionsFragment.this.checkRadioButton(RadicalsDetailedOptionsFragment.this.examplesJlptRadio);
                RadicalsDetailedOptionsFragment.this.target.onOptionsChanged();
            }
        });
        this.examplesJouyouRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = AppPreferences.getPreferences(RadicalsDetailedOptionsFragment.this.getActivity(), "radicals_module_prefs");
                Editor editor = prefs.edit();
                // 1 stands for the Jouyou button.
                editor.putInt("radicals_learning_kanji_examples", 1);
                editor.apply();
                RadicalsDetailedOptionsFragment.this.checkRadioButton(RadicalsDetailedOptionsFragment.this.examplesJouyouRadio);
                RadicalsDetailedOptionsFragment.this.target.onOptionsChanged();
            }
        });
        this.examplesKenteiRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = AppPreferences.getPreferences(RadicalsDetailedOptionsFragment.this.getActivity(), "radicals_module_prefs");
                Editor editor = prefs.edit();
                // 2 stands for the Kentei button.
                editor.putInt("radicals_learning_kanji_examples", 2);
                editor.apply();
                RadicalsDetailedOptionsFragment.this.checkRadioButton(RadicalsDetailedOptionsFragment.this.examplesKenteiRadio);
                RadicalsDetailedOptionsFragment.this.target.onOptionsChanged();
            }
        });
        // Checked stores 1 and unchecked stores 0 under the variants key; restoreSelections treats
        // only 0 as off.
        this.variantsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Editor editor = RadicalsDetailedOptionsFragment.this.prefs.edit();
                if (isChecked) {
                    editor.putInt("radicals_learning_kanji_variants", 1);
                } else {
                    editor.putInt("radicals_learning_kanji_variants", 0);
                }

                editor.apply();
                RadicalsDetailedOptionsFragment.this.target.onOptionsChanged();
            }
        });
        // Runs after the listeners are attached, so a setChecked that changes the switch state
        // also fires its listener, rewriting the same value and notifying the target.
        this.restoreSelections();
        return view;
    }

    private void restoreSelections() {
        SharedPreferences appPreferences = AppPreferences.getPreferences(this.getActivity(), "radicals_module_prefs");
        // An absent key gives 0, the JLPT button; any value outside 0 to 2, such as 5, also
        // reaches the default case and shows JLPT without rewriting the stored value.
        switch(appPreferences.getInt("radicals_learning_kanji_examples", 0)) {
            case 0:
                this.checkRadioButton(this.examplesJlptRadio);
                break;
            case 1:
                this.checkRadioButton(this.examplesJouyouRadio);
                break;
            case 2:
                this.checkRadioButton(this.examplesKenteiRadio);
                break;
            default:
                this.checkRadioButton(this.examplesJlptRadio);
        }

        // The default is 1, so variants show as on until the user turns them off; only a stored 0
        // unchecks the switch, while 1 or any other number checks it.
        if (this.prefs.getInt("radicals_learning_kanji_variants", 1) == 0) {
            this.variantsSwitch.setChecked(false);
        } else {
            this.variantsSwitch.setChecked(true);
        }

    }

    /**
     * Clears all three buttons and then checks the given one, so exactly one of the three stays
     * checked when it is passed one of them.
     */
    private void checkRadioButton(MaterialRadioButton radioButton) {
        this.examplesJlptRadio.setChecked(false);
        this.examplesJouyouRadio.setChecked(false);
        this.examplesKenteiRadio.setChecked(false);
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
     * Implemented by the target fragment and called once after each stored change, so it can
     * re-read the preferences.
     */
    public interface OptionsUpdateListener {
        void onOptionsChanged();
    }
}
