/*
 * Shows a filter dialog that sorts a list of card ids into five buckets twice. One pass uses the
 * integer stored per id in SortUtils.cachedRows (recog side) and the other uses
 * SortUtils.cachedCounts (write side), and each bucket's size is shown on its checkbox. The
 * checked boxes form the union of their buckets in selectedIds, whose size appears in
 * totalRemainingText and is recomputed after every change. Initial check states come from ten
 * static flags in SortUtils, and the apply button writes the states and the selected ids back
 * there before calling the target fragment's FilterListener and closing. Short and long clicks on
 * the icons and row labels toggle or isolate groups of boxes, and two hint texts are shown in turn
 * until flags in the "application_prefs" preferences mark them as dismissed.
 */
package app.flashcards.ui;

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
import app.settings.SortUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Setup runs in onCreateView: arguments and target are read, views are bound, states are restored
 * and counted, hints are shown, and then listeners are attached; onStart later sizes the window.
 */
public class RadicalsFilterDialog extends DialogFragment {
    public ConstraintLayout subMenuSorting;
    public ConstraintLayout sortingArea;
    public TextView jlptLevelsTitle;
    public TextView skillText10Days;
    public CheckBox writeTodayCheck;
    public CheckBox recogTodayCheck;
    public CheckBox recogThreeDaysCheck;
    public CheckBox writeTenDaysCheck;
    public CheckBox recogTenDaysCheck;
    public CheckBox writeMoreTenDaysCheck;
    public CheckBox recogMoreTenDaysCheck;
    public CheckBox writeThreeDaysCheck;
    public TextView moreTenDaysText;
    public TextView threeDaysText;
    public TextView todayText;
    public TextView toLearnText;
    public CheckBox writeToLearnCheck;
    public CheckBox recogToLearnCheck;
    public ImageView recognitionIcon;
    public ImageView writeIcon;
    public TextView totalRemainingText;
    public TextView hintText;
    public MaterialButton applyButton;
    /**
     * Card ids from the arguments, each an Integer; the empty list here is replaced in
     * onCreateView before anything reads it.
     */
    public ArrayList ids = new ArrayList();
    /**
     * Both lists hold the five boxes of one side in bucket order (to learn, 0, 1 to 3, 4 to 10,
     * over 10), so the icon handlers can act on a whole side with one loop.
     */
    public ArrayList recogCheckBoxes = new ArrayList<>();
    public ArrayList writeCheckBoxes = new ArrayList<>();
    /**
     * The ten bucket lists are cleared and refilled on each categorizeAndCount; on each side an id
     * lands in at most one list, and in none when its stored value is negative.
     */
    public ArrayList recogToLearnIds = new ArrayList();
    public ArrayList recogTodayIds = new ArrayList();
    public ArrayList recogThreeDaysIds = new ArrayList();
    public ArrayList recogTenDaysIds = new ArrayList();
    public ArrayList recogMoreTenDaysIds = new ArrayList();
    public ArrayList writeToLearnIds = new ArrayList();
    public ArrayList writeTodayIds = new ArrayList();
    public ArrayList writeThreeDaysIds = new ArrayList();
    public ArrayList writeTenDaysIds = new ArrayList();
    public ArrayList writeMoreTenDaysIds = new ArrayList();
    /**
     * Union of the buckets whose boxes are checked; the LinkedHashSet drops an id that sits in a
     * checked bucket on both sides and keeps first insertion order, recog buckets before write
     * buckets.
     */
    public Set selectedIds = new LinkedHashSet();
    /**
     * Set from the target fragment in onCreateView and called by the apply button once the choice
     * is stored.
     */
    public FilterListener targetListener;

