/*
 * Lets the user pick a sort column and direction for the radicals flashcards browse list. It works
 * directly on the static SortUtils.sortColumn and SortUtils.sortDirection, which the rest of the
 * app shares. onCreateView snapshots those two values, binds the views, draws the icons and
 * attaches click handlers. Each row tap changes SortUtils and redraws the icons, and updateIcons
 * copies the result into originalSortKey and originalSortDirection. Apply writes that copy back,
 * notifies the target fragment and dismisses, while a cancel restores the snapshot taken when the
 * dialog opened.
 */
package app.flashcards.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.settings.SortUtils;
import app.display.DialogWindowUtils;

public class SortingDialogFragment extends DialogFragment {

    /**
     * The target fragment implements this, and it is called only from Apply, after the chosen sort
     * has been stored in SortUtils.
     */
    public interface SortingListener {
        void onSortingApplied();
    }

    public SortingListener listener;

    //region - Views
    public ConstraintLayout sortingArea;
    public ConstraintLayout subMenuSorting;
    public TextView jlptLevelsTitle;
    public ImageView strokesIcon;
    public TextView strokesText;
    public MaterialButton strokesButton;
    public ImageView meaningIcon;
    public TextView meaningText;
    public MaterialButton meaningButton;
    public ImageView jlptIcon;
    public TextView jlptText;
    public MaterialButton jlptButton;
    public ImageView jouyouIcon;
    public TextView jouyouText;
    public MaterialButton jouyouButton;
    public ImageView recognitionIcon;
    public TextView recognitionText;
    public MaterialButton recognitionButton;
    public ImageView writingIcon;
    public TextView skillWritingText;
    public MaterialButton skillWritingButton;
    public MaterialButton applyButton;
    //endregion

    //region - Views groups
    public ArrayList strokesViews = new ArrayList();
    public ArrayList meaningViews = new ArrayList();
    public ArrayList jlptViews = new ArrayList();
    public ArrayList jouyouViews = new ArrayList();
    public ArrayList recognitionViews = new ArrayList();
    public ArrayList writingViews = new ArrayList();
    //endregion

    //region - other vars

    // Original sorting parameter
    public String originalSortDirection = "";
    public String originalSortKey = "";

    // Sort state in SortUtils when the dialog opened, put back if the dialog is cancelled
    private String openingSortColumn;
    private String openingSortDirection;

    //endregion

