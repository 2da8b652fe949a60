package app.flashcards.filters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;

import java.util.ArrayList;

import static vocabulary2.VocabularyIdLoader.meaningColumn;
import static vocabulary2.VocabularyIdLoader.sortDirection;

/**
 * Dialog for choosing the sort column and direction of the flashcard list. The choice lives in the
 * static meaningColumn and sortDirection of SortSettings, so any code reading SortSettings sees
 * it. The target fragment is told through SortListener when Apply is tapped.
 */
public class SortingDialogFragment extends DialogFragment {
    private SortListener listener;

    // Sort state in SortSettings when the dialog opened, put back if the dialog is cancelled
    private String openingSortKey;
    private String openingSortDirection;

    /* Content */
    private MaterialButton applyButton;

    /* SubMenu Sort */
    private ConstraintLayout sortingArea;
    private ConstraintLayout subMenuSorting;
    private TextView jlptLevelsTitle;
    private ImageView sortReadingIcon;
    private TextView sortReadingText;
    private MaterialButton sortReadingButton;
    private ImageView sortMeaningIcon;
    private TextView sortMeaningText;
    private MaterialButton sortMeaningButton;
    private ImageView sortJlptIcon;
    private TextView sortJlptText;
    private MaterialButton sortJlptButton;
    private ImageView sortSkillRecognitionIcon;
    private TextView sortSkillRecognitionText;
    private MaterialButton sortSkillRecognitionButton;
    private ImageView sortSkillWritingIcon;
    private TextView sortSkillWritingText;
    private MaterialButton sortSkillWritingButton;

    /* Lists */
    private ArrayList<View> readingViews = new ArrayList<>();
    /**
     * Each of these lists, like readingViews above, holds the icon, label and button of one row,
     * so a tap anywhere on that row has the same effect. They are filled in bindViews.
     */
    private ArrayList<View> meaningViews = new ArrayList<>();
    private ArrayList<View> jlptViews = new ArrayList<>();
    private ArrayList<View> extraViews = new ArrayList<>();
    private ArrayList<View> recognitionViews = new ArrayList<>();
    private ArrayList<View> writingViews = new ArrayList<>();

    /* Sorting */
    private String savedSortOrder = "";
    /**
     * These hold copies of the shared key and direction, taken in updateSortIcons. writeSavedSort
     * puts them back before the listener runs. Both stay empty until updateSortIcons first runs.
     */
    private String savedSortKey = "";

    /* Listener */
    public interface SortListener{
        /**
         * This is called after the saved pair has been written back to SortSettings, so
         * implementers can read meaningColumn and sortDirection directly.
         */
        public void onSortChanged();
    }

    /* Constructor */
    public SortingDialogFragment() {
    }

