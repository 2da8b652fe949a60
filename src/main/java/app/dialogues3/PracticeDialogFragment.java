/*
 * Presents a practice dialog with four buttons, each of which sends one mode code to the target
 * fragment through PracticeListener.onModeSelected and then closes the dialog. onCreateView
 * inflates fragment_dialogues_practice, binds the buttons, takes getTargetFragment() as the
 * listener and wires the clicks; onStart sizes the window.
 */
package app.dialogues3;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class PracticeDialogFragment extends DialogFragment {
    // listener interface
    public interface PracticeListener {
        void onModeSelected(int mode); // -1 = reset, otherwise 1, 2 or 12 for the chosen character button
    }

    // cache preferences
    public SharedPreferences prefs;

    // cache views
    public MaterialButton character1Button;
    public MaterialButton character2Button;
    public MaterialButton character12Button;
    public MaterialButton resetButton;

    // listener
    public PracticeListener listener;

    // bind to views
    private void bindViews(View view) {
        // All four ids must exist in fragment_dialogues_practice, since the click handlers use
        // these fields directly.
        character1Button = view.findViewById(R.id.btn_character_1);
        character2Button = view.findViewById(R.id.btn_character_2);
        character12Button = view.findViewById(R.id.btn_character_12);
        resetButton = view.findViewById(R.id.btn_reset);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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
            // As in the options dialog, the title feature is requested before the inflated view
            // reaches the dialog window.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // the content
        final View view = inflater.inflate(R.layout.fragment_dialogues_practice, container, false);

        // assign layout widgets
        bindViews(view);

        // get listener
        listener = (PracticeListener) this.getTargetFragment();

        // get preferences
        prefs = AppPreferences.getPreferences(getActivity(),"dialogues_module_prefs");

        // define dynamic behaviors
        // onClick
        character1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send choice
                listener.onModeSelected(1);

                // close
                dismissAllowingStateLoss();
            }
        });
        character2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send choice
                listener.onModeSelected(2);

                // close
                dismissAllowingStateLoss();
            }
        });
        character12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send choice
                listener.onModeSelected(12);

                // close
                dismissAllowingStateLoss();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send choice
                listener.onModeSelected(-1);

                // close
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        // The dialog is showing once super.onStart returns; the width ratio here is fixed at 0.93,
        // with no large-screen variant.
        super.onStart();
        // adjust dialog
        DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
    }
}
