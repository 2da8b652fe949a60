/*
 * Shows the options dialog for the verb quiz. Four switches choose which word fields are displayed
 * (kanji, kana, romaji and meaning), and three radio buttons choose the verb list. onCreateView
 * binds the views, loads the stored settings into the widgets and only then attaches the
 * listeners. Each accepted change is written to the "verbs_module_prefs" preferences and forwarded
 * at once to the target fragment through OptionsListener. The tricky and random lists need
 * premium: for other users their labels are greyed, and tapping them falls back to the common list
 * and shows an information dialog.
 */
package io;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import androidx.core.content.ContextCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

/**
 * Fragment used to set options for the Ichidan/Godan verbs quizzes.
 */
public class VerbsQuizOptionsFragment extends DialogFragment {

    /**
     * Each switch mirrors one boolean display key; its listener saves every change and passes it
     * to the parent.
     */
    public SwitchMaterial kanjiSwitch;
    public SwitchMaterial kanaSwitch;
    public SwitchMaterial romajiSwitch;
    public SwitchMaterial meaningSwitch;
    /**
     * Each click handler sets the checked state of all three radio buttons itself, so exactly one
     * stays checked after any click. List values are 0 for common, 1 for tricky and 2 for random.
     */
    public MaterialRadioButton commonVerbsRadio;
    public MaterialRadioButton trickyVerbsRadio;
    public MaterialRadioButton randomVerbsRadio;
    /**
     * These labels are greyed for users who are not premium; the matching radio buttons stay
     * clickable and are refused in their handlers.
     */
    public TextView trickyVerbsLabel;
    public TextView randomVerbsLabel;

    public SharedPreferences preferences;
    /**
     * Taken from the target fragment; every accepted option change is forwarded to it.
     */
    public OptionsListener listener;

    /**
     * Listen to changes in quiz options.
     */
    public interface OptionsListener {
        /**
         * Set parent's option setting to display kanji when showing words while playing quiz.
         *
         * @param displayKanji True if should be displayed, false otherwise.
         */
        void setDisplayKanji(boolean displayKanji);

        /**
         * Set parent's option setting to display kana when showing words while playing quiz.
         *
         * @param displayKana True if should be displayed, false otherwise.
         */
        void setDisplayKana(boolean displayKana);

        /**
         * Set parent's option setting to display romaji when showing words while playing quiz.
         *
         * @param displayRomaji True if should be displayed, false otherwise.
         */
        void setDisplayRomaji(boolean displayRomaji);

        /**
         * Set parent's option setting to display meaning when showing words while playing quiz.
         *
         * @param displayMeaning True if should be displayed, false otherwise.
         */
        void setDisplayMeaning(boolean displayMeaning);

        /**
         * Set parent's option setting for the verb list used while playing quiz.
         *
         * @param selectedList 0 for common verbs, 1 for tricky verbs, 2 for random verbs.
         */
        void setSelectedList(int selectedList);
    }

