/*
 * Shows reading display options in a dialog: switches for furigana, spaces and a washi background,
 * and two nine-step sliders for text size and audio speed. onCreateView binds the views and takes
 * the target fragment as a ReadingOptionsListener. It then loads the "reading_module_prefs" values
 * into the controls and only afterwards attaches the change listeners, so filling in the saved
 * state neither writes it back nor notifies the target. Each later change is stored under its
 * preference key and passed to the listener. onStart sizes the dialog window by screen size.
 */
package reading2;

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

import androidx.fragment.app.DialogFragment;

import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.display.UiUtils;
import app.prefs.AppPreferences;

public class ReadingOptionsFragment extends DialogFragment {

    /**
     * Target fragment taken in onCreateView. It must be set and implement ReadingOptionsListener
     * before the view is created, since every change handler calls it.
     */
    public ReadingOptionsListener listener;
    public SwitchMaterial furiganaSwitch;
    public TextView furiganaTitle;
    public SwitchMaterial spacesSwitch;
    public Slider textSizeSlider;
    public TextView textSizeTitle;
    public TextView textSizeValue;
    public Slider audioSpeedSlider;
    public TextView audioSpeedTitle;
    public TextView audioSpeedValue;
    public SharedPreferences prefs;
    public RelativeLayout furiganaArea;
    public RelativeLayout spacesArea;
    public RelativeLayout washiArea;
    public SwitchMaterial washiSwitch;
    public TextView spacesTitle;
    public TextView furiganaDescription;
    public TextView washiTitle;
    public TextView washiDescription;

    /**
     * The int arguments are slider steps 0 to 8, not percentages or rates; the boolean ones mirror
     * the switch states.
     */
    public interface ReadingOptionsListener {
        void setSpaces(boolean active);
        void setWashiBackground(boolean active);
        void setTextSize(int val);
        void setAudioSpeed(int val);
        void setFurigana(boolean active);
    }