    /**
     * Must run before restoreCheckStates, which reads these fields; it appends to recogCheckBoxes
     * and writeCheckBoxes rather than replacing their contents.
     */
    private void bindViews(View view) {
        sortingArea = (ConstraintLayout)view.findViewById(R.id.sorting_area);
        subMenuSorting = (ConstraintLayout)view.findViewById(R.id.sub_menu_sorting);
        jlptLevelsTitle = (TextView)view.findViewById(R.id.jlpt_levels_title);
        skillText10Days = (TextView)view.findViewById(R.id.filters_skill_text_10days);
        writeTodayCheck = (CheckBox)view.findViewById(R.id.filters_skill_write_chk_today);
        recogTodayCheck = (CheckBox)view.findViewById(R.id.filters_skill_recog_chk_today);
        recogThreeDaysCheck = (CheckBox)view.findViewById(R.id.filters_skill_recog_chk_3days);
        writeTenDaysCheck = (CheckBox)view.findViewById(R.id.filters_skill_write_chk_10days);
        recogTenDaysCheck = (CheckBox)view.findViewById(R.id.filters_skill_recog_chk_10days);
        writeMoreTenDaysCheck = (CheckBox)view.findViewById(R.id.filters_skill_write_chk_more10days);
        recogMoreTenDaysCheck = (CheckBox)view.findViewById(R.id.filters_skill_recog_chk_more10days);
        writeThreeDaysCheck = (CheckBox)view.findViewById(R.id.filters_skill_write_chk_3days);
        moreTenDaysText = (TextView)view.findViewById(R.id.filters_skill_text_more10days);
        threeDaysText = (TextView)view.findViewById(R.id.filters_skill_text_3days);
        todayText = (TextView)view.findViewById(R.id.filters_skill_text_today);
        toLearnText = (TextView)view.findViewById(R.id.filters_skill_text_tolearn);
        writeToLearnCheck = (CheckBox)view.findViewById(R.id.filters_skill_write_chk_tolearn);
        recogToLearnCheck = (CheckBox)view.findViewById(R.id.filters_skill_recog_chk_tolearn);
        recognitionIcon = (ImageView)view.findViewById(R.id.filters_skill_recognition_icon);
        writeIcon = (ImageView)view.findViewById(R.id.filters_skill_write_icon);
        totalRemainingText = (TextView)view.findViewById(R.id.total_remaining_value);
        hintText = (TextView)view.findViewById(R.id.hint_text);
        applyButton = (MaterialButton)view.findViewById(R.id.button_apply);
        recogCheckBoxes.add(recogToLearnCheck);
        recogCheckBoxes.add(recogTodayCheck);
        recogCheckBoxes.add(recogThreeDaysCheck);
        recogCheckBoxes.add(recogTenDaysCheck);
        recogCheckBoxes.add(recogMoreTenDaysCheck);
        writeCheckBoxes.add(writeToLearnCheck);
        writeCheckBoxes.add(writeTodayCheck);
        writeCheckBoxes.add(writeThreeDaysCheck);
        writeCheckBoxes.add(writeTenDaysCheck);
        writeCheckBoxes.add(writeMoreTenDaysCheck);
    }

    /**
     * Copies ten SortUtils flags onto the boxes, the first five onto the recog side and the last
     * five onto the write side, each in bucket order, so a reopened dialog shows what
     * storeFilterPrefs last stored; storeFilterPrefs uses the same pairing in reverse.
     */
    private void restoreCheckStates() {
        if (SortUtils.showRomaji) {
            recogToLearnCheck.setChecked(true);
        } else {
            recogToLearnCheck.setChecked(false);
        }
        if (SortUtils.showKana) {
            recogTodayCheck.setChecked(true);
        } else {
            recogTodayCheck.setChecked(false);
        }
        if (SortUtils.showTrad) {
            recogThreeDaysCheck.setChecked(true);
        } else {
            recogThreeDaysCheck.setChecked(false);
        }
        if (SortUtils.showFreq) {
            recogTenDaysCheck.setChecked(true);
        } else {
            recogTenDaysCheck.setChecked(false);
        }
        if (SortUtils.showNum) {
            recogMoreTenDaysCheck.setChecked(true);
        } else {
            recogMoreTenDaysCheck.setChecked(false);
        }
        if (SortUtils.showStrokes) {
            writeToLearnCheck.setChecked(true);
        } else {
            writeToLearnCheck.setChecked(false);
        }
        if (SortUtils.showMeaning) {
            writeTodayCheck.setChecked(true);
        } else {
            writeTodayCheck.setChecked(false);
        }
        if (SortUtils.showExamples) {
            writeThreeDaysCheck.setChecked(true);
        } else {
            writeThreeDaysCheck.setChecked(false);
        }
        if (SortUtils.showTags) {
            writeTenDaysCheck.setChecked(true);
        } else {
            writeTenDaysCheck.setChecked(false);
        }
        if (SortUtils.showNotes) {
            writeMoreTenDaysCheck.setChecked(true);
        } else {
            writeMoreTenDaysCheck.setChecked(false);
        }
        // Counting comes after the check states are set, because it ends in updateSelectionCount,
        // which reads isChecked on every box.
        categorizeAndCount();
    }

