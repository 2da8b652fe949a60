/*
 * Dialog that lets the user pick one of two question-selection modes, kept as 1 or 2 in the static
 * CounterQuizPrefs.questionSelection. When the view is created and on every resume,
 * refreshSelection reloads the preferences and checks the matching button. A click first writes
 * the new value with setQuestionSelection, then notifySelectionChanged persists it through
 * saveSelection. onStart applies a window style built from a width ratio of 0.93, or 0.5 when the
 * screen_is_large resource is true.
 */
package app.quizdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.dorrevio.android.jasensei.R;

import app.counters4.CounterQuizPrefs;

import app.display.DialogWindowUtils;

public class QuizAdvancedOptionsDialog extends DialogFragment
{
    //////////////////////////////////////////////////
    ////////////////// Attributes ////////////////////
    //////////////////////////////////////////////////

    //////////////// Objects /////////////////
    public MaterialRadioButton balancedButton;
    /**
     * Both buttons stay null until bindViews runs from onCreateView; refreshSelection and the
     * click listeners dereference them, so neither may run earlier.
     */
    public MaterialRadioButton completeButton;

    //////////////////////////////////////////////////
    ///////////////// Public Methods /////////////////
    //////////////////////////////////////////////////

    public static void notifySelectionChanged(@NonNull final QuizAdvancedOptionsDialog p_fragment)
    {
        // Both click listeners call this after updating the value, so the save writes the newly
        // chosen mode rather than the old one.
        p_fragment.saveSelection();
    }

    /////////////////////////////////////////////////
    ///////////////// Implementation ///////////////
    ////////////////////////////////////////////////

    private void bindViews(@NonNull final View p_view)
    {
        balancedButton = p_view.findViewById(R.id.options_question_selection_balanced);
        completeButton = p_view.findViewById(R.id.options_question_selection_complete);
    }

    private void refreshSelection()
    {
        // Guards the requireActivity() call below, which throws when the fragment is not attached.
        if (getContext() == null)
        {
            return;
        }

        CounterQuizPrefs.load(requireActivity());
        // 1: balanced selection, 2: complete selection
        balancedButton.setChecked(
                CounterQuizPrefs.questionSelection
                        == 1);
        // A stored value other than 1 or 2 leaves both buttons unchecked.
        completeButton.setChecked(
                CounterQuizPrefs.questionSelection
                        == 2);
    }

    private void saveSelection()
    {
        // When the fragment is detached nothing is saved, even though setQuestionSelection has
        // already run.
        if (getContext() == null)
        {
            return;
        }

        CounterQuizPrefs.save(getContext());
    }

    //////////////////////////////////////////////////
    ///////////////// Fragment Methods ///////////////
    //////////////////////////////////////////////////

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    /**
     * This function is called by the framework each time the fragment view is created. It
     * initializes the fragment architecture.
     *
     * @param inflater LayoutInflater object to use to inflate the views in this fragment
     * @param container  reference to the parent container in which the fragment UI should be attached
     * @param savedInstanceState reference to a Bundle object in case of reconstruction of a previous fragment
     * @return reference to the root view of this fragment
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View root;

        if (getDialog() != null && getDialog().getWindow() != null)
        {
            // requestFeature must be called before content is attached to the window, so it runs
            // here, before the inflated view is handed back to the DialogFragment.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Inflate view
        root = inflater.inflate(R.layout.fragment_counters_quiz_find_counter_advanced_options, container, false);
        bindViews(root);
        // Called right after binding so the buttons already show the stored mode when the dialog
        // first appears.
        refreshSelection();

        // Add behavior
        balancedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The value 1 must match the balanced check in refreshSelection, and 2 the
                // complete check, or the shown selection drifts from the saved one.
                CounterQuizPrefs.setQuestionSelection(1);
                QuizAdvancedOptionsDialog.notifySelectionChanged(QuizAdvancedOptionsDialog.this);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CounterQuizPrefs.setQuestionSelection(2);
                QuizAdvancedOptionsDialog.notifySelectionChanged(QuizAdvancedOptionsDialog.this);
            }
        });

        return root;
    }

    @Override
    public void onResume()
    {
        // Reloads so a choice changed elsewhere while this dialog was paused is shown again on
        // return.
        refreshSelection();
        super.onResume();
    }

    @Override
    public void onStart()
    {
        // Styling happens after super.onStart(), which shows the dialog, so its window exists when
        // applyDialogStyle runs.
        super.onStart();
        if (getContext() != null)
        {
            if (!getContext().getResources().getBoolean(R.bool.screen_is_large))
            {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            }
            else
            {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }
}
