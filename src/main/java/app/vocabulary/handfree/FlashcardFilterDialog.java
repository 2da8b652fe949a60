/*
 * Lets the user choose which flashcard ids to keep by ticking boxes in a grid of two skills
 * (recognition and writing) by five review-level rows, then hands the choice back to the target
 * fragment. The ids arrive through the fragment arguments. bucketIdsAndCountText sorts them per
 * skill into five lists using the levels held in FilterSettings, and updateSelectionCount unions
 * the lists whose boxes are ticked into selectedIds and shows its size. Clicks on the skill icons,
 * row labels and boxes change ticks and then recount. Apply writes the ticks and the selected ids
 * into FilterSettings's static fields before calling onFiltersApplied and closing. A two-step
 * hint, tracked by two flags in shared preferences, stays on screen until a short click and a long
 * click on an icon or row label have each happened.
 */
package app.vocabulary.handfree;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import filters.FilterSettings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * All state lives in public fields. The ten bucket lists and selectedIds are rebuilt from dataIds
 * and the checkbox states on each recount, so they are only valid after
 * applyPreferencesToCheckBoxes has run in onCreateView.
 */
public class FlashcardFilterDialog extends DialogFragment {
    /**
     * Called from the Apply click only after persistFilterState, so the receiver can read the new
     * ticks and filteredIds from FilterSettings.
     */
    public interface FilterListener { // implemented by the target fragment
        void onFiltersApplied();
    }

    /**
     * Set in onCreateView from the target fragment; it stays null until then.
     */
    public FilterListener listener;
    
    // views used globally
    public ConstraintLayout sortingArea, subMenuSorting; public TextView jlptLevelsTitle; public TextView textTenDays; public CheckBox writeTodayCheckBox; public CheckBox recogTodayCheckBox; public CheckBox recog3DaysCheckBox; public CheckBox write10DaysCheckBox; public CheckBox recog10DaysCheckBox; public CheckBox writeMore10CheckBox; public CheckBox recogMore10CheckBox; public CheckBox write3DaysCheckBox; public TextView textMore10Days; public TextView text3Days; public TextView textToday; public TextView textToLearn; public CheckBox writeToLearnCheckBox; public CheckBox recogToLearnCheckBox; public ImageView recognitionIcon; public ImageView writeIcon; public TextView totalRemainingText; public TextView hintText; public MaterialButton applyButton; public ArrayList<Integer> dataIds = new ArrayList<>(); public ArrayList<CheckBox> recogCheckBoxes = new ArrayList<>(); public ArrayList<CheckBox> writeCheckBoxes = new ArrayList<>(); public ArrayList<Integer> toLearnRecogIds = new ArrayList<>(); public ArrayList<Integer> recogNewIds = new ArrayList<>(); public ArrayList<Integer> recogShortIds = new ArrayList<>(); public ArrayList<Integer> recogMidIds = new ArrayList<>(); public ArrayList<Integer> recogLongIds = new ArrayList<>(); public ArrayList<Integer> toLearnWriteIds = new ArrayList<>(); public ArrayList<Integer> writeNewIds = new ArrayList<>(); public ArrayList<Integer> writeShortIds = new ArrayList<>(); public ArrayList<Integer> writeMidIds = new ArrayList<>(); public ArrayList<Integer> writeLongIds = new ArrayList<>(); public Set<Integer> selectedIds = new LinkedHashSet<>();