    /**
     * Rebuilds all ten buckets from ids and the two SortUtils maps, writes each bucket size as its
     * checkbox text and refreshes the selection. Example: a stored value of 0 goes to the today
     * bucket, 2 to the 1 to 3 bucket, 7 to the 4 to 10 bucket and 15 to the over 10 bucket.
     */
    private void categorizeAndCount() {
        // Clearing first keeps a repeated call from adding the same ids twice.
        recogToLearnIds.clear();
        recogTodayIds.clear();
        recogThreeDaysIds.clear();
        recogTenDaysIds.clear();
        recogMoreTenDaysIds.clear();
        writeToLearnIds.clear();
        writeTodayIds.clear();
        writeThreeDaysIds.clear();
        writeTenDaysIds.clear();
        writeMoreTenDaysIds.clear();

        // Ids missing from the map are still to learn; the others go to the 0, 1-3, 4-10 or >10 bucket
        for (int idx = 0; idx < ids.size(); idx++) {
            // The Integer id is turned into a Long for both containsKey and get; in a map keyed by
            // Long an Integer key would never match. The stored value is read back as an Integer.
            if (!SortUtils.cachedRows.containsKey(new Long(((Integer)ids.get(idx)).intValue()))) {
                recogToLearnIds.add((Integer)ids.get(idx));
            } else {
                int i = ((Integer)SortUtils.cachedRows.get(new Long(((Integer)ids.get(idx)).intValue()))).intValue();
                // A negative stored value matches none of the branches, so that id is counted in
                // no recog bucket and cannot be selected through this side.
                if (i >= 0 && i <= 3) {
                    if (i == 0) {
                        recogTodayIds.add((Integer)ids.get(idx));
                    } else {
                        recogThreeDaysIds.add((Integer)ids.get(idx));
                    }
                } else if (i >= 4 && i <= 10) {
                    recogTenDaysIds.add((Integer)ids.get(idx));
                } else if (i > 10) {
                    recogMoreTenDaysIds.add((Integer)ids.get(idx));
                }
            }
        }

        // Same bucketing as the loop above, but driven by SortUtils.cachedCounts and filling the
        // write buckets, so one id can sit in different buckets on the two sides.
        for (int idx = 0; idx < ids.size(); idx++) {
            if (!SortUtils.cachedCounts.containsKey(new Long(((Integer)ids.get(idx)).intValue()))) {
                writeToLearnIds.add((Integer)ids.get(idx));
            } else {
                int i = ((Integer)SortUtils.cachedCounts.get(new Long(((Integer)ids.get(idx)).intValue()))).intValue();
                if (i >= 0 && i <= 3) {
                    if (i == 0) {
                        writeTodayIds.add((Integer)ids.get(idx));
                    } else {
                        writeThreeDaysIds.add((Integer)ids.get(idx));
                    }
                } else if (i >= 4 && i <= 10) {
                    writeTenDaysIds.add((Integer)ids.get(idx));
                } else if (i > 10) {
                    writeMoreTenDaysIds.add((Integer)ids.get(idx));
                }
            }
        }

        // Each checkbox label shows only its bucket size as a number, for example "12".
        recogToLearnCheck.setText(String.valueOf(recogToLearnIds.size()));
        recogTodayCheck.setText(String.valueOf(recogTodayIds.size()));
        recogThreeDaysCheck.setText(String.valueOf(recogThreeDaysIds.size()));
        recogTenDaysCheck.setText(String.valueOf(recogTenDaysIds.size()));
        recogMoreTenDaysCheck.setText(String.valueOf(recogMoreTenDaysIds.size()));
        writeToLearnCheck.setText(String.valueOf(writeToLearnIds.size()));
        writeTodayCheck.setText(String.valueOf(writeTodayIds.size()));
        writeThreeDaysCheck.setText(String.valueOf(writeThreeDaysIds.size()));
        writeTenDaysCheck.setText(String.valueOf(writeTenDaysIds.size()));
        writeMoreTenDaysCheck.setText(String.valueOf(writeMoreTenDaysIds.size()));
        // Runs last because the selection is built from the bucket lists just refilled.
        updateSelectionCount();
    }