    private void bindViews(View view) {
        furiganaArea = view.findViewById(R.id.options_display_furigana_area);
        furiganaTitle = view.findViewById(R.id.options_display_furigana_title);
        furiganaDescription = view.findViewById(R.id.options_display_furigana_description);
        furiganaSwitch = view.findViewById(R.id.options_display_furigana_switch);

        spacesArea = view.findViewById(R.id.options_display_spaces_area);
        spacesTitle = view.findViewById(R.id.options_display_spaces_title);
        spacesSwitch = view.findViewById(R.id.options_display_spaces_switch);

        textSizeTitle = view.findViewById(R.id.options_textsize_title);
        textSizeSlider = view.findViewById(R.id.options_textsize_slider);
        textSizeValue = view.findViewById(R.id.options_textsize_action_value);

        audioSpeedTitle = view.findViewById(R.id.options_audio_speed_title);
        audioSpeedSlider = view.findViewById(R.id.options_audio_speed_slider);
        audioSpeedValue = view.findViewById(R.id.options_audio_speed_action_value);

        washiArea = view.findViewById(R.id.options_reading_background_area);
        washiTitle = view.findViewById(R.id.options_reading_background_title);
        washiDescription = view.findViewById(R.id.options_reading_background_description);
        washiSwitch = view.findViewById(R.id.options_reading_background_switch);

        // Ranges are set here, before loadPreferences calls setValue, so a stored step from 0 to 8
        // lands on a valid slider position.
        textSizeSlider.setValueFrom(0);
        textSizeSlider.setValueTo(8);
        textSizeSlider.setStepSize(1);

        audioSpeedSlider.setValueFrom(0);
        audioSpeedSlider.setValueTo(8);
        audioSpeedSlider.setStepSize(1);
        // Below KitKat the audio speed controls are disabled and hidden, though loadPreferences
        // still sets this slider and onCreateView still attaches its listener.
        if(!UiUtils.isAtLeastKitkat()) {
            audioSpeedSlider.setEnabled(false);
            audioSpeedSlider.setVisibility(View.GONE);
            audioSpeedValue.setVisibility(View.GONE);
            audioSpeedTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Defaults when a key is absent: furigana off, spaces on, washi on, text size step 4 and audio
     * speed step 4.
     */
    private void loadPreferences() {
        // for furigana
        if (prefs.getBoolean("reading_display_furigana", false)) {
            furiganaSwitch.setChecked(true);
        } else {
            furiganaSwitch.setChecked(false);
        }

        // for spaces
        boolean keepSpaces = prefs.getBoolean("reading_display_spaces", true);
        if (keepSpaces) {
            spacesSwitch.setChecked(true);
        } else {
            spacesSwitch.setChecked(false);
        }

        // for washi paper background
        boolean doTileWashi = prefs.getBoolean("reading_display_washi_background", true);
        if (doTileWashi) {
            washiSwitch.setChecked(true);
        } else {
            washiSwitch.setChecked(false);
        }

        // for text size
        int textSize = prefs.getInt("reading_text_font_size", 4);

        // Maps step to label: 0 is 70%, 2 is 100%, 4 is 150% and 8 is 300%. Labels rise by 15
        // points up to 100%, by 25 up to 200%, then by 50. A stored value outside 0 to 8, such as
        // 12, takes the default branch, so the slider shows step 4 and the label keeps its initial
        // 150%.
        String textSizeValue = "150%";
        switch(textSize){
            case 0:
                textSizeValue = "70%";
                break;
            case 1:
                textSizeValue = "85%";
                break;
            case 2:
                textSizeValue = "100%";
                break;
            case 3:
                textSizeValue = "125%";
                break;
            case 4:
                textSizeValue = "150%";
                break;
            case 5:
                textSizeValue = "175%";
                break;
            case 6:
                textSizeValue = "200%";
                break;
            case 7:
                textSizeValue = "250%";
                break;
            case 8:
                textSizeValue = "300%";
                break;
            default:
                textSize = 4;
                break;
        }
        // Set before the listener is attached, so this neither writes the preference nor calls the
        // target.
        textSizeSlider.setValue(textSize);
        this.textSizeValue.setText(textSizeValue);

        // for audio speed
        int defaultAudio = 4;
        int audioSpeed = prefs.getInt("reading_audio_speed", defaultAudio);
        // The label is x(0.2 × (step + 1)); for example step 6 gives x1.4, and the default step 4
        // gives x1.0.
        String audioSpeedValue = "x1.0";
        switch(audioSpeed){
            case 0:
                audioSpeedValue = "x0.2";
                break;
            case 1:
                audioSpeedValue = "x0.4";
                break;
            case 2:
                audioSpeedValue = "x0.6";
                break;
            case 3:
                audioSpeedValue = "x0.8";
                break;
            case 4:
                audioSpeedValue = "x1.0";
                break;
            case 5:
                audioSpeedValue = "x1.2";
                break;
            case 6:
                audioSpeedValue = "x1.4";
                break;
            case 7:
                audioSpeedValue = "x1.6";
                break;
            case 8:
                audioSpeedValue = "x1.8";
                break;
            default:
                audioSpeed = defaultAudio;
                break;
        }
        audioSpeedSlider.setValue(audioSpeed);
        this.audioSpeedValue.setText(audioSpeedValue);
    }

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

        // Title removal has to be requested before the dialog's content view is set, which happens
        // after onCreateView returns.
        if ((getDialog() != null) && (getDialog().getWindow() != null)) {
            // No title
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.fragment_reading_general_options, container, false);
        // bindViews must run before loadPreferences, which writes into the views it looks up.
        bindViews(view);

        // get the target fragment instance
        listener = (ReadingOptionsListener) getTargetFragment();

        prefs = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
        // Migration runs before loadPreferences so the furigana switch shows the migrated value.
        AppPreferences.migrateFuriganaDefault(prefs);
        loadPreferences();

        // listeners for switches
        furiganaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("reading_display_furigana", true);
                } else {
                    editor.putBoolean("reading_display_furigana", false);
                }
                // apply queues the write without blocking, so the target below is notified before
                // the write is sure to be on disk.
                editor.apply();

                listener.setFurigana(isChecked);
            }
        });

        spacesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("reading_display_spaces", true);
                } else {
                    editor.putBoolean("reading_display_spaces", false);
                }
                editor.apply();

                listener.setSpaces(isChecked);
            }
        });

        washiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                // Same pattern as the switches above, with isChecked stored directly.
                editor.putBoolean("reading_display_washi_background", isChecked);
                editor.apply();

                listener.setWashiBackground(isChecked);
            }
        });

        // listeners for sliders
        textSizeSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                // Rounds the float value to a whole step. With the 0 to 8 range and step size 1
                // set in bindViews, the default branch only matters if that range is widened, and
                // then it stores step 4.
                int val = Math.round(value);
                String textSizeValue = "150%";
                switch(val){
                    case 0:
                        textSizeValue = "70%";
                        break;
                    case 1:
                        textSizeValue = "85%";
                        break;
                    case 2:
                        textSizeValue = "100%";
                        break;
                    case 3:
                        textSizeValue = "125%";
                        break;
                    case 4:
                        textSizeValue = "150%";
                        break;
                    case 5:
                        textSizeValue = "175%";
                        break;
                    case 6:
                        textSizeValue = "200%";
                        break;
                    case 7:
                        textSizeValue = "250%";
                        break;
                    case 8:
                        textSizeValue = "300%";
                        break;
                    default:
                        val = 4;
                        break;
                }
                // The static accessor reaches the TextView field because the local String named
                // textSizeValue hides it inside this method.
                getTextSizeValueView(ReadingOptionsFragment.this).setText(textSizeValue);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("reading_text_font_size", val);
                // commit writes synchronously, unlike the switches' apply, so the step is stored
                // before setTextSize runs. fromUser is ignored, so any value change, including
                // each step of a drag, writes and notifies.
                editor.commit();

                listener.setTextSize(val);
            }
        });
        // Mirrors the text size handler: update the label, commit "reading_audio_speed"
        // synchronously, then call setAudioSpeed.
        audioSpeedSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                int val = Math.round(value);
                String audioSpeedValue = "x1.0";
                switch(val){
                    case 0:
                        audioSpeedValue = "x0.2";
                        break;
                    case 1:
                        audioSpeedValue = "x0.4";
                        break;
                    case 2:
                        audioSpeedValue = "x0.6";
                        break;
                    case 3:
                        audioSpeedValue = "x0.8";
                        break;
                    case 4:
                        audioSpeedValue = "x1.0";
                        break;
                    case 5:
                        audioSpeedValue = "x1.2";
                        break;
                    case 6:
                        audioSpeedValue = "x1.4";
                        break;
                    case 7:
                        audioSpeedValue = "x1.6";
                        break;
                    case 8:
                        audioSpeedValue = "x1.8";
                        break;
                    default:
                        val = 4;
                        break;
                }
                // As in the text size handler, the local audioSpeedValue String hides the TextView
                // field of the same name.
                getAudioSpeedValueView(ReadingOptionsFragment.this).setText(audioSpeedValue);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("reading_audio_speed", val);
                editor.commit();

                listener.setAudioSpeed(val);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        // Sizing follows super.onStart, which shows the dialog, so its window exists to be styled.
        super.onStart();

        if (getActivity() != null) {

            // The width is 93% of the screen on screens that are not large and 40% on large ones.
            // Nothing is applied when getActivity() returns null.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.40f));
            }
        }
    }

    /**
     * Used by the slider handlers, where local String variables hide the fields of the same names.
     */
    public static TextView getTextSizeValueView(ReadingOptionsFragment f) {
        return f.textSizeValue;
    }

    public static TextView getAudioSpeedValueView(ReadingOptionsFragment f) {
        return f.audioSpeedValue;
    }

    public static ReadingOptionsListener getListener(ReadingOptionsFragment f) {
        return f.listener;
    }

    public static SharedPreferences getPrefs(ReadingOptionsFragment f) {
        return f.prefs;
    }
}