    /**
     * Must run before any other method here touches a view field. It also fills recogCheckBoxes
     * and writeCheckBoxes in row order (to learn, today, 3 days, 10 days, more than 10), which the
     * icon and long-click handlers loop over.
     */
    private void bindViews(View view) {
        sortingArea = view.findViewById(R.id.sorting_area);
        subMenuSorting = view.findViewById(R.id.sub_menu_sorting);
        jlptLevelsTitle = view.findViewById(R.id.jlpt_levels_title);
        textTenDays = view.findViewById(R.id.filters_skill_text_10days);
        writeTodayCheckBox = view.findViewById(R.id.filters_skill_write_chk_today);
        recogTodayCheckBox = view.findViewById(R.id.filters_skill_recog_chk_today);
        recog3DaysCheckBox = view.findViewById(R.id.filters_skill_recog_chk_3days);
        write10DaysCheckBox = view.findViewById(R.id.filters_skill_write_chk_10days);
        recog10DaysCheckBox = view.findViewById(R.id.filters_skill_recog_chk_10days);
        writeMore10CheckBox = view.findViewById(R.id.filters_skill_write_chk_more10days);
        recogMore10CheckBox = view.findViewById(R.id.filters_skill_recog_chk_more10days);
        write3DaysCheckBox = view.findViewById(R.id.filters_skill_write_chk_3days);
        textMore10Days = view.findViewById(R.id.filters_skill_text_more10days);
        text3Days = view.findViewById(R.id.filters_skill_text_3days);
        textToday = view.findViewById(R.id.filters_skill_text_today);
        textToLearn = view.findViewById(R.id.filters_skill_text_tolearn);
        writeToLearnCheckBox = view.findViewById(R.id.filters_skill_write_chk_tolearn);
        recogToLearnCheckBox = view.findViewById(R.id.filters_skill_recog_chk_tolearn);
        recognitionIcon = view.findViewById(R.id.filters_skill_recognition_icon);
        writeIcon = view.findViewById(R.id.filters_skill_write_icon);
        totalRemainingText = view.findViewById(R.id.total_remaining_value);
        hintText = view.findViewById(R.id.hint_text);
        applyButton = view.findViewById(R.id.button_apply);
        recogCheckBoxes.add(recogToLearnCheckBox);
        recogCheckBoxes.add(recogTodayCheckBox);
        recogCheckBoxes.add(recog3DaysCheckBox);
        recogCheckBoxes.add(recog10DaysCheckBox);
        recogCheckBoxes.add(recogMore10CheckBox);
        writeCheckBoxes.add(writeToLearnCheckBox);
        writeCheckBoxes.add(writeTodayCheckBox);
        writeCheckBoxes.add(write3DaysCheckBox);
        writeCheckBoxes.add(write10DaysCheckBox);
        writeCheckBoxes.add(writeMore10CheckBox);
    }

    private void applyPreferencesToCheckBoxes() { // restores the checkboxes state on open
        if (FilterSettings.recogToLearnChecked) { // "to learn" recog
            recogToLearnCheckBox.setChecked(true);
        } else {
            recogToLearnCheckBox.setChecked(false);
        }
        if (FilterSettings.recogTodayChecked) {
            recogTodayCheckBox.setChecked(true);
        } else {
            recogTodayCheckBox.setChecked(false);
        }
        if (FilterSettings.recog3DaysChecked) {
            recog3DaysCheckBox.setChecked(true);
        } else {
            recog3DaysCheckBox.setChecked(false);
        }
        if (FilterSettings.recog10DaysChecked) {
            recog10DaysCheckBox.setChecked(true);
        } else {
            recog10DaysCheckBox.setChecked(false);
        }
        if (FilterSettings.recogMore10Checked) {
            recogMore10CheckBox.setChecked(true);
        } else {
            recogMore10CheckBox.setChecked(false);
        }
        if (FilterSettings.writeToLearnChecked) { // "to learn" write
            writeToLearnCheckBox.setChecked(true);
        } else {
            writeToLearnCheckBox.setChecked(false);
        }
        if (FilterSettings.writeTodayChecked) {
            writeTodayCheckBox.setChecked(true);
        } else {
            writeTodayCheckBox.setChecked(false);
        }
        if (FilterSettings.write3DaysChecked) {
            write3DaysCheckBox.setChecked(true);
        } else {
            write3DaysCheckBox.setChecked(false);
        }
        if (FilterSettings.write10DaysChecked) {
            write10DaysCheckBox.setChecked(true);
        } else {
            write10DaysCheckBox.setChecked(false);
        }
        if (FilterSettings.writeMore10Checked) {
            writeMore10CheckBox.setChecked(true);
        } else {
            writeMore10CheckBox.setChecked(false);
        }
        // Bucketing runs after the ticks are restored because it ends in updateSelectionCount,
        // which reads isChecked(). In the other order the first total would reflect the layout's
        // default ticks.
        bucketIdsAndCountText();
    }

