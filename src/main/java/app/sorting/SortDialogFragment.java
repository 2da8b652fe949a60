/*
 * Dialog for choosing the sort column (reading, meaning, JLPT level or group) and the sort
 * direction for the adjectives list. The working column and direction start empty and are filled
 * from AdjectiveSortPrefs by updateIcons. Tapping a row toggles them and refreshes the button
 * icons. Apply stores them in AdjectiveSortPrefs and in shared preferences, notifies the target
 * fragment and closes the dialog. onCreateView binds the views before calling updateIcons and
 * setupClickListeners, because both use the button fields.
 */
package app.sorting;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.adjectives2.AdjectiveSortPrefs;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class SortDialogFragment extends DialogFragment {

    // Sort listener interface
    public interface SortListener {
        /**
         * Called after the new choice has been saved, so the implementer can read it back.
         */
        void onSortApplied();
    }

    // Sort UI
    public MaterialButton applyButton;
    public MaterialButton groupButton;
    public MaterialButton jlptButton;
    public MaterialButton meaningButton;
    public MaterialButton readingButton;
    /**
     * Each list holds a row view and its button, so a tap on either selects the same column.
     */
    public ArrayList groupRows = new ArrayList();
    public ArrayList jlptRows = new ArrayList();
    public ArrayList meaningRows = new ArrayList();
    public ArrayList readingRows = new ArrayList();
/**
 * Taken from the target fragment in onCreateView.
 */
public SortListener listener;
    /**
     * Empty until updateIcons fills it; the values used are "romaji", "meaning", "jlpt" and
     * "groupe".
     */
    public String sortColumn = "";
    /**
     * Holds "ASC" or "DESC" once updateIcons has run.
     */
    public String sortDirection = "";

    /**
     * Appends to the row lists rather than replacing their contents.
     */
    private void bindViews(View root) {
        View readingRow = root.findViewById(R.id.sort_reading_row);
        View meaningRow = root.findViewById(R.id.sort_meaning_row);
        View jlptRow = root.findViewById(R.id.sort_jlpt_row);
        View groupRow = root.findViewById(R.id.sort_group_row);

        readingButton = (MaterialButton) root.findViewById(R.id.sort_reading_button);
        meaningButton = (MaterialButton) root.findViewById(R.id.sort_meaning_button);
        jlptButton = (MaterialButton) root.findViewById(R.id.sort_jlpt_button);
        groupButton = (MaterialButton) root.findViewById(R.id.sort_group_button);
        applyButton = (MaterialButton) root.findViewById(R.id.button_apply);

        readingRows.add(readingRow);
        readingRows.add(readingButton);
        meaningRows.add(meaningRow);
        meaningRows.add(meaningButton);
        jlptRows.add(jlptRow);
        jlptRows.add(jlptButton);
        groupRows.add(groupRow);
        groupRows.add(groupButton);
    }

    private void updateIcons() {

        // Reset all button icons to default
        readingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        meaningButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        jlptButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        groupButton.setIconResource(R.drawable.ic_sort_arrow_up_down);

        //Fallback to default if somehow there is no sort column or direction set to default
        if (sortColumn.length() == 0)
            sortColumn = AdjectiveSortPrefs.sortColumn;
        if (sortDirection.length() == 0)
            sortDirection = AdjectiveSortPrefs.sortDirection;
        // Empty values are first taken from AdjectiveSortPrefs and only then checked; a column
        // that isValidColumn rejects falls back to "romaji", and a rejected direction falls back
        // to "ASC".
        if (!AdjectiveSortPrefs.isValidColumn(sortColumn))
            sortColumn = "romaji";
        if (!AdjectiveSortPrefs.isValidDirection(sortDirection))
            sortDirection = "ASC";

        //Set icon on desired button based on current sort direction
        if (sortColumn.equals("romaji")) {
            if (sortDirection.equals("DESC")) {
                readingButton.setIconResource(R.drawable.ic_sort_za_alphabet);
            } else {
                readingButton.setIconResource(R.drawable.ic_sort_az_alphabet);
            }
        } else if (sortColumn.equals("meaning")) {
            if (sortDirection.equals("DESC")) {
                meaningButton.setIconResource(R.drawable.ic_sort_za_alphabet);
            } else {
                meaningButton.setIconResource(R.drawable.ic_sort_az_alphabet);
            }
        } else if (sortColumn.equals("jlpt")) {
            // For jlpt, DESC shows ic_sort_12_numeric and ASC shows ic_sort_21_numeric, the
            // reverse of the alphabetic pairing used for the other columns.
            if (sortDirection.equals("DESC")) {
                jlptButton.setIconResource(R.drawable.ic_sort_12_numeric);
            } else {
                jlptButton.setIconResource(R.drawable.ic_sort_21_numeric);
            }
        } else if (sortColumn.equals("groupe")) {
            if (sortDirection.equals("DESC")) {
                groupButton.setIconResource(R.drawable.ic_sort_za_alphabet);
            } else {
                groupButton.setIconResource(R.drawable.ic_sort_az_alphabet);
            }
        }
    }


    public final void setupClickListeners() {
        // Saving happens before notifying, so onSortApplied sees the new values; the listener must
        // be non-null at this point.
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SortDialogFragment.this.savePreferences();
                listener.onSortApplied();
                SortDialogFragment.this.dismiss();
            }
        });


        // The row and its button run the same toggle.
        for (View row : (ArrayList<View>) readingRows) {
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SortDialogFragment.this.toggleColumn("romaji");
                }
            });
        }

        for (View row : (ArrayList<View>) meaningRows) {
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SortDialogFragment.this.toggleColumn("meaning");
                }
            });
        }

        for (View row : (ArrayList<View>) jlptRows) {
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SortDialogFragment.this.toggleColumn("jlpt");
                }
            });
        }

        for (View row : (ArrayList<View>) groupRows) {
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SortDialogFragment.this.toggleColumn("groupe");
                }
            });
        }
    }

    /**
     * Tapping the active column flips its direction, and tapping a different column selects it in
     * ascending order. For example, from romaji ASC a tap on reading gives romaji DESC, and a tap
     * on meaning then gives meaning ASC.
     */
    public final void toggleColumn(String column) {
        if (this.sortColumn.equals(column)) {
            if (sortDirection.equals("ASC")) {
                sortDirection = "DESC";
            } else {
                sortDirection = "ASC";
            }
        } else {
            this.sortColumn = column;
            sortDirection = "ASC";
        }

        // Only the icons change here; nothing is stored until Apply.
        updateIcons();
    }

    public final void savePreferences() {
        // The static fields are set as well as the preferences, so code reading AdjectiveSortPrefs
        // in the same process sees the change immediately.
        AdjectiveSortPrefs.sortColumn = this.sortColumn;
        AdjectiveSortPrefs.sortDirection = this.sortDirection;

        SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "adjectives_module_prefs").edit();
        editor.putString("adjectives_learning_sort_column", this.sortColumn);
        editor.putString("adjectives_learning_sort_direction", this.sortDirection);
        // apply commits to disk asynchronously; the in-memory preferences are updated at once.
        editor.apply();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().requestFeature(1);
        }

        View root = inflater.inflate(R.layout.fragment_adjectives_conjugator_sorting, container, false);

        // Throws ClassCastException if the target fragment does not implement SortListener, and
        // yields null if no target is set.
        this.listener = (SortListener)this.getTargetFragment();

        this.bindViews(root);
        // Fills sortColumn and sortDirection before any tap, so the first toggle compares against
        // the saved choice.
        updateIcons();
        this.setupClickListeners();

        return root;
    }

    public void onStart() {
        super.onStart();

        // Skipped when getActivity() returns null. The dialog takes 93% of the width on small screens and
        // 40% on large ones.
        if (this.getActivity() != null) {
            if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }

    }
}
