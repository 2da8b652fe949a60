/*
 * Shows the grammar filter flags held in the static FilterSettings fields as check boxes in a
 * dialog, and writes them back. There are five JLPT levels and four progress levels. onCreateView
 * inflates the layout, binds the views, then copies the flags into the boxes. The Apply button
 * copies the boxes back, tells the target fragment through ApplyListener and closes the dialog.
 * Clicking either group title flips that whole group and writes the flags at once, so those
 * changes reach FilterSettings even if the dialog is closed without Apply, though the target
 * fragment is then not told.
 */
package app.grammar.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.filters.FilterSettings;

/**
 * Dialog fragment for grammar filters; the fragment set as its target must implement
 * ApplyListener, because onCreateView casts getTargetFragment() to that type.
 */
public class GrammarFiltersDialog extends DialogFragment {
    // Listener interface
    public interface ApplyListener {
        /**
         * Called only after the check boxes have been written into FilterSettings, so the
         * implementer reads the new filter values when it refreshes.
         */
        void onApply();
    }

    // Parent listener
    public @Nullable
    ApplyListener listener;

    // UIs
    public ConstraintLayout sortingArea, subMenuFilters;
    /**
     * Every view field stays null until bindViews runs inside onCreateView; restoreFilters and all
     * click handlers depend on that order.
     */
    public ScrollView filtersArea;
    public TextView jlptLevelsTitle, jlpt5Label, jlpt4Label, jlpt3Label, jlpt2Label, jlpt1Label;
    public TextView progressTitle, progressLevel1Label, progressLevel2Label, progressLevel3Label, progressLevel4Label;
    public CheckBox jlpt5Check, jlpt4Check, jlpt3Check, jlpt2Check, jlpt1Check;
    public CheckBox progressLevel1Check, progressLevel2Check, progressLevel3Check, progressLevel4Check;
    public MaterialButton applyButton;

    /**
     * Method to bind the layout fields to inner variables.
     *
     * @param view The main layout view.
     */
    private void bindViews(View view) {
        // Each lookup must match an id in fragment_grammar_filters, or the field stays null and
        // the later setChecked or setOnClickListener call on it fails.
        sortingArea = view.findViewById(R.id.sorting_area);
        filtersArea = view.findViewById(R.id.filters_area);
        subMenuFilters = view.findViewById(R.id.sub_menu_filters);
        jlptLevelsTitle = view.findViewById(R.id.jlpt_levels_title);
        jlpt5Label = view.findViewById(R.id.filters_jlpt5);
        jlpt5Check = view.findViewById(R.id.filters_jlpt5_chk);
        jlpt4Label = view.findViewById(R.id.filters_jlpt4);
        jlpt4Check = view.findViewById(R.id.filters_jlpt4_chk);
        jlpt3Label = view.findViewById(R.id.filters_jlpt3);
        jlpt3Check = view.findViewById(R.id.filters_jlpt3_chk);
        jlpt2Label = view.findViewById(R.id.filters_jlpt2);
        jlpt2Check = view.findViewById(R.id.filters_jlpt2_chk);
        jlpt1Label = view.findViewById(R.id.filters_jlpt1);
        jlpt1Check = view.findViewById(R.id.filters_jlpt1_chk);
        progressTitle = view.findViewById(R.id.progress_title);
        progressLevel1Label = view.findViewById(R.id.filters_progress_level1);
        progressLevel1Check = view.findViewById(R.id.filters_progress_level1_chk);
        progressLevel2Label = view.findViewById(R.id.filters_progress_level2);
        progressLevel2Check = view.findViewById(R.id.filters_progress_level2_chk);
        progressLevel3Label = view.findViewById(R.id.filters_progress_level3);
        progressLevel3Check = view.findViewById(R.id.filters_progress_level3_chk);
        progressLevel4Label = view.findViewById(R.id.filters_progress_level4);
        progressLevel4Check = view.findViewById(R.id.filters_progress_level4_chk);
        applyButton = view.findViewById(R.id.button_apply);
    }