    private void bucketIdsAndCountText() { // buckets the ids per skill by their days value, and sets each checkbox text to the size of its bucket
        // The lists are cleared first, so calling this again rebuilds them instead of appending
        // the same ids a second time.
        toLearnRecogIds.clear();
        recogNewIds.clear();
        recogShortIds.clear();
        recogMidIds.clear();
        recogLongIds.clear();
        toLearnWriteIds.clear();
        writeNewIds.clear();
        writeShortIds.clear();
        writeMidIds.clear();
        writeLongIds.clear();
        // Each id lands in at most one of the five recognition lists. An id with no recognition
        // level is "to learn"; otherwise its level picks the list.
        for (int i = 0; i < dataIds.size(); i++) {
            // The id is widened to long, so the lookup key is a Long. It matches only entries
            // stored under Long keys, since an Integer key never equals a Long.
            if (!FilterSettings.recogLevels.containsKey((long) dataIds.get(i))) {
                toLearnRecogIds.add(dataIds.get(i)); // to learn
            } else {
                // The stored value is cast to Integer and unboxed; the cast throws if the map
                // holds another type for this id.
                int level = (Integer) FilterSettings.recogLevels.get((long) dataIds.get(i));
                // Worked example: level 0 goes to recogNewIds (the "today" row), 2 to
                // recogShortIds (3 days), 7 to recogMidIds (10 days) and 12 to recogLongIds (more
                // than 10).
                if (level >= 0 && level <= 3) { // new or short
                    if (level == 0) {
                        recogNewIds.add(dataIds.get(i));
                    } else {
                        recogShortIds.add(dataIds.get(i));
                    }
                } else if (level >= 4 && level <= 10) { // mid
                    recogMidIds.add(dataIds.get(i));
                } else if (level > 10) { // long
                    recogLongIds.add(dataIds.get(i));
                }
            }
        }
        // Same bucketing as above, repeated with writeLevels for the writing skill. An id can sit
        // in different rows for the two skills.
        for (int i = 0; i < dataIds.size(); i++) {
            if (!FilterSettings.writeLevels.containsKey((long) dataIds.get(i))) {
                toLearnWriteIds.add(dataIds.get(i));
            } else {
                int level = (Integer) FilterSettings.writeLevels.get((long) dataIds.get(i));
                if (level >= 0 && level <= 3) { // new or short
                    if (level == 0) {
                        writeNewIds.add(dataIds.get(i));
                    } else {
                        writeShortIds.add(dataIds.get(i));
                    }
                } else if (level >= 4 && level <= 10) { // mid
                    writeMidIds.add(dataIds.get(i));
                } else if (level > 10) { // long
                    writeLongIds.add(dataIds.get(i));
                }
            }
        }
        // Each checkbox's own text becomes the size of its bucket. The row label texts next to the
        // boxes are not changed here.
        recogToLearnCheckBox.setText(String.valueOf(toLearnRecogIds.size()));
        recogTodayCheckBox.setText(String.valueOf(recogNewIds.size()));
        recog3DaysCheckBox.setText(String.valueOf(recogShortIds.size()));
        recog10DaysCheckBox.setText(String.valueOf(recogMidIds.size()));
        recogMore10CheckBox.setText(String.valueOf(recogLongIds.size()));
        writeToLearnCheckBox.setText(String.valueOf(toLearnWriteIds.size()));
        writeTodayCheckBox.setText(String.valueOf(writeNewIds.size()));
        write3DaysCheckBox.setText(String.valueOf(writeShortIds.size()));
        write10DaysCheckBox.setText(String.valueOf(writeMidIds.size()));
        writeMore10CheckBox.setText(String.valueOf(writeLongIds.size()));
        // The selection total depends on the freshly built lists, so it is recounted last.
        updateSelectionCount();
    }

    private void updateSelectionCount() { // updates the "(value)" amount of remaining words
        // selectedIds is a LinkedHashSet. An id found in several ticked buckets, for example
        // unlearned in both skills, is counted once, and ids keep the order in which the ticked
        // buckets are added (recognition rows first, then writing rows).
        selectedIds.clear();
        if (recogToLearnCheckBox.isChecked()) {
            selectedIds.addAll(toLearnRecogIds);
        }
        if (recogTodayCheckBox.isChecked()) {
            selectedIds.addAll(recogNewIds);
        }
        if (recog3DaysCheckBox.isChecked()) {
            selectedIds.addAll(recogShortIds);
        }
        if (recog10DaysCheckBox.isChecked()) {
            selectedIds.addAll(recogMidIds);
        }
        if (recogMore10CheckBox.isChecked()) {
            selectedIds.addAll(recogLongIds);
        }
        if (writeToLearnCheckBox.isChecked()) {
            selectedIds.addAll(toLearnWriteIds);
        }
        if (writeTodayCheckBox.isChecked()) {
            selectedIds.addAll(writeNewIds);
        }
        if (write3DaysCheckBox.isChecked()) {
            selectedIds.addAll(writeShortIds);
        }
        if (write10DaysCheckBox.isChecked()) {
            selectedIds.addAll(writeMidIds);
        }
        if (writeMore10CheckBox.isChecked()) {
            selectedIds.addAll(writeLongIds);
        }
        // Worked example: ids 5 and 7, where 5 has no level in either skill and 7 has recognition
        // level 2. With both "to learn" boxes and the recognition 3-days box ticked, the set is
        // {5, 7} and the text reads "(2)".
        totalRemainingText.setText("(" + selectedIds.size() + ")");
    }