    /**
     * Rebuilds selectedIds from scratch on every call, adding the bucket of each checked box.
     * Example: id 5 is in recog today and write today with both boxes checked, and id 7 is in
     * write over 10 with that box unchecked; the result is {5} and the text "(1)".
     */
    private void updateSelectionCount() {
        selectedIds.clear();
        if (recogToLearnCheck.isChecked()) {
            selectedIds.addAll(recogToLearnIds);
        }
        if (recogTodayCheck.isChecked()) {
            selectedIds.addAll(recogTodayIds);
        }
        if (recogThreeDaysCheck.isChecked()) {
            selectedIds.addAll(recogThreeDaysIds);
        }
        if (recogTenDaysCheck.isChecked()) {
            selectedIds.addAll(recogTenDaysIds);
        }
        if (recogMoreTenDaysCheck.isChecked()) {
            selectedIds.addAll(recogMoreTenDaysIds);
        }
        if (writeToLearnCheck.isChecked()) {
            selectedIds.addAll(writeToLearnIds);
        }
        if (writeTodayCheck.isChecked()) {
            selectedIds.addAll(writeTodayIds);
        }
        if (writeThreeDaysCheck.isChecked()) {
            selectedIds.addAll(writeThreeDaysIds);
        }
        if (writeTenDaysCheck.isChecked()) {
            selectedIds.addAll(writeTenDaysIds);
        }
        if (writeMoreTenDaysCheck.isChecked()) {
            selectedIds.addAll(writeMoreTenDaysIds);
        }
        // The number shown counts distinct ids, so it can be smaller than the sum of the checked
        // labels.
        totalRemainingText.setText("(" + selectedIds.size() + ")");
    }

    /**
     * Mirror of restoreCheckStates, using the same box-to-flag pairing. selectedIds is copied into
     * a new ArrayList, so later changes in the dialog don't reach SortUtils.selectedIds. It relies
     * on selectedIds being current, which holds because every path that changes a box also calls
     * updateSelectionCount.
     */
    private void storeFilterPrefs() {
        SortUtils.showRomaji = recogToLearnCheck.isChecked();
        SortUtils.showKana = recogTodayCheck.isChecked();
        SortUtils.showTrad = recogThreeDaysCheck.isChecked();
        SortUtils.showFreq = recogTenDaysCheck.isChecked();
        SortUtils.showNum = recogMoreTenDaysCheck.isChecked();
        SortUtils.showStrokes = writeToLearnCheck.isChecked();
        SortUtils.showMeaning = writeTodayCheck.isChecked();
        SortUtils.showExamples = writeThreeDaysCheck.isChecked();
        SortUtils.showTags = writeTenDaysCheck.isChecked();
        SortUtils.showNotes = writeMoreTenDaysCheck.isChecked();
        SortUtils.selectedIds = new ArrayList(selectedIds);
    }

