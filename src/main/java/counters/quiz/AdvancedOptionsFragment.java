/*
 * Dialog for picking one of the two question-selection modes held in CounterPrefs. When the view
 * is created and again on each resume, the radio buttons are reloaded from stored prefs. A click
 * stores the new mode in CounterPrefs and saves it right away. onStart sets the window width by
 * screen size, and onCreateView removes the title bar before inflating the layout.
 */
package counters.quiz;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.dorrevio.android.jasensei.R;

import app.counters3.CounterPrefs;
import app.display.DialogWindowUtils;

public class AdvancedOptionsFragment extends DialogFragment {
    /**
     * Set in bindViews during onCreateView and null before then, so refreshSelection must not run
     * earlier.
     */
    public MaterialRadioButton balancedRadio;
    public MaterialRadioButton completeRadio;


    @Override
    public void onStart() {
        super.onStart();
        // Make sure dialog is not shown in full screen
        if (this.getActivity() != null) {
            // Nothing is styled while getActivity() returns null. R.bool.screen_is_large picks the dialog
            // width: 93% of the screen normally, 50% on large screens.
            if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(
                        this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                // Narrower dialog on large screens
                DialogWindowUtils.applyDialogStyle(
                        this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // Window features must be requested before the window's content is set, so this runs
            // before the view is inflated and returned.
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View rootView = inflater.inflate(
                R.layout.fragment_counters_quiz_count_with_counter_advanced_options, container, false);

        bindViews(rootView);
        // setChecked does not fire an OnClickListener, so loading the stored choice here or in
        // onResume never writes prefs back.
        refreshSelection();

        balancedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 = balanced question selection
                CounterPrefs.setQuestionSelection(1);
                notifySelectionChanged();
            }
        });
        completeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2 = complete question selection
                CounterPrefs.setQuestionSelection(2);
                notifySelectionChanged();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads from storage each time, so the buttons match whatever value is stored when the
        // dialog comes back.
        refreshSelection();
        super.onResume();
    }

    private void bindViews(View rootView) {
        balancedRadio = rootView.findViewById(R.id.options_question_selection_balanced);
        completeRadio = rootView.findViewById(R.id.options_question_selection_complete);
    }

    private void refreshSelection() {
        if (getActivity() == null) {
            return;
        }
        // Both buttons are set explicitly: exactly one is checked when the stored value is 1 or 2,
        // and neither is for any other value.
        CounterPrefs.load(requireActivity());
        balancedRadio.setChecked(CounterPrefs.questionSelection == 1);
        completeRadio.setChecked(CounterPrefs.questionSelection == 2);
    }

    private void notifySelectionChanged() {
        if (getActivity() == null) {
            return;
        }
        // When getActivity() is null, the new choice stays only in CounterPrefs memory and is not written.
        CounterPrefs.save(getActivity());
    }
}
