/*
 * Shows a dialog with one switch for the radicals flashcards "only main meanings" setting.
 * onCreateView builds the view and takes the target fragment as its listener. It copies the stored
 * boolean from the radicals_module_prefs preferences into the switch, then wires the switch so
 * each toggle writes the preference back and calls onMainMeaningsChanged. onStart sizes the window
 * once the view exists.
 */
package app.flashcards.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class AdvancedOptionsDialogFragment extends DialogFragment {

    /**
     * The target fragment implements this callback; it receives the new switch state right after
     * the preference write has been queued.
     */
    public interface MainMeaningsListener {
        void onMainMeaningsChanged(boolean enabled);
    }

    public SharedPreferences prefs;

    public MainMeaningsListener listener;

    // Views
    public TextView mainMeaningsDisplay;
    public SwitchMaterial mainMeaningsSwitch;

    private void bindViews(View v) {
        mainMeaningsDisplay = (TextView) v.findViewById(R.id.options_meanings_display_main);
        mainMeaningsSwitch = (SwitchMaterial) v.findViewById(R.id.options_meanings_display_main_switch);
    }

    private void loadSwitchState() {
        String savedPreference = "radicals_flashcards_settings_only_main_meanings";
        // A key that was never written reads as false, so the switch starts off on first use.
        boolean savedState = prefs.getBoolean(savedPreference, false);
        if (savedState) {
            mainMeaningsSwitch.setChecked(true);
        } else {
            mainMeaningsSwitch.setChecked(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * The target fragment must be set and must implement MainMeaningsListener; otherwise the cast
     * throws ClassCastException, or the listener is left null for the toggle callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Remove title from dialog
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.fragment_radicals_flashcards_advanced_options, container, false);

        bindViews(v);

        // Get listener from target fragment
        listener = (MainMeaningsListener) getTargetFragment();

        // Main meanings switch
        prefs = AppPreferences.getPreferences(getActivity(), "radicals_module_prefs");
        // The saved state is loaded before the change listener is attached, so this setChecked
        // call neither rewrites the preference nor notifies the target fragment.
        loadSwitchState();

        // One editor is created per view and reused by every toggle; apply() queues the write to
        // disk without blocking the UI thread.
        final SharedPreferences.Editor editor = prefs.edit();
        mainMeaningsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton group, boolean checkedId) {
                if (checkedId) {
                    editor.putBoolean("radicals_flashcards_settings_only_main_meanings", true);
                } else {
                    editor.putBoolean("radicals_flashcards_settings_only_main_meanings", false);
                }
                editor.apply();
                // Inform fragment that switch has been toggled
                listener.onMainMeaningsChanged(checkedId);
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // The screen_is_large resource picks the width ratio: false gives 0.93 and true gives
            // 0.4.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(.4f));
            }
        }
    }
}