    /**
     * Callback for the fragment set as this dialog's target; onFiltersApplied fires after
     * storeFilterPrefs, so the new flags and ids are already in SortUtils when it runs.
     */
    public interface FilterListener {
        void onFiltersApplied();
    }

    /**
     * Shows hint 1 while its flag is missing or true, then hint 2 while its flag is, and otherwise
     * hides the text. Once the text is hidden, the outer check makes later calls do nothing, so it
     * does not return while this view lives.
     */
    private void showHintIfNeeded() {
        if (hintText.getVisibility() != View.GONE) {
            SharedPreferences sp = AppPreferences.getPreferences(getContext(), "application_prefs");
            if (sp.getBoolean("filters_hint_1_must_be_displayed", true)) {
                hintText.setText(getText(R.string.filters_tool_hint_1));
                // Each shown hint shakes after a 1500 ms delay for 1500 ms, and does so again
                // every time this method re-shows it.
                YoYo.with(Techniques.Shake).delay(1500L).duration(1500L).playOn(hintText);
            } else if (sp.getBoolean("filters_hint_2_must_be_displayed", true)) {
                hintText.setText(getText(R.string.filters_tool_hint_2));
                YoYo.with(Techniques.Shake).delay(1500L).duration(1500L).playOn(hintText);
            } else {
                hintText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by every short click on an icon or row label; it clears the hint 1 flag and
     * re-evaluates, which moves the text on to hint 2 or hides it.
     */
    private void dismissHint1() {
        SharedPreferences settings = AppPreferences.getPreferences(getContext(), "application_prefs");
        SharedPreferences.Editor gameEditor = settings.edit();
        gameEditor.putBoolean("filters_hint_1_must_be_displayed", false);
        gameEditor.apply();
        showHintIfNeeded();
    }

    /**
     * Called by every long click. While hint 1 is still pending, the text stays on hint 1; when
     * hint 1 is dismissed later, hint 2 is skipped because its flag is already false.
     */
    private void dismissHint2() {
        SharedPreferences settings = AppPreferences.getPreferences(getContext(), "application_prefs");
        SharedPreferences.Editor gameEditor = settings.edit();
        gameEditor.putBoolean("filters_hint_2_must_be_displayed", false);
        gameEditor.apply();
        showHintIfNeeded();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested before the layout is inflated and attached, since
        // Window.requestFeature must come before content is added.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_radicals_flashcards_browse_filters, container, false);
        // The target fragment must implement FilterListener, or this cast throws.
        targetListener = (FilterListener)getTargetFragment();
        // The arguments must carry the id list under this key; ids has to be set before
        // restoreCheckStates counts it.
        ids = getArguments().getIntegerArrayList("args_data_ids_integers");
        bindViews(view);
        restoreCheckStates();
        showHintIfNeeded();
        // Apply stores the states, notifies the target and then closes; nothing is written to
        // SortUtils when the dialog is closed any other way.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeFilterPrefs();
                targetListener.onFiltersApplied();
                dismiss();
            }
        });
        // A short click toggles the whole recog side. The new state is the inverse of the to learn
        // box alone: with to learn checked and the other four mixed, all five end up unchecked.
        recognitionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle all recog checkboxes
                boolean newState = !recogToLearnCheck.isChecked();
                for (Object cb : recogCheckBoxes) {
                    ((CheckBox)cb).setChecked(newState);
                }
                // dismissHint1 touches only hintText, so running it before the recount does not
                // change the count.
                dismissHint1();
                updateSelectionCount();
            }
        });

        // A CheckBox has already toggled itself when its click listener runs, so the recount sees
        // the new state.
        for (Object cb : recogCheckBoxes) {
            ((CheckBox)cb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectionCount();
                }
            });
        }

        // Same toggle for the write side, keyed on the write to learn box.
        writeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newState = !writeToLearnCheck.isChecked();
                for (Object cb : writeCheckBoxes) {
                    ((CheckBox)cb).setChecked(newState);
                }
                dismissHint1();
                updateSelectionCount();
            }
        });

        for (Object cb : writeCheckBoxes) {
            ((CheckBox)cb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectionCount();
                }
            });
        }

        // A short click on a row label toggles that row's recog and write boxes together; both
        // take the inverse of the recog box, so a row with only the write box checked ends with
        // both checked. The four labels below follow the same pattern for their rows.
        toLearnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newState = !recogToLearnCheck.isChecked();
                recogToLearnCheck.setChecked(newState);
                writeToLearnCheck.setChecked(newState);
                dismissHint1();
                updateSelectionCount();
            }
        });
        todayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newState = !recogTodayCheck.isChecked();
                recogTodayCheck.setChecked(newState);
                writeTodayCheck.setChecked(newState);
                dismissHint1();
                updateSelectionCount();
            }
        });
        threeDaysText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newState = !recogThreeDaysCheck.isChecked();
                recogThreeDaysCheck.setChecked(newState);
                writeThreeDaysCheck.setChecked(newState);
                dismissHint1();
                updateSelectionCount();
            }
        });
        skillText10Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newState = !recogTenDaysCheck.isChecked();
                recogTenDaysCheck.setChecked(newState);
                writeTenDaysCheck.setChecked(newState);
                dismissHint1();
                updateSelectionCount();
            }
        });
        moreTenDaysText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newState = !recogMoreTenDaysCheck.isChecked();
                recogMoreTenDaysCheck.setChecked(newState);
                writeMoreTenDaysCheck.setChecked(newState);
                dismissHint1();
                updateSelectionCount();
            }
        });
        // Long clicks isolate a choice: this one checks all recog boxes and clears all write
        // boxes, and the write icon does the reverse.
        recognitionIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object cb : recogCheckBoxes) {
                    ((CheckBox)cb).setChecked(true);
                }
                for (Object cb : writeCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                dismissHint2();
                updateSelectionCount();
                // Returning true consumes the long press, so the short click handler on the same
                // view does not also run.
                return true;
            }
        });
        writeIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object cb : recogCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                for (Object cb : writeCheckBoxes) {
                    ((CheckBox)cb).setChecked(true);
                }
                dismissHint2();
                updateSelectionCount();
                return true;
            }
        });
        // A long click on a row label clears all ten boxes and then checks only that row's pair;
        // the clearing must come first, or the loops would uncheck the pair again.
        toLearnText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object cb : writeCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                for (Object cb : recogCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                dismissHint2();
                // dismissHint2 sits between the clearing and the re-check; it touches only
                // hintText, so the order does not change which boxes end up checked.
                recogToLearnCheck.setChecked(true);
                writeToLearnCheck.setChecked(true);
                updateSelectionCount();
                return true;
            }
        });
        todayText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object cb : writeCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                for (Object cb : recogCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                dismissHint2();
                recogTodayCheck.setChecked(true);
                writeTodayCheck.setChecked(true);
                updateSelectionCount();
                return true;
            }
        });
        threeDaysText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object cb : writeCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                for (Object cb : recogCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                dismissHint2();
                recogThreeDaysCheck.setChecked(true);
                writeThreeDaysCheck.setChecked(true);
                updateSelectionCount();
                return true;
            }
        });
        skillText10Days.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object cb : writeCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                for (Object cb : recogCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                dismissHint2();
                recogTenDaysCheck.setChecked(true);
                writeTenDaysCheck.setChecked(true);
                updateSelectionCount();
                return true;
            }
        });
        moreTenDaysText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object cb : writeCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                for (Object cb : recogCheckBoxes) {
                    ((CheckBox)cb).setChecked(false);
                }
                dismissHint2();
                recogMoreTenDaysCheck.setChecked(true);
                writeMoreTenDaysCheck.setChecked(true);
                updateSelectionCount();
                return true;
            }
        });

        return view;
    }

    /**
     * Sizes the dialog window after super.onStart. It uses 93 percent of the width when the
     * screen_is_large resource is false and 40 percent otherwise, and does nothing while no
     * context is attached.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            if (!getContext().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }
}