    private void persistFilterState() { // called when the apply button is clicked, before the listener is notified
        FilterSettings.recogToLearnChecked = recogToLearnCheckBox.isChecked();
        FilterSettings.recogTodayChecked = recogTodayCheckBox.isChecked();
        FilterSettings.recog3DaysChecked = recog3DaysCheckBox.isChecked();
        FilterSettings.recog10DaysChecked = recog10DaysCheckBox.isChecked();
        FilterSettings.recogMore10Checked = recogMore10CheckBox.isChecked();
        FilterSettings.writeToLearnChecked = writeToLearnCheckBox.isChecked();
        FilterSettings.writeTodayChecked = writeTodayCheckBox.isChecked();
        FilterSettings.write3DaysChecked = write3DaysCheckBox.isChecked();
        FilterSettings.write10DaysChecked = write10DaysCheckBox.isChecked();
        FilterSettings.writeMore10Checked = writeMore10CheckBox.isChecked();
        // selectedIds is copied into a new list, so the next recount, which clears the set, does
        // not change the stored filteredIds.
        ArrayList<Integer> idsToPersist = new ArrayList<>(selectedIds);
        FilterSettings.filteredIds = idsToPersist;
    }

    /**
     * Shows hint 1 until its flag is cleared, then hint 2 until its flag is cleared, then hides
     * the hint view.
     */
    private void showHintIfNeeded() {
        // Once the view is GONE every later call returns at once, so the preferences are no longer
        // read.
        if (hintText.getVisibility() != View.GONE) {
            SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
            // A missing key counts as true, so on first use both hints are pending.
            boolean hint1DisplayRequired = prefs.getBoolean("filters_hint_1_must_be_displayed", true);
            boolean hint2DisplayRequired = prefs.getBoolean("filters_hint_2_must_be_displayed", true);
            // Hint 1 takes priority. If a long click clears hint 2's flag first, hint 1 still
            // shows, and when hint 1 is later cleared the view goes straight to GONE.
            if (hint1DisplayRequired) {
                hintText.setText(getText(R.string.filters_tool_hint_1));
                // The shake starts 1.5 seconds after the text is set and lasts 1.5 seconds, and
                // plays again on each call that reaches this line.
                YoYo.with(Techniques.Shake).delay(1500).duration(1500).playOn(hintText);
            } else if (hint2DisplayRequired) {
                hintText.setText(getText(R.string.filters_tool_hint_2));
                YoYo.with(Techniques.Shake).delay(1500).duration(1500).playOn(hintText);
            } else {
                hintText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reached from short clicks on the skill icons and row labels, not from the checkboxes
     * themselves.
     */
    private void dismissFirstHint() {
        SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "application_prefs").edit();
        editor.putBoolean("filters_hint_1_must_be_displayed", false);
        // apply() updates the in-memory preferences at once, so the showHintIfNeeded call below
        // already reads false and moves on to the next hint.
        editor.apply();
        showHintIfNeeded();
    }

    /**
     * Reached from long clicks on the skill icons and row labels.
     */
    private void dismissSecondHint() {
        SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "application_prefs").edit();
        editor.putBoolean("filters_hint_2_must_be_displayed", false);
        editor.apply();
        showHintIfNeeded();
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
        // Both the dialog and its window are checked for null before the title bar is removed.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // This runs before the inflated view becomes the dialog's content; requestFeature is
            // rejected once content has been set.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_vocabulary_flashcards_browse_filters, container, false);
        // The target fragment must implement FilterListener, or this cast throws
        // ClassCastException.
        listener = (FilterListener) getTargetFragment();
        // The ids replace the field's initial empty list and must be present in the arguments
        // under this key, because the bucketing below iterates over them.
        dataIds = getArguments().getIntegerArrayList("args_data_ids_integers");
        // The order matters: views are bound before ticks are restored and counted, and the hint
        // reads hintText, which is only bound here.
        bindViews(view);
        applyPreferencesToCheckBoxes();
        showHintIfNeeded();

        // onclickListeners
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is saved first so onFiltersApplied sees the new FilterSettings, and the
                // dialog is dismissed only after the listener returns.
                saveFilterStateFrom(FlashcardFilterDialog.this);
                getListener(FlashcardFilterDialog.this).onFiltersApplied();
                dismiss();
            }
        });

        // A short click toggles the whole recognition column, using only the "to learn" box as the
        // current state. For example, with "to learn" unticked and "today" ticked, every
        // recognition box becomes ticked.
        recognitionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecogToLearnCheckBox(FlashcardFilterDialog.this).isChecked()) {
                    for (CheckBox cb : getRecogCheckBoxes(FlashcardFilterDialog.this)) {
                        cb.setChecked(false);
                    }
                } else {
                    for (CheckBox cb : getRecogCheckBoxes(FlashcardFilterDialog.this)) {
                        cb.setChecked(true);
                    }
                }
                // The hint flag is cleared before the recount; neither step changes the other's
                // outcome.
                dismissFirstHintFrom(FlashcardFilterDialog.this);
                refreshSelection(FlashcardFilterDialog.this);
            }
        });

        // A CheckBox has already flipped its own state when its click listener runs, so only the
        // total needs refreshing.
        for (CheckBox cb : recogCheckBoxes) {
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshSelection(FlashcardFilterDialog.this);
                }
            });
        }

        // Same toggle as the recognition icon, applied to the writing column and keyed on the
        // writing "to learn" box.
        writeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getWriteToLearnCheckBox(FlashcardFilterDialog.this).isChecked()) {
                    for (CheckBox cb : getWriteCheckBoxes(FlashcardFilterDialog.this)) {
                        cb.setChecked(false);
                    }
                } else {
                    for (CheckBox cb : getWriteCheckBoxes(FlashcardFilterDialog.this)) {
                        cb.setChecked(true);
                    }
                }
                dismissFirstHintFrom(FlashcardFilterDialog.this);
                refreshSelection(FlashcardFilterDialog.this);
            }
        });

        for (CheckBox cb : writeCheckBoxes) {
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshSelection(FlashcardFilterDialog.this);
                }
            });
        }

        // A short click on a row label toggles both skills' boxes in that row, keyed on the
        // recognition box. For example, with recognition unticked and writing ticked, both end up
        // ticked.
        textToLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecogToLearnCheckBox(FlashcardFilterDialog.this).isChecked()) {
                    getRecogToLearnCheckBox(FlashcardFilterDialog.this).setChecked(false);
                    getWriteToLearnCheckBox(FlashcardFilterDialog.this).setChecked(false);
                } else {
                    getRecogToLearnCheckBox(FlashcardFilterDialog.this).setChecked(true);
                    getWriteToLearnCheckBox(FlashcardFilterDialog.this).setChecked(true);
                }
                dismissFirstHintFrom(FlashcardFilterDialog.this);
                refreshSelection(FlashcardFilterDialog.this);
            }
        });

        // Same row toggle as above, for the "today" row (level 0).
        textToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecogTodayCheckBox(FlashcardFilterDialog.this).isChecked()) {
                    getRecogTodayCheckBox(FlashcardFilterDialog.this).setChecked(false);
                    getWriteTodayCheckBox(FlashcardFilterDialog.this).setChecked(false);
                } else {
                    getRecogTodayCheckBox(FlashcardFilterDialog.this).setChecked(true);
                    getWriteTodayCheckBox(FlashcardFilterDialog.this).setChecked(true);
                }
                dismissFirstHintFrom(FlashcardFilterDialog.this);
                refreshSelection(FlashcardFilterDialog.this);
            }
        });

        // Same row toggle, for the 3-days row (levels 1 to 3).
        text3Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecog3DaysCheckBox(FlashcardFilterDialog.this).isChecked()) {
                    getRecog3DaysCheckBox(FlashcardFilterDialog.this).setChecked(false);
                    getWrite3DaysCheckBox(FlashcardFilterDialog.this).setChecked(false);
                } else {
                    getRecog3DaysCheckBox(FlashcardFilterDialog.this).setChecked(true);
                    getWrite3DaysCheckBox(FlashcardFilterDialog.this).setChecked(true);
                }
                dismissFirstHintFrom(FlashcardFilterDialog.this);
                refreshSelection(FlashcardFilterDialog.this);
            }
        });

        // Same row toggle, for the 10-days row (levels 4 to 10).
        textTenDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecog10DaysCheckBox(FlashcardFilterDialog.this).isChecked()) {
                    getRecog10DaysCheckBox(FlashcardFilterDialog.this).setChecked(false);
                    getWrite10DaysCheckBox(FlashcardFilterDialog.this).setChecked(false);
                } else {
                    getRecog10DaysCheckBox(FlashcardFilterDialog.this).setChecked(true);
                    getWrite10DaysCheckBox(FlashcardFilterDialog.this).setChecked(true);
                }
                dismissFirstHintFrom(FlashcardFilterDialog.this);
                refreshSelection(FlashcardFilterDialog.this);
            }
        });

        // Same row toggle, for the more-than-10 row (levels above 10).
        textMore10Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecogMore10CheckBox(FlashcardFilterDialog.this).isChecked()) {
                    getRecogMore10CheckBox(FlashcardFilterDialog.this).setChecked(false);
                    getWriteMore10CheckBox(FlashcardFilterDialog.this).setChecked(false);
                } else {
                    getRecogMore10CheckBox(FlashcardFilterDialog.this).setChecked(true);
                    getWriteMore10CheckBox(FlashcardFilterDialog.this).setChecked(true);
                }
                dismissFirstHintFrom(FlashcardFilterDialog.this);
                refreshSelection(FlashcardFilterDialog.this);
            }
        });

        // A long click isolates one skill: all recognition boxes are ticked and all writing boxes
        // are cleared.
        recognitionIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (CheckBox cb : getRecogCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(true);
                }
                for (CheckBox cb : getWriteCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                dismissSecondHintFrom(FlashcardFilterDialog.this);
                refreshSelection(FlashcardFilterDialog.this);
                // Returning true consumes the long press, so the icon's short click handler does
                // not also fire and undo the change.
                return true;
            }
        });

        // The writing counterpart: all writing boxes are ticked and all recognition boxes are
        // cleared.
        writeIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (CheckBox cb : getRecogCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                for (CheckBox cb : getWriteCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(true);
                }
                dismissSecondHintFrom(FlashcardFilterDialog.this);
                refreshSelection(FlashcardFilterDialog.this);
                return true;
            }
        });

        // row labels: a long click selects only that row
        textToLearn.setOnLongClickListener(new View.OnLongClickListener() {
            // Both columns are cleared first, then only this row's two boxes are ticked, so the
            // result holds just that row for both skills.
            @Override
            public boolean onLongClick(View v) {
                for (CheckBox cb : getWriteCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                for (CheckBox cb : getRecogCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                // The hint update does not touch the checkboxes, so running it before the two
                // ticks does not affect them.
                dismissSecondHintFrom(FlashcardFilterDialog.this);
                getRecogToLearnCheckBox(FlashcardFilterDialog.this).setChecked(true);
                getWriteToLearnCheckBox(FlashcardFilterDialog.this).setChecked(true);
                refreshSelection(FlashcardFilterDialog.this);
                return true;
            }
        });

        // Same isolate-a-row pattern, for the "today" row.
        textToday.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (CheckBox cb : getWriteCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                for (CheckBox cb : getRecogCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                dismissSecondHintFrom(FlashcardFilterDialog.this);
                getRecogTodayCheckBox(FlashcardFilterDialog.this).setChecked(true);
                getWriteTodayCheckBox(FlashcardFilterDialog.this).setChecked(true);
                refreshSelection(FlashcardFilterDialog.this);
                return true;
            }
        });

        // Same isolate-a-row pattern, for the 3-days row.
        text3Days.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (CheckBox cb : getWriteCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                for (CheckBox cb : getRecogCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                dismissSecondHintFrom(FlashcardFilterDialog.this);
                getRecog3DaysCheckBox(FlashcardFilterDialog.this).setChecked(true);
                getWrite3DaysCheckBox(FlashcardFilterDialog.this).setChecked(true);
                refreshSelection(FlashcardFilterDialog.this);
                return true;
            }
        });

        // Same isolate-a-row pattern, for the 10-days row.
        textTenDays.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (CheckBox cb : getWriteCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                for (CheckBox cb : getRecogCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                dismissSecondHintFrom(FlashcardFilterDialog.this);
                getRecog10DaysCheckBox(FlashcardFilterDialog.this).setChecked(true);
                getWrite10DaysCheckBox(FlashcardFilterDialog.this).setChecked(true);
                refreshSelection(FlashcardFilterDialog.this);
                return true;
            }
        });

        // Same isolate-a-row pattern, for the more-than-10 row.
        textMore10Days.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (CheckBox cb : getWriteCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                for (CheckBox cb : getRecogCheckBoxes(FlashcardFilterDialog.this)) {
                    cb.setChecked(false);
                }
                dismissSecondHintFrom(FlashcardFilterDialog.this);
                getRecogMore10CheckBox(FlashcardFilterDialog.this).setChecked(true);
                getWriteMore10CheckBox(FlashcardFilterDialog.this).setChecked(true);
                refreshSelection(FlashcardFilterDialog.this);
                return true;
            }
        });

        // No listener above recounts on its own setup; the total shown at this point is the one
        // computed by applyPreferencesToCheckBoxes.
        return view;
    }

    @Override
    public void onStart() {
        // super.onStart() shows the dialog, so the window that applyDialogStyle works on exists
        // only after this call.
        super.onStart();
        if (getActivity() != null) {
            // Small screens get a dialog 93% of the width, and large screens get 40%. No style is
            // applied when getActivity() is null.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4F));
            }
        }
    }

    // static accessors used by the listeners
    public static void saveFilterStateFrom(FlashcardFilterDialog dialog) {
        // Static entry points taking the dialog explicitly; the click handlers in onCreateView
        // reach the instance's private methods and fields through these.
        dialog.persistFilterState();
    }

    /**
     * Returns whatever onCreateView stored, which is null before that runs.
     */
    public static FilterListener getListener(FlashcardFilterDialog dialog) {
        return dialog.listener;
    }

    public static CheckBox getRecog3DaysCheckBox(FlashcardFilterDialog dialog) {
        return dialog.recog3DaysCheckBox;
    }

    public static CheckBox getWrite3DaysCheckBox(FlashcardFilterDialog dialog) {
        return dialog.write3DaysCheckBox;
    }

    public static CheckBox getRecog10DaysCheckBox(FlashcardFilterDialog dialog) {
        return dialog.recog10DaysCheckBox;
    }

    public static CheckBox getWrite10DaysCheckBox(FlashcardFilterDialog dialog) {
        return dialog.write10DaysCheckBox;
    }

    public static CheckBox getRecogMore10CheckBox(FlashcardFilterDialog dialog) {
        return dialog.recogMore10CheckBox;
    }

    public static CheckBox getWriteMore10CheckBox(FlashcardFilterDialog dialog) {
        return dialog.writeMore10CheckBox;
    }

    public static void dismissSecondHintFrom(FlashcardFilterDialog dialog) {
        dialog.dismissSecondHint();
    }

    public static CheckBox getRecogToLearnCheckBox(FlashcardFilterDialog dialog) {
        return dialog.recogToLearnCheckBox;
    }

    /**
     * Returns the dialog's own list, not a copy, so the setChecked calls made through it change
     * the visible boxes.
     */
    public static ArrayList<CheckBox> getRecogCheckBoxes(FlashcardFilterDialog dialog) {
        return dialog.recogCheckBoxes;
    }

    public static void dismissFirstHintFrom(FlashcardFilterDialog dialog) {
        dialog.dismissFirstHint();
    }

    /**
     * Only recomputes selectedIds and the total text from the current ticks; the buckets and their
     * counts are not rebuilt.
     */
    public static void refreshSelection(FlashcardFilterDialog dialog) {
        dialog.updateSelectionCount();
    }

    public static CheckBox getWriteToLearnCheckBox(FlashcardFilterDialog dialog) {
        return dialog.writeToLearnCheckBox;
    }

    /**
     * Like getRecogCheckBoxes, this hands out the live list of the five writing boxes in row
     * order.
     */
    public static ArrayList<CheckBox> getWriteCheckBoxes(FlashcardFilterDialog dialog) {
        return dialog.writeCheckBoxes;
    }

    public static CheckBox getRecogTodayCheckBox(FlashcardFilterDialog dialog) {
        return dialog.recogTodayCheckBox;
    }

    public static CheckBox getWriteTodayCheckBox(FlashcardFilterDialog dialog) {
        return dialog.writeTodayCheckBox;
    }
}