    private void setClickListeners() {
        // Apply sort
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap has already run updateIcons, so the original fields mirror SortUtils
                // and this writes the current choice. It runs before the callback so the target
                // fragment reads the new state. dismiss() does not go through onCancel, so the
                // opening snapshot is not restored.
                restoreSortState();
                listener.onSortingApplied();
                dismiss();
            }
        });

        // Strokes sort
        for (View view : (ArrayList<View>) strokesViews){
            // Tapping the active column flips its direction, and tapping another column selects it
            // in ascending order. Example: with "trad" DESC active, tapping strokes gives
            // "strokes" ASC and the 1-2 icon, and tapping it again gives DESC and the 2-1 icon.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SortUtils.sortColumn.equals("strokes")){
                       // Same sort key, toggle direction
                       if (SortUtils.sortDirection.equals("ASC")){
                          // ASC to DESC
                           SortUtils.sortDirection = "DESC";
                       } else {
                           SortUtils.sortDirection = "ASC";
                       }
                    } else {
                        SortUtils.sortColumn = "strokes";
                        SortUtils.sortDirection = "ASC";
                    }
                    updateIcons();
                }
            });
        }
        // Meaning sort
        for (View view : (ArrayList<View>) meaningViews){
            // The same toggle rule applies to the "trad" column, which updateIcons shows with the
            // A-Z and Z-A icons.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SortUtils.sortColumn.equals("trad")){
                        // Same sort key, toggle direction
                        if (SortUtils.sortDirection.equals("ASC")){
                            // ASC to DESC
                            SortUtils.sortDirection = "DESC";
                        } else {
                            SortUtils.sortDirection = "ASC";
                        }
                    } else {
                        SortUtils.sortColumn = "trad";
                        SortUtils.sortDirection = "ASC";
                    }
                    updateIcons();
                }
            });
        }
        // JLPT sort
        for (View view : (ArrayList<View>) jlptViews){
            // The same toggle rule applies to the "num" column behind the JLPT row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SortUtils.sortColumn.equals("num")){
                        // Same sort key, toggle direction
                        if (SortUtils.sortDirection.equals("ASC")){
                            // ASC to DESC
                            SortUtils.sortDirection = "DESC";
                        } else {
                            SortUtils.sortDirection = "ASC";
                        }
                    } else {
                        SortUtils.sortColumn = "num";
                        SortUtils.sortDirection = "ASC";
                    }
                    updateIcons();
                }
            });
        }
        // Jouyou sort
        for (View view : (ArrayList<View>) jouyouViews){
            // The same toggle rule applies to the "freq_group" column behind the Jouyou row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SortUtils.sortColumn.equals("freq_group")){
                        // Same sort key, toggle direction
                        if (SortUtils.sortDirection.equals("ASC")){
                            // ASC to DESC
                            SortUtils.sortDirection = "DESC";
                        } else {
                            SortUtils.sortDirection = "ASC";
                        }
                    } else {
                        SortUtils.sortColumn = "freq_group";
                        SortUtils.sortDirection = "ASC";
                    }
                    updateIcons();
                }
            });
        }
        // Skill recognition
        for (View view : (ArrayList<View>) recognitionViews){
            // The recognition row stores the key "0", built with String.valueOf(0), and
            // updateIcons matches it with the same expression.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SortUtils.sortColumn.equals(String.valueOf(0))){
                        // Same sort key, toggle direction
                        if (SortUtils.sortDirection.equals("ASC")){
                            // ASC to DESC
                            SortUtils.sortDirection = "DESC";
                        } else {
                            SortUtils.sortDirection = "ASC";
                        }
                    } else {
                        SortUtils.sortColumn = String.valueOf(0);
                        SortUtils.sortDirection = "ASC";
                    }
                    updateIcons();
                }
            });
        }
        // Skill writing
        for (View view : (ArrayList<View>) writingViews){
            // The writing row stores the key "1", built the same way as the recognition key.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SortUtils.sortColumn.equals(String.valueOf(1))){
                        // Same sort key, toggle direction
                        if (SortUtils.sortDirection.equals("ASC")){
                            // ASC to DESC
                            SortUtils.sortDirection = "DESC";
                        } else {
                            SortUtils.sortDirection = "ASC";
                        }
                    } else {
                        SortUtils.sortColumn = String.valueOf(1);
                        SortUtils.sortDirection = "ASC";
                    }
                    updateIcons();
                }
            });
        }
    }

    /**
     * Fills the view groups by appending, and setClickListeners reads those groups, so this must
     * run before it.
     */
    private void bindViews(View v) {
        sortingArea = (ConstraintLayout) v.findViewById(R.id.sorting_area);
        sortingArea = (ConstraintLayout) v.findViewById(R.id.sorting_area);
        subMenuSorting = (ConstraintLayout) v.findViewById(R.id.sub_menu_sorting);
        jlptLevelsTitle = (TextView) v.findViewById(R.id.jlpt_levels_title);
        strokesIcon = (ImageView) v.findViewById(R.id.sort_strokes_icon);
        strokesText = (TextView) v.findViewById(R.id.sort_strokes_text);
        strokesButton = (MaterialButton) v.findViewById(R.id.sort_strokes_button);
        meaningIcon = (ImageView) v.findViewById(R.id.sort_meaning_icon);
        meaningText = (TextView) v.findViewById(R.id.sort_meaning_text);
        meaningButton = (MaterialButton) v.findViewById(R.id.sort_meaning_button);
        jlptIcon = (ImageView) v.findViewById(R.id.sort_jlpt_icon);
        jlptText = (TextView) v.findViewById(R.id.sort_jlpt_text);
        jlptButton = (MaterialButton) v.findViewById(R.id.sort_jlpt_button);
        jouyouIcon = (ImageView) v.findViewById(R.id.sort_jouyou_icon);
        jouyouText = (TextView) v.findViewById(R.id.sort_jouyou_text);
        jouyouButton = (MaterialButton) v.findViewById(R.id.sort_jouyou_button);
        recognitionIcon = (ImageView) v.findViewById(R.id.sort_skill_recognition_icon);
        recognitionText = (TextView) v.findViewById(R.id.sort_skill_recognition_text);
        recognitionButton = (MaterialButton) v.findViewById(R.id.sort_skill_recognition_button);
        writingIcon = (ImageView) v.findViewById(R.id.sort_skill_writing_icon);
        skillWritingText = (TextView) v.findViewById(R.id.sort_skill_writing_text);
        skillWritingButton = (MaterialButton) v.findViewById(R.id.sort_skill_writing_button);
        applyButton = (MaterialButton) v.findViewById(R.id.button_apply);

        // Build views groups
        strokesViews.add(strokesIcon);
        strokesViews.add(strokesText);
        strokesViews.add(strokesButton);
        meaningViews.add(meaningIcon);
        meaningViews.add(meaningText);
        meaningViews.add(meaningButton);
        jlptViews.add(jlptIcon);
        jlptViews.add(jlptText);
        jlptViews.add(jlptButton);
        jouyouViews.add(jouyouIcon);
        jouyouViews.add(jouyouText);
        jouyouViews.add(jouyouButton);
        recognitionViews.add(recognitionIcon);
        recognitionViews.add(recognitionText);
        recognitionViews.add(recognitionButton);
        writingViews.add(writingIcon);
        writingViews.add(skillWritingText);
        writingViews.add(skillWritingButton);
    }

    /**
     * Resets every button to the neutral arrow, applies defaults, records the state and then marks
     * only the active column, so at most one button shows a direction.
     */
    private void updateIcons(){
        // Strokes sort
        strokesButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        // Meaning sorting
        meaningButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        // JLPT sorting
        jlptButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        // Jouyou sorting
        jouyouButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        // Skill recognition
        recognitionButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        // Skill writing
        skillWritingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);

        // These copies, not SortUtils directly, decide which icon is set and what Apply writes
        // back.
        originalSortKey = SortUtils.sortColumn;
        originalSortDirection = SortUtils.sortDirection;

        // Default values
        if (originalSortKey.length() == 0) {
            SortUtils.sortColumn = "strokes";
            originalSortKey = "strokes";
        }
        // Any direction other than ASC or DESC, including an empty one, becomes ASC in both
        // SortUtils and the copy.
        if (originalSortDirection != "ASC" && originalSortDirection != "DESC") {
            SortUtils.sortDirection = "ASC";
            originalSortDirection = "ASC";
        }
        String parameterRecognition = String.valueOf(0);
        String parameterWriting = String.valueOf(1);

        // Update icons
        if (originalSortKey.equals("strokes")){
            if(originalSortDirection == "DESC") {
                strokesButton.setIconResource(R.drawable.ic_sort_21_numeric);
            } else {
                strokesButton.setIconResource(R.drawable.ic_sort_12_numeric);
            }
        } else if (originalSortKey.equals("trad")){
            if(originalSortDirection == "DESC") {
                meaningButton.setIconResource(R.drawable.ic_sort_za_alphabet);
            } else {
                meaningButton.setIconResource(R.drawable.ic_sort_az_alphabet);
            }
        } else if (originalSortKey.equals("num")){
            // For "num" the mapping is the other way round: ASC shows the 2-1 icon and DESC the
            // 1-2 icon.
            if(originalSortDirection == "DESC") {
                jlptButton.setIconResource(R.drawable.ic_sort_12_numeric);
            } else {
                jlptButton.setIconResource(R.drawable.ic_sort_21_numeric);
            }
        } else if (originalSortKey.equals("freq_group")) {
            if (originalSortDirection == "DESC") {
                jouyouButton.setIconResource(R.drawable.ic_sort_21_numeric);
            } else {
                jouyouButton.setIconResource(R.drawable.ic_sort_12_numeric);
            }
        } else if (originalSortKey.equals(parameterRecognition)) {
            if (originalSortDirection == "DESC") {
                recognitionButton.setIconResource(R.drawable.ic_sort_21_numeric);
            } else {
                recognitionButton.setIconResource(R.drawable.ic_sort_12_numeric);
            }
        } else if (originalSortKey.equals(parameterWriting)) {
            if (originalSortDirection == "DESC") {
                skillWritingButton.setIconResource(R.drawable.ic_sort_21_numeric);
            } else {
                skillWritingButton.setIconResource(R.drawable.ic_sort_12_numeric);
            }
        } else {
            // Default
            if(originalSortDirection == "DESC") {
                strokesButton.setIconResource(R.drawable.ic_sort_za_alphabet);
            } else {
                strokesButton.setIconResource(R.drawable.ic_sort_az_alphabet);
            }
        }
    }

    /**
     * Writes the copies made by the last updateIcons call into SortUtils.
     */
    private void restoreSortState() {
        SortUtils.sortDirection = originalSortDirection;
        SortUtils.sortColumn = originalSortKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Runs when the dialog is cancelled, for example by Back or an outside touch, and relies on
     * onCreateView having already taken the snapshot.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Closed without Apply: put back the sort state the dialog opened with.
        SortUtils.sortColumn = openingSortColumn;
        SortUtils.sortDirection = openingSortDirection;
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Remove title from dialog
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.fragment_radicals_flashcards_browse_sorting, container, false);

        // The target fragment must be set and must implement SortingListener, or the cast throws;
        // the listener is used only when Apply is tapped.
        listener = (SortingDialogFragment.SortingListener) getTargetFragment();

        // The snapshot is taken before updateIcons applies defaults, so a cancel puts back the
        // exact opening values, even an empty column.
        openingSortColumn = SortUtils.sortColumn;
        openingSortDirection = SortUtils.sortDirection;

        bindViews(v);

        // Draws the initial icons and also normalizes SortUtils, so the dialog opens showing the
        // sort that Apply would keep.
        updateIcons();

        // Listeners are attached after bindViews has filled the groups; an empty group would leave
        // that row without a handler.
        setClickListeners();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() != null) {
            // The screen_is_large resource picks the width ratio: false gives 0.93 and true gives
            // 0.3.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(.3f));
            }
        }
    }
}