    /**
     * Shows the current grammar filter settings in the check boxes.
     */
    private void restoreFilters() {
        // Pairs each box with the FilterSettings flag of the same level; saveFilters uses the same
        // pairs in reverse, so the two methods must change together.
        jlpt5Check.setChecked(FilterSettings.jlpt5);
        jlpt4Check.setChecked(FilterSettings.jlpt4);
        jlpt3Check.setChecked(FilterSettings.jlpt3);
        jlpt2Check.setChecked(FilterSettings.jlpt2);
        jlpt1Check.setChecked(FilterSettings.jlpt1);
        progressLevel1Check.setChecked(FilterSettings.progressLevel1);
        progressLevel2Check.setChecked(FilterSettings.progressLevel2);
        progressLevel3Check.setChecked(FilterSettings.progressLevel3);
        progressLevel4Check.setChecked(FilterSettings.progressLevel4);
    }

    /**
     * Sets grammar filter settings from the check boxes.
     */
    private void saveFilters() {
        // Writes every flag, not only the changed ones, so the settings mirror the whole dialog
        // after each save.
        FilterSettings.jlpt5 = jlpt5Check.isChecked();
        FilterSettings.jlpt4 = jlpt4Check.isChecked();
        FilterSettings.jlpt3 = jlpt3Check.isChecked();
        FilterSettings.jlpt2 = jlpt2Check.isChecked();
        FilterSettings.jlpt1 = jlpt1Check.isChecked();
        FilterSettings.progressLevel1 = progressLevel1Check.isChecked();
        FilterSettings.progressLevel2 = progressLevel2Check.isChecked();
        FilterSettings.progressLevel3 = progressLevel3Check.isChecked();
        FilterSettings.progressLevel4 = progressLevel4Check.isChecked();
    }

    /**
     * Keeps the default fragment creation; nothing is restored from savedInstance here.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    /**
     * Uses the plain Dialog that DialogFragment builds by default; its content comes from
     * onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Hides the frame and the title.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The title feature is requested here, before the dialog receives its content view,
            // because Android does not allow requestFeature once content is set.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Default layout of the fragment
        View view = inflater.inflate(R.layout.fragment_grammar_filters, container, false);

        // Access the parent listener
        listener = (ApplyListener) getTargetFragment();

        // Assign the layout items
        bindViews(view);

        // Shows the current filters in the GUI
        restoreFilters();

        // Order matters: flags are saved before onApply so the listener sees the new values, and
        // dismiss comes last.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update filters
                saveFilters();

                // Updates parent
                listener.onApply();
                dismiss();
            }
        });

        // Toggle multiple JLPT filters
        jlptLevelsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All-or-nothing toggle: a click clears the boxes only when all five JLPT boxes
                // are checked. Any other mix, for example only 5 and 4 checked, makes the click
                // check all five, and a second click then clears them.
                if (jlpt1Check.isChecked() && jlpt2Check.isChecked() && jlpt3Check.isChecked() && jlpt4Check.isChecked() && jlpt5Check.isChecked()) {
                    // Uncheck all boxes
                    jlpt1Check.setChecked(false);
                    jlpt2Check.setChecked(false);
                    jlpt3Check.setChecked(false);
                    jlpt4Check.setChecked(false);
                    jlpt5Check.setChecked(false);
                } else {
                    // Check all boxes
                    jlpt1Check.setChecked(true);
                    jlpt2Check.setChecked(true);
                    jlpt3Check.setChecked(true);
                    jlpt4Check.setChecked(true);
                    jlpt5Check.setChecked(true);
                }

                // Apply the filters
                saveFilters();
            }
        });

        // Toggle multiple tracking filters
        progressTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for the four progress boxes: if all are checked, the click clears
                // them; any other mix makes it check all four.
                if (progressLevel1Check.isChecked() && progressLevel2Check.isChecked() && progressLevel3Check.isChecked() && progressLevel4Check.isChecked()) {
                    // Uncheck all boxes
                    progressLevel1Check.setChecked(false);
                    progressLevel2Check.setChecked(false);
                    progressLevel3Check.setChecked(false);
                    progressLevel4Check.setChecked(false);
                } else {
                    // Check all boxes
                    progressLevel1Check.setChecked(true);
                    progressLevel2Check.setChecked(true);
                    progressLevel3Check.setChecked(true);
                    progressLevel4Check.setChecked(true);
                }

                // Apply the filters
                saveFilters();
            }
        });

        // The returned view becomes the dialog's content.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Width ratio 0.93 on normal screens and 0.30 where screen_is_large is true. Sizing is
        // skipped when getActivity() returns null.
        if (getActivity() != null) {
            // screen_is_large is a boolean resource, so the chosen ratio follows the device
            // configuration the resource values are defined for.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f));
            }
        }
    }
}
