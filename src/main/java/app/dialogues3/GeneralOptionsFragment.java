/*
 * Shows the dialogues module's reading options: furigana, romaji and spaces switches, text size
 * and audio speed sliders, and a reset button, all backed by the "dialogues_module_prefs"
 * preferences. onCreateView inflates the layout and configures the widgets in bindViews. It then
 * takes the target fragment as the GeneralOptionsListener, copies stored values into the widgets
 * with loadSettings, and only after that attaches the change handlers. Each handler writes its
 * preference first and then reports the new value to the listener, so the target can read either
 * source. The dialog window is sized in onStart, once the dialog is showing.
 */
package app.dialogues3;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.display.UiUtils;
import app.prefs.AppPreferences;

/**
 * Fields are public and are filled in onCreateView, so prefs, the views and listener are null
 * before that method has run.
 */
public class GeneralOptionsFragment extends DialogFragment {
    // listener interface
    public interface GeneralOptionsListener {
        /**
         * Implemented by the target fragment; each change callback fires after its preference is
         * stored, and onResetRequested fires just before the dialog dismisses itself.
         */
        void onFuriganaChanged(boolean enabled);
        void onRomajiChanged(boolean enabled);
        void onSpacesChanged(boolean enabled);
        /**
         * newSize is the slider index from 0 to 8, not a percentage; index 2 stands for 100% and
         * index 8 for 300%.
         */
        void onTextSizeChanged(int newSize);
        /**
         * newSpeed is also an index from 0 to 8, labelled as 0.2 times (index + 1), so index 4
         * reads x1.0 and index 8 reads x1.8.
         */
        void onAudioSpeedChanged(int newSpeed);
        void onResetRequested();
    }

    // cache preferences
    public SharedPreferences prefs;

    // cache views
    public RelativeLayout furiganaArea;
    public TextView furiganaTitle;
    public TextView furiganaDescription;
    public SwitchMaterial furiganaSwitch;

    public RelativeLayout romajiArea;
    public TextView romajiTitle;
    public SwitchMaterial romajiSwitch;

    public RelativeLayout spacesArea;
    public TextView spacesTitle;
    public SwitchMaterial spacesSwitch;

    public TextView textSizeTitle;
    public Slider textSizeSlider;
    public TextView textSizeValue;

    public TextView audioSpeedTitle;
    public Slider audioSpeedSlider;
    public TextView audioSpeedValue;

    public MaterialButton resetButton;

    // listener
    public GeneralOptionsListener listener;

    // bind to views
    private void bindViews(View view) {
        // Each id must resolve in fragment_dialogues_general_options, because the fields are used
        // directly afterwards by loadSettings and the handlers.
        furiganaArea = view.findViewById(R.id.options_display_furigana_area);
        furiganaTitle = view.findViewById(R.id.options_display_furigana_title);
        furiganaDescription = view.findViewById(R.id.options_display_furigana_description);
        furiganaSwitch = view.findViewById(R.id.options_display_furigana_switch);

        romajiArea = view.findViewById(R.id.options_display_romaji_area);
        romajiTitle = view.findViewById(R.id.options_display_romaji_title);
        romajiSwitch = view.findViewById(R.id.options_display_romaji_switch);

        spacesArea = view.findViewById(R.id.options_display_spaces_area);
        spacesTitle = view.findViewById(R.id.options_display_spaces_title);
        spacesSwitch = view.findViewById(R.id.options_display_spaces_switch);

        textSizeTitle = view.findViewById(R.id.options_textsize_title);
        textSizeSlider = view.findViewById(R.id.options_textsize_slider);
        textSizeValue = view.findViewById(R.id.options_textsize_action_value);

        audioSpeedTitle = view.findViewById(R.id.options_audio_speed_title);
        audioSpeedSlider = view.findViewById(R.id.options_audio_speed_slider);
        audioSpeedValue = view.findViewById(R.id.options_audio_speed_action_value);

        resetButton = view.findViewById(R.id.options_reset_stats);

        // assign sliders values
        textSizeSlider.setValueFrom(0);
        // A range of 0 to 8 with step 1 gives nine positions, matching the nine labels in
        // loadSettings and in the change handlers; the range must be set before loadSettings calls
        // setValue, as Slider rejects values outside its range or off its step.
        textSizeSlider.setValueTo(8);
        textSizeSlider.setStepSize(1);
        audioSpeedSlider.setValueFrom(0);
        audioSpeedSlider.setValueTo(8);
        audioSpeedSlider.setStepSize(1);

        // hide audio speed when not usable
        if (!UiUtils.isAtLeastKitkat()) {
            // When UiUtils.isAtLeastKitkat() is false, the whole audio speed row (title, slider
            // and value) is hidden with GONE so it takes no space, and the slider is disabled as
            // well.
            audioSpeedSlider.setEnabled(false);
            audioSpeedSlider.setVisibility(View.GONE);
            audioSpeedValue.setVisibility(View.GONE);
            audioSpeedTitle.setVisibility(View.GONE);
        }
    }