    public VerbsQuizOptionsFragment() {
        // Required empty public constructor.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title feature has to be dropped before the window receives its content, which is why
        // it comes first.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_verbs_quizfindgroup_main_options, container, false);

        kanjiSwitch = view.findViewById(R.id.options_display_kanji_switch);
        kanaSwitch = view.findViewById(R.id.options_display_kana_switch);
        romajiSwitch = view.findViewById(R.id.options_display_romaji_switch);
        meaningSwitch = view.findViewById(R.id.options_display_meaning_switch);
        commonVerbsRadio = view.findViewById(R.id.options_list_common_verbs_radio);
        trickyVerbsRadio = view.findViewById(R.id.options_list_tricky_verbs_radio);
        randomVerbsRadio = view.findViewById(R.id.options_list_random_verbs_radio);
        trickyVerbsLabel = view.findViewById(R.id.options_list_tricky_verbs_label);
        randomVerbsLabel = view.findViewById(R.id.options_list_random_verbs_label);

        // Only the label color changes here. The premium check that actually blocks a selection
        // runs again on every click.
        if (!JaSenseiApplication.isPremium(requireContext())) {
            trickyVerbsLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.ja_medium_dark_grey));
            randomVerbsLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.ja_medium_dark_grey));
        }

        // A target fragment that does not implement OptionsListener makes this cast throw
        // ClassCastException. With no target set, listener is null and the first change fails.
        listener = (OptionsListener) getTargetFragment();

        preferences = AppPreferences.getPreferences(requireContext(), "verbs_module_prefs");

        // Must run before the listeners are attached. setChecked on a switch fires its
        // OnCheckedChangeListener, so syncing afterwards would rewrite every preference and notify
        // the parent with the stored values during setup.
        syncOptionsFromPrefs();

        kanjiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() stores the value in memory at once and writes it to disk in the
                // background. The parent is notified in the same call, so quiz state and
                // preferences stay in step.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("verbs_quiz_ichidangodan_settings_displayed_kanji", isChecked);
                editor.apply();
                listener.setDisplayKanji(isChecked);
            }
        });
        kanaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("verbs_quiz_ichidangodan_settings_displayed_kana", isChecked);
                editor.apply();
                listener.setDisplayKana(isChecked);
            }
        });
        romajiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("verbs_quiz_ichidangodan_settings_displayed_romaji", isChecked);
                editor.apply();
                listener.setDisplayRomaji(isChecked);
            }
        });
        meaningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("verbs_quiz_ichidangodan_settings_displayed_meaning", isChecked);
                editor.apply();
                listener.setDisplayMeaning(isChecked);
            }
        });
        commonVerbsRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                // The common list needs no premium, so it is always stored as 0 and forwarded.
                commonVerbsRadio.setChecked(true);
                trickyVerbsRadio.setChecked(false);
                randomVerbsRadio.setChecked(false);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("verbs_quiz_ichidangodan_settings_selected_list", 0);
                editor.apply();
                listener.setSelectedList(0);
            }
        });
        trickyVerbsRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                // Premium users get list 1 stored and forwarded. Other users see the common button
                // checked again, and nothing is written and the listener is not called.
                if (JaSenseiApplication.isPremium(requireContext())) {
                    commonVerbsRadio.setChecked(false);
                    trickyVerbsRadio.setChecked(true);
                    randomVerbsRadio.setChecked(false);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("verbs_quiz_ichidangodan_settings_selected_list", 1);
                    editor.apply();
                    listener.setSelectedList(1);
                } else {
                    commonVerbsRadio.setChecked(true);
                    trickyVerbsRadio.setChecked(false);
                    randomVerbsRadio.setChecked(false);
                    showPremiumDialog();
                }
            }
        });
        randomVerbsRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                // Same rule as the tricky list, using value 2: stored and forwarded for premium
                // users; otherwise only the buttons are reset and the dialog is shown.
                if (JaSenseiApplication.isPremium(requireContext())) {
                    commonVerbsRadio.setChecked(false);
                    trickyVerbsRadio.setChecked(false);
                    randomVerbsRadio.setChecked(true);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("verbs_quiz_ichidangodan_settings_selected_list", 2);
                    editor.apply();
                    listener.setSelectedList(2);
                } else {
                    commonVerbsRadio.setChecked(true);
                    trickyVerbsRadio.setChecked(false);
                    randomVerbsRadio.setChecked(false);
                    showPremiumDialog();
                }
            }
        });

        return view;
    }

    /**
     * Information dialog telling the user the chosen list needs premium; its single neutral button
     * only dismisses it.
     */
    private void showPremiumDialog() {

        // Prepare dialog
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext());
        dialogBuilder.setTitle(R.string.information);
        dialogBuilder.setMessage(R.string.feature_for_premium);
        dialogBuilder.setNeutralButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing
            }
        });

        // Show dialog
        dialogBuilder.show();
    }

    private void syncOptionsFromPrefs() {
        // Missing keys default to true, so a first run shows kanji, kana, romaji and meaning all
        // enabled.
        if (preferences.getBoolean("verbs_quiz_ichidangodan_settings_displayed_kanji", true)) {
            kanjiSwitch.setChecked(true);
        } else {
            kanjiSwitch.setChecked(false);
        }
        if (preferences.getBoolean("verbs_quiz_ichidangodan_settings_displayed_kana", true)) {
            kanaSwitch.setChecked(true);
        } else {
            kanaSwitch.setChecked(false);
        }
        if (preferences.getBoolean("verbs_quiz_ichidangodan_settings_displayed_romaji", true)) {
            romajiSwitch.setChecked(true);
        } else {
            romajiSwitch.setChecked(false);
        }
        if (preferences.getBoolean("verbs_quiz_ichidangodan_settings_displayed_meaning", true)) {
            meaningSwitch.setChecked(true);
        } else {
            meaningSwitch.setChecked(false);
        }

        // A missing key gives 0, the common list. The stored value is shown without a premium
        // check, so a saved 1 or 2 is displayed as checked for any user.
        int selected = preferences.getInt("verbs_quiz_ichidangodan_settings_selected_list", 0);

        switch (selected) {
            case 0:
                commonVerbsRadio.setChecked(true);
                trickyVerbsRadio.setChecked(false);
                randomVerbsRadio.setChecked(false);
                break;
            case 1:
                commonVerbsRadio.setChecked(false);
                trickyVerbsRadio.setChecked(true);
                randomVerbsRadio.setChecked(false);
                break;
            case 2:
                commonVerbsRadio.setChecked(false);
                trickyVerbsRadio.setChecked(false);
                randomVerbsRadio.setChecked(true);
                break;
            // Any value other than 0, 1 or 2 falls back to the common list; for example, a stored
            // 5 checks only the common button.
            default:
                commonVerbsRadio.setChecked(true);
                trickyVerbsRadio.setChecked(false);
                randomVerbsRadio.setChecked(false);
        }
    }


    @Override
    public void onStart() {

        super.onStart();

        if (requireContext() != null) {
            // Screens not flagged as large use 93% of the screen width and large screens use 40%,
            // so this dialog is never full screen.
            if (!requireContext().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }
}
