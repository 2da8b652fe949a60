/*
 * Shows the radicals search help as a plain dialog whose content comes entirely from the inflated
 * layout, with no data loaded. onCreateView hides the dialog title, inflates the layout and keeps
 * the activity's layout inflater in a field. onStart sizes the dialog window from the
 * screen_is_large resource, using the same ratios as the other radicals dialogs.
 */
package app.kanji.skills;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;

public class RadicalsSearchHelpFragment extends DialogFragment {
    /**
     * Assigned in onCreateView from the activity, not from the inflater that method receives.
     */
    public LayoutInflater inflater;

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
        // The title feature is requested in onCreateView, which runs before the dialog's content
        // is set.
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // hide the dialog title bar
            this.getDialog().getWindow().requestFeature(1);
        }

        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        View view = inflater.inflate(R.layout.fragment_radicals_learning_search_help, container, false);
        this.inflater = this.getActivity().getLayoutInflater();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.getActivity() != null) {
            // Narrow screens get 93% of the width and large screens 40%. Nothing is styled while
            // getActivity() returns null.
            if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4F));
            }
        }

    }
}