    // OnClick actions
    private void onResetClicked(View view) {
        // notify the listener
        if (listener != null) {
            // The reset request is only sent when a listener is present; the dismiss below runs
            // either way.
            listener.onResetRequested();
        }

        // close this dialog
        dismiss();
    }


    /**
     * Defaults apply when a key is absent: switches on, text size index 2, audio speed index 4.
     * This runs before any handler is attached, so these setChecked and setValue calls neither
     * write back to preferences nor notify the listener.
     */
    private void loadSettings() {
        // get current preferences
        boolean displayFurigana = prefs.getBoolean("dialogues_display_furigana", true);
        boolean displayRomaji = prefs.getBoolean("dialogues_display_romaji", true);
        boolean displaySpaces = prefs.getBoolean("dialogues_display_spaces", true);
        int textSize = prefs.getInt("dialogues_text_font_size", 2);
        int audioSpeed = prefs.getInt("dialogues_audio_speed", 4);

        // set settings
        if (displayFurigana) {
            furiganaSwitch.setChecked(true);
        } else {
            furiganaSwitch.setChecked(false);
        }
        if (displayRomaji) {
            romajiSwitch.setChecked(true);
        } else {
            romajiSwitch.setChecked(false);
        }
        if (displaySpaces) {
            spacesSwitch.setChecked(true);
        } else {
            spacesSwitch.setChecked(false);
        }

        // set text size button
        String textSizeString = "100%";
        // Maps the stored index to its label and clamps bad values: a stored 5 gives slider 5 and
        // "175%", while a stored 12 reaches default, becomes 2 and keeps the preset "100%", so the
        // slider only receives values within 0..8.
        switch (textSize) {
            case 0: textSizeString = "70%"; break;
            case 1: textSizeString = "85%"; break;
            case 2: textSizeString = "100%"; break;
            case 3: textSizeString = "125%"; break;
            case 4: textSizeString = "150%"; break;
            case 5: textSizeString = "175%"; break;
            case 6: textSizeString = "200%"; break;
            case 7: textSizeString = "250%"; break;
            case 8: textSizeString = "300%"; break;
            default: textSize = 2; break;
        }
        textSizeSlider.setValue(textSize);
        textSizeValue.setText(textSizeString);

        // set audio speed button
        String audioSpeedString = "x1.0";
        // Same clamping for audio speed: index 3 shows "x0.8", and anything outside 0..8 is reset
        // to 4 with the preset "x1.0" label.
        switch (audioSpeed) {
            case 0: audioSpeedString = "x0.2"; break;
            case 1: audioSpeedString = "x0.4"; break;
            case 2: audioSpeedString = "x0.6"; break;
            case 3: audioSpeedString = "x0.8"; break;
            case 4: audioSpeedString = "x1.0"; break;
            case 5: audioSpeedString = "x1.2"; break;
            case 6: audioSpeedString = "x1.4"; break;
            case 7: audioSpeedString = "x1.6"; break;
            case 8: audioSpeedString = "x1.8"; break;
            default: audioSpeed = 4; break;
        }
        audioSpeedSlider.setValue(audioSpeed);
        audioSpeedValue.setText(audioSpeedString);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Only delegates to DialogFragment; nothing is restored from savedInstanceState here.
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // remove title bar
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Window features have to be requested before the dialog window receives content, and
            // at this point the fragment's view has not yet been placed in the dialog.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // the content
        final View view = inflater.inflate(R.layout.fragment_dialogues_general_options, container, false);

        // assign layout widgets
        bindViews(view);

        // get listener
        listener = (GeneralOptionsListener) this.getTargetFragment();

        // get preferences
        prefs = AppPreferences.getPreferences(getActivity(),"dialogues_module_prefs");

        // display current preferences
        loadSettings();

        // define dynamic behaviors
        // onCheckedChange
        furiganaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // set new settings
                SharedPreferences.Editor editor = prefs.edit();
                // The stored flag mirrors isChecked, and apply() writes it asynchronously before
                // the listener is told; the handler calls the listener directly, so a target
                // fragment implementing GeneralOptionsListener must have been set.
                if (isChecked) {
                    editor.putBoolean("dialogues_display_furigana", true);
                } else {
                    editor.putBoolean("dialogues_display_furigana", false);
                }
                editor.apply();

                // inform fragment
                listener.onFuriganaChanged(isChecked);
            }
        });
        romajiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // set new settings
                SharedPreferences.Editor editor = prefs.edit();
                // Same write-then-notify pattern as the furigana switch, for the
                // dialogues_display_romaji key.
                if (isChecked) {
                    editor.putBoolean("dialogues_display_romaji", true);
                } else {
                    editor.putBoolean("dialogues_display_romaji", false);
                }
                editor.apply();

                // inform fragment
                listener.onRomajiChanged(isChecked);
            }
        });
        spacesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // set new settings
                SharedPreferences.Editor editor = prefs.edit();
                // Same pattern again, for the dialogues_display_spaces key.
                if (isChecked) {
                    editor.putBoolean("dialogues_display_spaces", true);
                } else {
                    editor.putBoolean("dialogues_display_spaces", false);
                }
                editor.apply();

                // inform fragment
                listener.onSpacesChanged(isChecked);
            }
        });
        textSizeSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                // force square value
                int square = Math.round(value);
                // Slider reports a float; Math.round turns e.g. 3.0f into 3, which selects "125%".
                // A rounded value outside 0..8 falls to default, which stores index 4 with the
                // preset "150%", so label, saved value and callback agree.
                String textValue = "150%";
                switch (square) {
                    case 0: textValue = "70%"; break;
                    case 1: textValue = "85%"; break;
                    case 2: textValue = "100%"; break;
                    case 3: textValue = "125%"; break;
                    case 4: textValue = "150%"; break;
                    case 5: textValue = "175%"; break;
                    case 6: textValue = "200%"; break;
                    case 7: textValue = "250%"; break;
                    case 8: textValue = "300%"; break;
                    default: // put default (middle) square if fail
                        square = 4;
                }

                // display value
                textSizeValue.setText(textValue);

                // save settings
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("dialogues_text_font_size", square);
                // commit() writes synchronously, unlike the apply() used by the switches, so the
                // new index is stored before onTextSizeChanged runs; fromUser is not checked, so a
                // setValue call made after attachment also saves and notifies.
                editor.commit();

                // inform fragment
                listener.onTextSizeChanged(square);
            }
        });
        audioSpeedSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                // force square value
                int square = Math.round(value);
                // Audio speed follows the same scheme: 6.0f rounds to 6, shows "x1.4", is
                // committed under dialogues_audio_speed and is passed as 6 to onAudioSpeedChanged.
                String textValue = "x1.0";
                switch (square) {
                    case 0: textValue = "x0.2"; break;
                    case 1: textValue = "x0.4"; break;
                    case 2: textValue = "x0.6"; break;
                    case 3: textValue = "x0.8"; break;
                    case 4: textValue = "x1.0"; break;    // default
                    case 5: textValue = "x1.2"; break;
                    case 6: textValue = "x1.4"; break;
                    case 7: textValue = "x1.6"; break;
                    case 8: textValue = "x1.8"; break;
                    default: // put default (middle) square if fail
                        square = 4;
                }

                // display value
                audioSpeedValue.setText(textValue);

                // save settings
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("dialogues_audio_speed", square);
                editor.commit();

                // inform fragment
                listener.onAudioSpeedChanged(square);
            }
        });

        // Routed through onResetClicked, which notifies before dismissing.
        resetButton.setOnClickListener((view1) -> {
            onResetClicked(view1);
        });

        return view;
    }

    @Override
    public void onStart() {
        // DialogFragment.onStart shows the dialog, so its window can only be styled after
        // super.onStart returns.
        super.onStart();
        // adjust dialog
        if (getActivity() != null) { // safety
            // The R.bool.screen_is_large resource picks the width ratio: 0.93 normally, 0.4 when
            // the flag is true.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                // narrower dialog on large screens
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }
}