    /**
     * bindViews must have run first. Before it, the row lists are empty and applyButton is null.
     * Every tap changes SortSettings at once; Apply only writes the saved copy back, notifies the
     * listener and dismisses.
     */
    private void setClickListeners() {
        applyButton.setOnClickListener(view -> {
            /* Store the current sort */
            writeSavedSort();
            // listener is taken from getTargetFragment in onCreateView, so a target fragment must
            // be set before the dialog is shown.
            listener.onSortChanged();
            dismiss();
        });

        /* Apply sort on reading, and set global sort variables */
        for (View v : readingViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //If romaji is already current column, simply change sorting
                    if (meaningColumn.equals("romaji")) {
                        if (sortDirection.equals("ASC")) {
                            sortDirection = "DESC";
                        } else {
                            sortDirection = "ASC";
                        }
                    }
                    //Else we item is not already current column, so default to ascending order
                    else {
                        meaningColumn = "romaji";
                        sortDirection = "ASC";
                    }
                    updateSortIcons();
                }
            });
        }

        /* Apply sort on meaning, and set global sort variables */
        for (View v : meaningViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //If meaning is already current column, simply change sorting
                    if (meaningColumn.equals("meaning_trad")) {
                        if (sortDirection.equals("ASC")) {
                            sortDirection = "DESC";
                        } else {
                            sortDirection = "ASC";
                        }
                    }
                    //Else meaning is not already current column, so default to ascending order
                    else {
                        meaningColumn = "meaning_trad";
                        sortDirection = "ASC";
                    }
                    updateSortIcons();
                }
            });
        }

        /* Apply sort on comprehension level, and set global sort variables */
        for (View v : recognitionViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //If we are already sorting on that item, simply change sorting to reverse order
                    if (meaningColumn.equals(String.valueOf(1))) {
                        if (sortDirection.equals("ASC")) {
                            sortDirection = "DESC";
                        } else {
                            sortDirection = "ASC";
                        }
                    }
                    //Else we item is not already current column, so default to ascending order
                    else {
                        meaningColumn = String.valueOf(1);
                        sortDirection = "ASC";
                    }
                    updateSortIcons();
                }
            });
        }

        /* Apply sort on writing level, and set global sort variables */
        for (View v : writingViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //If we are already sorting on that item, simply change sorting to reverse order
                    if (meaningColumn.equals(String.valueOf(0))) {
                        if (sortDirection.equals("ASC")) {
                            sortDirection = "DESC";
                        } else {
                            sortDirection = "ASC";
                        }
                    }
                    //Else we item is not already current column, so default to ascending order
                    else {
                        meaningColumn = String.valueOf(0);
                        sortDirection = "ASC";
                    }
                    updateSortIcons();
                }
            });
        }
    }

    /**
     * This must run before updateSortIcons and setClickListeners, which read the views and row
     * lists set here.
     */
    private void bindViews(View v) {
        sortingArea = v.findViewById(R.id.sorting_area);
        sortingArea = v.findViewById(R.id.sorting_area);
        subMenuSorting = v.findViewById(R.id.sub_menu_sorting);
        jlptLevelsTitle = v.findViewById(R.id.jlpt_levels_title);
        sortReadingIcon = v.findViewById(R.id.sort_reading_icon);
        sortReadingText = v.findViewById(R.id.sort_reading_text);
        sortReadingButton = v.findViewById(R.id.sort_reading_button);
        sortMeaningIcon = v.findViewById(R.id.sort_meaning_icon);
        sortMeaningText = v.findViewById(R.id.sort_meaning_text);
        sortMeaningButton = v.findViewById(R.id.sort_meaning_button);
        sortJlptIcon = v.findViewById(R.id.sort_jlpt_icon);
        sortJlptText = v.findViewById(R.id.sort_jlpt_text);
        sortJlptButton = v.findViewById(R.id.sort_jlpt_button);
        sortSkillRecognitionIcon = v.findViewById(R.id.sort_skill_recognition_icon);
        sortSkillRecognitionText = v.findViewById(R.id.sort_skill_recognition_text);
        sortSkillRecognitionButton = v.findViewById(R.id.sort_skill_recognition_button);
        sortSkillWritingIcon = v.findViewById(R.id.sort_skill_writing_icon);
        sortSkillWritingText = v.findViewById(R.id.sort_skill_writing_text);
        sortSkillWritingButton = v.findViewById(R.id.sort_skill_writing_button);

        applyButton = v.findViewById(R.id.button_apply);

        //Hide JLPT levels
        sortJlptIcon.setVisibility(View.GONE);
        sortJlptText.setVisibility(View.GONE);
        sortJlptButton.setVisibility(View.GONE);

        // The two skill rows are relabelled here: recognition shows the comprehension text and
        // writing shows the expression text.
        sortSkillRecognitionText.setText(R.string.comprehension);
        sortSkillWritingText.setText(R.string.expression);

        readingViews.add(sortReadingIcon);
        readingViews.add(sortReadingText);
        readingViews.add(sortReadingButton);

        meaningViews.add(sortMeaningIcon);
        meaningViews.add(sortMeaningText);
        meaningViews.add(sortMeaningButton);

        recognitionViews.add(sortSkillRecognitionIcon);
        recognitionViews.add(sortSkillRecognitionText);
        recognitionViews.add(sortSkillRecognitionButton);

        writingViews.add(sortSkillWritingIcon);
        writingViews.add(sortSkillWritingText);
        writingViews.add(sortSkillWritingButton);
    }

    /**
     * Every button is first reset to the neutral icon. Then the shared settings are copied into
     * the saved pair, and only the active column is marked with an A-Z/Z-A or 1-2/2-1 icon. This
     * runs after each tap so the icons follow the shared settings.
     */
    private void updateSortIcons() {
        sortReadingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        sortMeaningButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        sortJlptButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        sortSkillRecognitionButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        sortSkillWritingButton.setIconResource(R.drawable.ic_sort_arrow_up_down);
        savedSortKey = meaningColumn;
        savedSortOrder = sortDirection;
        // An empty key means no column was chosen yet. It falls back to "meaning_trad" and writes
        // that back to the shared setting too. meaningColumn must not be null, since length() is
        // called on it.
        if (savedSortKey.length() == 0) {
            meaningColumn = "meaning_trad";
            savedSortKey = meaningColumn;
        }
        if (savedSortOrder != "ASC" && savedSortOrder != "DESC") {
            sortDirection = "ASC";
            savedSortOrder = "ASC";
        }

        /* Update sort column button corresponding to column we are sorting on */
        String comprehensionLevel = String.valueOf(1);
        String writingLevel = String.valueOf(0);

        if (savedSortKey.equals("meaning_trad")) { //meaning
            //if currently sorting on the item in this button, and order is descending
            if (savedSortOrder == "DESC") {
                sortMeaningButton.setIconResource(R.drawable.ic_sort_za_alphabet);
            }
            //else currently sorting on the item in this button, ascending is default
            else {
                sortMeaningButton.setIconResource(R.drawable.ic_sort_az_alphabet);
            }
        } else if (savedSortKey.equals("romaji")) { //reading
            //if currently sorting on the item in this button, and order is descending
            if (savedSortOrder == "DESC") {
                sortReadingButton.setIconResource(R.drawable.ic_sort_za_alphabet);
            }
            //else currently sorting on the item in this button, ascending is default
            else {
                sortReadingButton.setIconResource(R.drawable.ic_sort_az_alphabet);
            }
        } else if (savedSortKey.equals(comprehensionLevel)) { //Comprehension
            //if currently sorting on the item in this button, and order is descending
            if (savedSortOrder == "DESC") {
                sortSkillRecognitionButton.setIconResource(R.drawable.ic_sort_21_numeric);
            }
            //else currently sorting on the item in this button, ascending is default
            else {
                sortSkillRecognitionButton.setIconResource(R.drawable.ic_sort_12_numeric);
            }
        } else if (savedSortKey.equals(writingLevel)) { //Writing (level)
            //if currently sorting on the item in this button, and order is descending
            if (savedSortOrder == "DESC") {
                sortSkillWritingButton.setIconResource(R.drawable.ic_sort_21_numeric);
            }
            //else currently sorting on the item in this button, ascending is default
            else {
                sortSkillWritingButton.setIconResource(R.drawable.ic_sort_12_numeric);
            }
        } else { //anything else
            //if currently sorting on the item in this button, and order is descending
            if (savedSortOrder == "DESC") {
                // For a key that matches no row, the reading button carries the direction icon, so
                // one button always shows the order.
                sortReadingButton.setIconResource(R.drawable.ic_sort_za_alphabet);
            }
            //else currently sorting on the item in this button, ascending is default
            else {
                sortReadingButton.setIconResource(R.drawable.ic_sort_az_alphabet);
            }
        }
    }

    /**
     * updateSortIcons copied this pair from SortSettings after the last tap, including the
     * empty-key fallback. Writing it back therefore keeps exactly what the icons last showed.
     */
    private void writeSavedSort() {
        sortDirection = savedSortOrder;
        meaningColumn = savedSortKey;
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
    public void onCancel(DialogInterface dialog) {
        // Closed without Apply: put back the sort state the dialog opened with.
        meaningColumn = openingSortKey;
        sortDirection = openingSortDirection;
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // requestFeature has to be called before the dialog's content is set, which
                // happens after onCreateView returns. Here it removes the title bar.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        View v = inflater.inflate(R.layout.fragment_dorbeno_flashcards_browse_sorting, container, false);

        // The cast throws ClassCastException if the target fragment does not implement
        // SortListener.
        listener = (SortListener) getTargetFragment();

        openingSortKey = meaningColumn;
        openingSortDirection = sortDirection;

        // The order matters. The views and row lists must exist before updateSortIcons sets icons
        // and before setClickListeners attaches handlers to the lists.
        bindViews(v);
        updateSortIcons();
        setClickListeners();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sizing is done after super.onStart(), which shows the dialog, so its window exists by
        // then. Without a non-null getActivity() result the dialog keeps its default size.
        if (getActivity() != null) {
            boolean isTablet = getActivity().getResources().getBoolean(R.bool.screen_is_large);
            if (!isTablet) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f));
            }
        }
    }

}
