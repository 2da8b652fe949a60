/*
 * Shows a title-less dialog with two buttons that choose a translation direction between Japanese
 * and the language label supplied by AppPreferences. onCreateView binds the buttons, labels each
 * with its direction, takes the target fragment as an OptionListener and makes each button report
 * its option number and then dismiss. onStart sizes the window by screen class.
 */
package app.flashcards.filters;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class StartMenuDialogFragment extends DialogFragment {

    private TextView descriptionText;
    private MaterialButton japToEngButton;
    private MaterialButton engToJapButton;
    /**
     * Target fragment read as OptionListener; both buttons call it, so a target must be set and
     * must implement the interface.
     */
    private OptionListener sortingFragment;

    public StartMenuDialogFragment() {
    }

    public interface OptionListener{
        void onOptionSelected(int optionId);
    }

    private void bindViews(View v) {
        descriptionText = v.findViewById(R.id.options_audio_autoplay_question_description);
        japToEngButton = v.findViewById(R.id.button_jap_to_eng);
        engToJapButton = v.findViewById(R.id.button_eng_to_jap);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        View v = inflater.inflate(R.layout.fragment_dorbeno_flashcards_handfree_start_menu, container, false);

        bindViews(v);

        //Label buttons with the translation direction
        japToEngButton.setText(getString(R.string.main_language_japanese_button) + "  >  " + AppPreferences.getLanguageButtonLabel(getActivity()));
        // Labels read source, then target: the first button goes from Japanese to the language
        // label, this one from the language label to Japanese.
        engToJapButton.setText(AppPreferences.getLanguageButtonLabel(getActivity()) + "  >  " + getString(R.string.main_language_japanese_button));

        /* Target fragment receives the chosen option */
        sortingFragment = (OptionListener) getTargetFragment();

        // Japanese-first reports 0 and the reverse below reports 1.
        japToEngButton.setOnClickListener(view -> {
            sortingFragment.onOptionSelected(0);
            // dismissAllowingStateLoss still closes the dialog if the host's state has already
            // been saved, where dismiss() would throw.
            dismissAllowingStateLoss();
        });

        engToJapButton.setOnClickListener(view -> {
            sortingFragment.onOptionSelected(1);
            dismissAllowingStateLoss();
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // After super.onStart() has shown the dialog, the width ratio is 0.93 when screen_is_large
        // is false and 0.4 when it is true.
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
