/*
 * Shows a title-less dialog of switches for flashcard audio, example-sentence display and drawing
 * options, each kept as a boolean in one SharedPreferences file. onCreateView inflates the layout,
 * takes the target fragment as the AdvancedOptionsListener, opens the preferences, sets every
 * switch from its stored value and only then attaches the change handlers. Each handler saves the
 * new value under the key it was loaded from and passes the same value to the matching listener
 * method, so the stored setting and the target fragment stay in step. onStart then sizes the
 * window by screen class.
 */
package app.flashcards.filters;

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

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class AdvancedOptionsDialogFragment extends DialogFragment {

    /**
     * Target fragment, cast in onCreateView; every switch handler calls it, so a target must be
     * set before any toggle, and a target that does not implement AdvancedOptionsListener fails
     * with ClassCastException at the cast.
     */
    private AdvancedOptionsListener listener;
    /**
     * Preference file shared by loadSwitchStates and the change handlers; both sides use the same
     * key strings, so renaming a key in only one place would load one value and save another.
     */
    private SharedPreferences prefs;

    private SwitchMaterial audioPlayQuestionSwitch;
    private SwitchMaterial audioPlayAnswerSwitch;
    private SwitchMaterial spaceOutWordsSwitch;
    private SwitchMaterial furiganaSwitch;
    private SwitchMaterial romajiSwitch;
    private SwitchMaterial jlptColorKanjiSwitch;
    private TextView jlptColorKanjiDescription;
    private RelativeLayout jlptNumberKanjiArea;
    private SwitchMaterial jlptNumberKanjiSwitch;
    private SwitchMaterial kanaOnlySwitch;
    private SwitchMaterial moveToNextSwitch;

    public AdvancedOptionsDialogFragment() {
    }

    /**
     * Callbacks to the target fragment, one for each stored switch; each receives the switch's new
     * checked state right after it has been saved.
     */
    public interface AdvancedOptionsListener{
        void setAudioPlayQuestion(boolean bool);
        void setAudioPlayAnswer(boolean bool);
        void setSpaceOutWords(boolean bool);
        void setFuriganaEnabled(boolean bool);
        void setRomajiEnabled(boolean bool);
        void setKanaOnlyEnabled(boolean bool);
        void setMoveToNextEnabled(boolean bool);
    }

    /**
     * Copies each stored boolean onto its switch, falling back to the second getBoolean argument
     * when a key is absent: with no saved keys, furigana and romaji show checked and the other
     * five unchecked. It runs before the handlers are attached, so these setChecked calls neither
     * write back nor notify the listener.
     */
    private void loadSwitchStates(){
        if (prefs.getBoolean("dorbeno_flashcards_settings_audio_play_question", false)) {
            audioPlayQuestionSwitch.setChecked(true);
        } else {
            audioPlayQuestionSwitch.setChecked(false);
        }
        if (prefs.getBoolean("dorbeno_flashcards_settings_audio_play_answer", false)) {
            audioPlayAnswerSwitch.setChecked(true);
        } else {
            audioPlayAnswerSwitch.setChecked(false);
        }
        if (prefs.getBoolean("dorbeno_flashcards_settings_space_out_words", false)) {
            spaceOutWordsSwitch.setChecked(true);
        } else {
            spaceOutWordsSwitch.setChecked(false);
        }
        if (prefs.getBoolean("dorbeno_flashcards_settings_examples_furigana", true)) {
            furiganaSwitch.setChecked(true);
        } else {
            furiganaSwitch.setChecked(false);
        }
        if (prefs.getBoolean("dorbeno_flashcards_settings_examples_romaji", true)) {
            romajiSwitch.setChecked(true);
        } else {
            romajiSwitch.setChecked(false);
        }
        if (prefs.getBoolean("dorbeno_flashcards_settings_drawing_kana_only", false)) {
            kanaOnlySwitch.setChecked(true);
        } else {
            kanaOnlySwitch.setChecked(false);
        }
        if (prefs.getBoolean("dorbeno_flashcards_settings_drawing_move_to_next", false)) {
            moveToNextSwitch.setChecked(true);
        } else {
            moveToNextSwitch.setChecked(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Returns the default dialog unchanged; its title bar is removed in onCreateView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features can only be requested before the window has content, which is why the
        // title is dropped here, before the layout is returned for the dialog to show.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        // attachToRoot is false because the dialog, not the container, takes the returned view.
        View v = inflater.inflate(R.layout.fragment_dorbeno_flashcards_advanced_options, container, false);

        // findViewById returns null for an id absent from this layout, and the first use of that
        // field below would then fail.
        audioPlayQuestionSwitch = v.findViewById(R.id.options_audio_autoplay_question_switch);
        audioPlayAnswerSwitch = v.findViewById(R.id.options_audio_autoplay_answer_switch);
        spaceOutWordsSwitch = v.findViewById(R.id.options_examples_space_out_words_toggle);
        furiganaSwitch = v.findViewById(R.id.options_examples_display_furigana_toggle);
        romajiSwitch = v.findViewById(R.id.options_examples_display_romaji_toggle);
        jlptColorKanjiSwitch = v.findViewById(R.id.options_display_jlpt_color_kanji_switch);
        jlptColorKanjiDescription = v.findViewById(R.id.options_display_jlpt_color_kanji_description);
        jlptNumberKanjiArea = v.findViewById(R.id.options_display_jlpt_number_kanji_area);
        jlptNumberKanjiSwitch = v.findViewById(R.id.options_display_jlpt_number_kanji_switch);
        kanaOnlySwitch = v.findViewById(R.id.options_drawing_only_kana_switch);
        moveToNextSwitch = v.findViewById(R.id.options_drawing_jump_to_next_character_switch);

        /* Get listener */
        listener = (AdvancedOptionsListener) getTargetFragment();

        /* Get preferences */
        prefs = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs");

        /* Hide JLPT kanji display */
        jlptColorKanjiSwitch.setVisibility(View.GONE);
        // Hidden together with the colour switch, so neither JLPT kanji option appears in this
        // dialog.
        jlptColorKanjiDescription.setVisibility(View.GONE);
        jlptNumberKanjiArea.setVisibility(View.GONE);

        /* Load switches state */
        loadSwitchStates();

        /* Set listeners */
        audioPlayQuestionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Runs on every later change, whether from a tap or a setChecked call. Turning the
            // switch off, for example, stores false under the same key loadSwitchStates reads and
            // then calls setAudioPlayQuestion(false).
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                //store new setting status
                SharedPreferences.Editor prefEditor = prefs.edit();
                // Either branch writes the key, so whatever was stored before is replaced by
                // exactly the new status.
                if (status) {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_audio_play_question", true);
                } else {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_audio_play_question", false);
                }
                // apply() updates the in-memory values at once and writes to disk in the
                // background, so the handler does not block on storage.
                prefEditor.apply();

                //notify listener
                listener.setAudioPlayQuestion(status);
            }
        });
        // The remaining six handlers follow the same store-then-notify order, each with its own
        // key and its own listener method.
        audioPlayAnswerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                //store new setting status
                SharedPreferences.Editor prefEditor = prefs.edit();
                if (status) {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_audio_play_answer", true);
                } else {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_audio_play_answer", false);
                }
                prefEditor.apply();

                //notify listener
                listener.setAudioPlayAnswer(status);
            }
        });
        spaceOutWordsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                //store new setting status
                SharedPreferences.Editor prefEditor = prefs.edit();
                if (status) {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_space_out_words", true);
                } else {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_space_out_words", false);
                }
                prefEditor.apply();

                //notify listener
                listener.setSpaceOutWords(status);
            }
        });
        // Uses the same key as the furigana read in loadSwitchStates; there the default is true,
        // so a key never written still shows this switch on.
        furiganaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                //store new setting status
                SharedPreferences.Editor prefEditor = prefs.edit();
                if (status) {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_examples_furigana", true);
                } else {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_examples_furigana", false);
                }
                prefEditor.apply();

                //notify listener
                listener.setFuriganaEnabled(status);
            }
        });
        romajiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                //store new setting status
                SharedPreferences.Editor prefEditor = prefs.edit();
                if (status) {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_examples_romaji", true);
                } else {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_examples_romaji", false);
                }
                prefEditor.apply();

                //notify listener
                listener.setRomajiEnabled(status);
            }
        });
        // Kana-only and move-to-next belong to the drawing group; like the others, they take
        // effect in the target only through the listener call after saving.
        kanaOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                //store new setting status
                SharedPreferences.Editor prefEditor = prefs.edit();
                if (status) {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_drawing_kana_only", true);
                } else {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_drawing_kana_only", false);
                }
                prefEditor.apply();

                //notify listener
                listener.setKanaOnlyEnabled(status);
            }
        });
        moveToNextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                //store new setting status
                SharedPreferences.Editor prefEditor = prefs.edit();
                if (status) {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_drawing_move_to_next", true);
                } else {
                    prefEditor.putBoolean("dorbeno_flashcards_settings_drawing_move_to_next", false);
                }
                prefEditor.apply();

                //notify listener
                listener.setMoveToNextEnabled(status);
            }
        });

        return v;
    }

    /**
     * Sizing comes after super.onStart(), which shows the dialog and so gives it a window. The
     * screen_is_large resource picks the width ratio: 0.93 when false, 0.4 when true. With no
     * activity, the dialog keeps its default size.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null) {
            boolean isTablet = getActivity().getResources().getBoolean(R.bool.screen_is_large);
            if (!isTablet) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }

}
