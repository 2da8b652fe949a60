/*
 * Dialog fragment that lets the user choose which flashcard ids to keep by ticking level buckets
 * in two columns: the recognition column classifies ids through SortSettings.cacheById and the
 * write column through SortSettings.cacheByKey. On view creation it reads the ids from its
 * arguments and restores the ten checkbox states from SortSettings flags. It then sorts every id
 * into five buckets per column and writes each bucket's size onto its checkbox. Every tap or long
 * press on a checkbox, column icon or row label ends in updateSelection, which rebuilds the union
 * of checked buckets and shows its size. Apply writes the boxes and the selection back into
 * SortSettings, notifies the target fragment and closes. A hint line shows the first of two
 * pending hints tracked in SharedPreferences; short taps clear the first flag and long presses
 * clear the second.
 */
package app.flashcards.ui2;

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
import app.display.DialogWindowUtils.DialogStyle;
import app.prefs.AppPreferences;
import app.sorting.SortSettings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class FlashcardFilterDialog extends DialogFragment {
    /**
     * Card ids to classify, replaced in onCreateView by the "args_data_ids_integers" argument;
     * updateCounts casts every entry to Integer, so the list must hold only Integer values.
     */
    public ArrayList ids = new ArrayList();
    public ConstraintLayout sortingArea;
    public ConstraintLayout subMenuSorting;
    public TextView jlptLevelsTitle;
    public TextView text10Days;
    public CheckBox writeTodayCheck;
    public CheckBox recogTodayCheck;
    public CheckBox recog3DaysCheck;
    public CheckBox write10DaysCheck;
    public CheckBox recog10DaysCheck;
    public CheckBox writeMore10DaysCheck;
    public CheckBox recogMore10DaysCheck;
    public CheckBox write3DaysCheck;
    public TextView textMore10Days;
    public TextView text3Days;
    public TextView textToday;
    public TextView textToLearn;
    public CheckBox writeToLearnCheck;
    public CheckBox recogToLearnCheck;
    public ImageView recognitionIcon;
    public ImageView writeIcon;
    /**
     * Filled by bindViews in row order new, level 0, 1–3, 4–10, above 10; the icon and long-press
     * handlers loop over these lists to set a whole column at once.
     */
    public ArrayList recognitionChecks = new ArrayList();
    public ArrayList writeChecks = new ArrayList();
    /**
     * The ten bucket lists are cleared and refilled by each updateCounts call; within one column
     * an id lands in at most one bucket.
     */
    public ArrayList recogNewIds = new ArrayList();
    public ArrayList recogLevel0Ids = new ArrayList();
    public ArrayList recogLevel1To3Ids = new ArrayList();
    public ArrayList recogLevel4To10Ids = new ArrayList();
    public ArrayList recogAbove10Ids = new ArrayList();
    public ArrayList writeNewIds = new ArrayList();
    public ArrayList writeLevel0Ids = new ArrayList();
    public ArrayList writeLevel1To3Ids = new ArrayList();
    public ArrayList writeLevel4To10Ids = new ArrayList();
    public ArrayList writeAbove10Ids = new ArrayList();
    public TextView totalRemainingValue;
    public TextView hintText;
    public MaterialButton applyButton;
    /**
     * Taken from the target fragment in onCreateView and called only after Apply has saved the
     * filters.
     */
    public FilterApplyListener listener;
    /**
     * A LinkedHashSet, so an id found in several checked buckets is kept once, in the order it was
     * first added; recognition buckets are added before write buckets.
     */
    public Set selectedIds = new LinkedHashSet();

    /**
     * Must run before anything reads the view fields; applySavedFilters, showHintIfNeeded and
     * every listener set in onCreateView depend on them.
     */
    private void bindViews(View root) {
        sortingArea = root.findViewById(R.id.sorting_area);
        subMenuSorting = root.findViewById(R.id.sub_menu_sorting);
        jlptLevelsTitle = root.findViewById(R.id.jlpt_levels_title);
        text10Days = root.findViewById(R.id.filters_skill_text_10days);
        writeTodayCheck = root.findViewById(R.id.filters_skill_write_chk_today);
        recogTodayCheck = root.findViewById(R.id.filters_skill_recog_chk_today);
        recog3DaysCheck = root.findViewById(R.id.filters_skill_recog_chk_3days);
        write10DaysCheck = root.findViewById(R.id.filters_skill_write_chk_10days);
        recog10DaysCheck = root.findViewById(R.id.filters_skill_recog_chk_10days);
        writeMore10DaysCheck = root.findViewById(R.id.filters_skill_write_chk_more10days);
        recogMore10DaysCheck = root.findViewById(R.id.filters_skill_recog_chk_more10days);
        write3DaysCheck = root.findViewById(R.id.filters_skill_write_chk_3days);
        textMore10Days = root.findViewById(R.id.filters_skill_text_more10days);
        text3Days = root.findViewById(R.id.filters_skill_text_3days);
        textToday = root.findViewById(R.id.filters_skill_text_today);
        textToLearn = root.findViewById(R.id.filters_skill_text_tolearn);
        writeToLearnCheck = root.findViewById(R.id.filters_skill_write_chk_tolearn);
        recogToLearnCheck = root.findViewById(R.id.filters_skill_recog_chk_tolearn);
        recognitionIcon = root.findViewById(R.id.filters_skill_recognition_icon);
        writeIcon = root.findViewById(R.id.filters_skill_write_icon);
        totalRemainingValue = root.findViewById(R.id.total_remaining_value);
        hintText = root.findViewById(R.id.hint_text);
        applyButton = root.findViewById(R.id.button_apply);

        recognitionChecks.add(recogToLearnCheck);
        recognitionChecks.add(recogTodayCheck);
        recognitionChecks.add(recog3DaysCheck);
        recognitionChecks.add(recog10DaysCheck);
        recognitionChecks.add(recogMore10DaysCheck);
        writeChecks.add(writeToLearnCheck);
        writeChecks.add(writeTodayCheck);
        writeChecks.add(write3DaysCheck);
        writeChecks.add(write10DaysCheck);
        writeChecks.add(writeMore10DaysCheck);
    }

    /**
     * Copies ten SortSettings booleans onto the boxes: showReadings through showGrade fill the
     * recognition column from top to bottom, and showJlpt through showNotes fill the write column.
     * saveFilters writes back with the same pairing. The closing updateCounts needs ids to be set
     * already, because it refreshes the counts and the selection for the restored boxes.
     */
    private void applySavedFilters() {
        if (SortSettings.showReadings) {
            recogToLearnCheck.setChecked(true);
        } else {
            recogToLearnCheck.setChecked(false);
        }
        if (SortSettings.showMeanings) {
            recogTodayCheck.setChecked(true);
        } else {
            recogTodayCheck.setChecked(false);
        }
        if (SortSettings.showStrokes) {
            recog3DaysCheck.setChecked(true);
        } else {
            recog3DaysCheck.setChecked(false);
        }

        if (SortSettings.showComponents) {
            recog10DaysCheck.setChecked(true);
        } else {
            recog10DaysCheck.setChecked(false);
        }

        if (SortSettings.showGrade) {
            recogMore10DaysCheck.setChecked(true);
        } else {
            recogMore10DaysCheck.setChecked(false);
        }

        if (SortSettings.showJlpt) {
            writeToLearnCheck.setChecked(true);
        } else {
            writeToLearnCheck.setChecked(false);
        }
        if (SortSettings.showFrequency) {
            writeTodayCheck.setChecked(true);
        } else {
            writeTodayCheck.setChecked(false);
        }
        if (SortSettings.showRadicals) {
            write3DaysCheck.setChecked(true);
        } else {
            write3DaysCheck.setChecked(false);
        }
        if (SortSettings.showTags) {
            write10DaysCheck.setChecked(true);
        } else {
            write10DaysCheck.setChecked(false);
        }
        if (SortSettings.showNotes) {
            writeMore10DaysCheck.setChecked(true);
        } else {
            writeMore10DaysCheck.setChecked(false);
        }
        updateCounts();
    }

    /**
     * Inverse of applySavedFilters with the same field pairing, so reopening the dialog restores
     * the boxes as they were left. The selection is copied into a new ArrayList, which keeps the
     * set's insertion order and is not affected when this dialog later clears selectedIds.
     */
    private void saveFilters() {
        SortSettings.showReadings = recogToLearnCheck.isChecked();
        SortSettings.showMeanings = recogTodayCheck.isChecked();
        SortSettings.showStrokes = recog3DaysCheck.isChecked();
        SortSettings.showComponents = recog10DaysCheck.isChecked();
        SortSettings.showGrade = recogMore10DaysCheck.isChecked();
        SortSettings.showJlpt = writeToLearnCheck.isChecked();
        SortSettings.showFrequency = writeTodayCheck.isChecked();
        SortSettings.showRadicals = write3DaysCheck.isChecked();
        SortSettings.showTags = write10DaysCheck.isChecked();
        SortSettings.showNotes = writeMore10DaysCheck.isChecked();
        SortSettings.selectedIds = new ArrayList(selectedIds);
    }

    /**
     * Classifies every id twice, once per column: no cache entry goes to the new bucket, level 0
     * to the level-0 bucket, then 1–3, 4–10 and above 10. For example, if cacheById maps 12 to 2
     * and cacheByKey has no 12, id 12 goes to recogLevel1To3Ids and writeNewIds. A negative cached
     * level matches none of the branches, so that id is counted in no bucket of that column.
     */
    public final void updateCounts() {
        recogNewIds.clear();
        recogLevel0Ids.clear();
        recogLevel1To3Ids.clear();
        recogLevel4To10Ids.clear();
        recogAbove10Ids.clear();
        writeNewIds.clear();
        writeLevel0Ids.clear();
        writeLevel1To3Ids.clear();
        writeLevel4To10Ids.clear();
        writeAbove10Ids.clear();

        for (int i = 0; i < ids.size(); i++) {
            // The Integer id is converted to a Long for the lookup; under equals an Integer never
            // matches a Long key, so the conversion is what lets ids match Long-keyed entries.
            if (!SortSettings.cacheById.containsKey(new Long((Integer) ids.get(i)))) {
                recogNewIds.add((Integer) ids.get(i));
            } else {
                // The cast unboxes the cached value, so every key present in the cache must map to
                // a non-null number.
                int level = (int) SortSettings.cacheById.get(new Long((Integer) ids.get(i)));
                if (level >= 0 && level <= 3) {
                    if (level == 0) {
                        recogLevel0Ids.add((Integer) ids.get(i));
                    } else {
                        recogLevel1To3Ids.add((Integer) ids.get(i));
                    }
                } else if (level >= 4 && level <= 10) {
                    recogLevel4To10Ids.add((Integer) ids.get(i));
                } else if (level > 10) {
                    recogAbove10Ids.add((Integer) ids.get(i));
                }
            }
        }

        // The same thresholds applied to cacheByKey fill the write column.
        for (int i = 0; i < ids.size(); i++) {
            if (!SortSettings.cacheByKey.containsKey(new Long((Integer) ids.get(i)))) {
                writeNewIds.add((Integer) ids.get(i));
            } else {
                int level = (int) SortSettings.cacheByKey.get(new Long((Integer) ids.get(i)));
                if (level >= 0 && level <= 3) {
                    if (level == 0) {
                        writeLevel0Ids.add((Integer) ids.get(i));
                    } else {
                        writeLevel1To3Ids.add((Integer) ids.get(i));
                    }
                } else if (level >= 4 && level <= 10) {
                    writeLevel4To10Ids.add((Integer) ids.get(i));
                } else if (level > 10) {
                    writeAbove10Ids.add((Integer) ids.get(i));
                }
            }
        }

        // Each checkbox's text is its bucket count; the row names come from the separate TextViews
        // such as textToday.
        recogToLearnCheck.setText(String.valueOf(recogNewIds.size()));
        recogTodayCheck.setText(String.valueOf(recogLevel0Ids.size()));
        recog3DaysCheck.setText(String.valueOf(recogLevel1To3Ids.size()));
        recog10DaysCheck.setText(String.valueOf(recogLevel4To10Ids.size()));
        recogMore10DaysCheck.setText(String.valueOf(recogAbove10Ids.size()));
        writeToLearnCheck.setText(String.valueOf(writeNewIds.size()));
        writeTodayCheck.setText(String.valueOf(writeLevel0Ids.size()));
        write3DaysCheck.setText(String.valueOf(writeLevel1To3Ids.size()));
        write10DaysCheck.setText(String.valueOf(writeLevel4To10Ids.size()));
        writeMore10DaysCheck.setText(String.valueOf(writeAbove10Ids.size()));
        updateSelection();
    }

    /**
     * Works only from the bucket lists of the last updateCounts call, without reading the caches,
     * so it can run on every tap. Example: recognition new = {1, 2} and write level 0 = {2, 3},
     * with both boxes checked, gives selectedIds {1, 2, 3}. With every box unchecked the set is
     * empty.
     */
    public final void updateSelection() {
        selectedIds.clear();
        if (recogToLearnCheck.isChecked()) {
            selectedIds.addAll(recogNewIds);
        }
        if (recogTodayCheck.isChecked()) {
            selectedIds.addAll(recogLevel0Ids);
        }
        if (recog3DaysCheck.isChecked()) {
            selectedIds.addAll(recogLevel1To3Ids);
        }
        if (recog10DaysCheck.isChecked()) {
            selectedIds.addAll(recogLevel4To10Ids);
        }
        if (recogMore10DaysCheck.isChecked()) {
            selectedIds.addAll(recogAbove10Ids);
        }

        if (writeToLearnCheck.isChecked()) {
            selectedIds.addAll(writeNewIds);
        }
        if (writeTodayCheck.isChecked()) {
            selectedIds.addAll(writeLevel0Ids);
        }
        if (write3DaysCheck.isChecked()) {
            selectedIds.addAll(writeLevel1To3Ids);
        }
        if (write10DaysCheck.isChecked()) {
            selectedIds.addAll(writeLevel4To10Ids);
        }
        if (writeMore10DaysCheck.isChecked()) {
            selectedIds.addAll(writeAbove10Ids);
        }
        // Shown in parentheses, so the example above displays "(3)" and an empty selection "(0)".
        totalRemainingValue.setText("(" + selectedIds.size() + ")");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // remove the dialog title
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The fragment's view is not yet set as the dialog content here, and requestFeature is
            // only allowed before content is added to the window.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        final View root = inflater.inflate(R.layout.fragment_kana_flashcards_browse_filters, container, false);

        // The target fragment must implement FilterApplyListener, or this cast fails; the Apply
        // click also calls through this reference.
        listener = (FilterApplyListener) getTargetFragment();
        // The arguments must carry this key; the list replaces the empty one from the field
        // initializer and must be in place before applySavedFilters counts it.
        ids = getArguments().getIntegerArrayList("args_data_ids_integers");
        bindViews(root);
        applySavedFilters();
        showHintIfNeeded();
        // Saving comes before onApply, so SortSettings already holds the new values when the
        // listener runs; dismiss comes last.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFilters();
                listener.onApply();
                dismiss();
            }
        });

        // A tap toggles the whole recognition column, decided by the new-bucket box alone: if it
        // is checked, all five boxes are cleared, otherwise all five are checked. Example: with
        // only the level-0 box checked, a tap checks all five.
        recognitionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recogToLearnCheck.isChecked()) {
                    for (Object osCheck : recognitionChecks) {
                        CheckBox recogCheck = (CheckBox) osCheck;
                        recogCheck.setChecked(false);
                    }
                } else {
                    for (Object osCheck : recognitionChecks) {
                        CheckBox recogCheck = (CheckBox) osCheck;
                        recogCheck.setChecked(true);
                    }
                }
                // Calling setChecked from code does not fire the boxes' OnClickListeners, so the
                // selection is recomputed here explicitly; a short tap also retires the first
                // hint.
                dismissFirstHint();
                updateSelection();
            }
        });

        // By the time onClick runs, the box has already toggled itself, so only the selection
        // needs recomputing; direct box taps leave the hints alone.
        for (Object osCheck : recognitionChecks) {
            CheckBox recogCheck = (CheckBox) osCheck;
            recogCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelection();
                }
            });
        }

        // The same column toggle for the write column, keyed on the write column's new-bucket box.
        writeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (writeToLearnCheck.isChecked()) {
                    for (Object osCheck : writeChecks) {
                        CheckBox writeCheck = (CheckBox) osCheck;
                        writeCheck.setChecked(false);
                    }
                } else {
                    for (Object osCheck : writeChecks) {
                        CheckBox writeCheck = (CheckBox) osCheck;
                        writeCheck.setChecked(true);
                    }
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        for (Object osCheck : writeChecks) {
            CheckBox writeCheck = (CheckBox) osCheck;
            writeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelection();
                }
            });
        }

        // A row label tap sets the row's two boxes together, keyed on the recognition box.
        // Example: recognition checked and write unchecked leaves both unchecked.
        textToLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recogToLearnCheck.isChecked()) {
                    recogToLearnCheck.setChecked(false);
                    writeToLearnCheck.setChecked(false);
                } else {
                    recogToLearnCheck.setChecked(true);
                    writeToLearnCheck.setChecked(true);
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        // Same paired toggle for the level-0 row.
        textToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recogTodayCheck.isChecked()) {
                    recogTodayCheck.setChecked(false);
                    writeTodayCheck.setChecked(false);
                } else {
                    recogTodayCheck.setChecked(true);
                    writeTodayCheck.setChecked(true);
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        // Same paired toggle for the 1–3 row.
        text3Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recog3DaysCheck.isChecked()) {
                    recog3DaysCheck.setChecked(false);
                    write3DaysCheck.setChecked(false);
                } else {
                    recog3DaysCheck.setChecked(true);
                    write3DaysCheck.setChecked(true);
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        // Same paired toggle for the 4–10 row.
        text10Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recog10DaysCheck.isChecked()) {
                    recog10DaysCheck.setChecked(false);
                    write10DaysCheck.setChecked(false);
                } else {
                    recog10DaysCheck.setChecked(true);
                    write10DaysCheck.setChecked(true);
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        // Same paired toggle for the above-10 row.
        textMore10Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recogMore10DaysCheck.isChecked()) {
                    recogMore10DaysCheck.setChecked(false);
                    writeMore10DaysCheck.setChecked(false);
                } else {
                    recogMore10DaysCheck.setChecked(true);
                    writeMore10DaysCheck.setChecked(true);
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        // A long press keeps only the recognition column: it checks all recognition boxes and
        // clears all write boxes. Returning true consumes the press, so the tap listener above
        // does not also run; long presses retire the second hint.
        recognitionIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object osCheck : recognitionChecks) {
                    CheckBox recogCheck = (CheckBox) osCheck;
                    recogCheck.setChecked(true);
                }
                for (Object osCheck : writeChecks) {
                    CheckBox writeCheck = (CheckBox) osCheck;
                    writeCheck.setChecked(false);
                }
                dismissSecondHint();
                updateSelection();
                return true;
            }
        });

        // Mirror of the recognition long press: only the write column ends up checked.
        writeIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object osCheck : recognitionChecks) {
                    CheckBox recogCheck = (CheckBox) osCheck;
                    recogCheck.setChecked(false);
                }
                for (Object osCheck : writeChecks) {
                    CheckBox writeCheck = (CheckBox) osCheck;
                    writeCheck.setChecked(true);
                }
                dismissSecondHint();
                updateSelection();
                return true;
            }
        });

        // A long press isolates the row by clearing all ten boxes and then checking this row's
        // pair. Because clearing comes first, the pair always ends up checked, whatever its state
        // before.
        textToLearn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object osCheck : writeChecks) {
                    CheckBox writeCheck = (CheckBox) osCheck;
                    writeCheck.setChecked(false);
                }
                for (Object osCheck : recognitionChecks) {
                    CheckBox recogCheck = (CheckBox) osCheck;
                    recogCheck.setChecked(false);
                }
                dismissSecondHint();
                recogToLearnCheck.setChecked(true);
                writeToLearnCheck.setChecked(true);
                updateSelection();
                return true;
            }
        });

        // Same isolation for the level-0 row.
        textToday.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object osCheck : writeChecks) {
                    CheckBox writeCheck = (CheckBox) osCheck;
                    writeCheck.setChecked(false);
                }
                for (Object osCheck : recognitionChecks) {
                    CheckBox recogCheck = (CheckBox) osCheck;
                    recogCheck.setChecked(false);
                }
                dismissSecondHint();
                recogTodayCheck.setChecked(true);
                writeTodayCheck.setChecked(true);
                updateSelection();
                return true;
            }
        });

        // Same isolation for the 1–3 row.
        text3Days.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object osCheck : writeChecks) {
                    CheckBox writeCheck = (CheckBox) osCheck;
                    writeCheck.setChecked(false);
                }
                for (Object osCheck : recognitionChecks) {
                    CheckBox recogCheck = (CheckBox) osCheck;
                    recogCheck.setChecked(false);
                }
                dismissSecondHint();
                recog3DaysCheck.setChecked(true);
                write3DaysCheck.setChecked(true);
                updateSelection();
                return true;
            }
        });

        // Same isolation for the 4–10 row.
        text10Days.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object osCheck : writeChecks) {
                    CheckBox writeCheck = (CheckBox) osCheck;
                    writeCheck.setChecked(false);
                }
                for (Object osCheck : recognitionChecks) {
                    CheckBox recogCheck = (CheckBox) osCheck;
                    recogCheck.setChecked(false);
                }
                dismissSecondHint();
                recog10DaysCheck.setChecked(true);
                write10DaysCheck.setChecked(true);
                updateSelection();
                return true;
            }
        });

        // Same isolation for the above-10 row.
        textMore10Days.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                for (Object osCheck : writeChecks) {
                    CheckBox writeCheck = (CheckBox) osCheck;
                    writeCheck.setChecked(false);
                }
                for (Object osCheck : recognitionChecks) {
                    CheckBox recogCheck = (CheckBox) osCheck;
                    recogCheck.setChecked(false);
                }
                dismissSecondHint();
                recogMore10DaysCheck.setChecked(true);
                writeMore10DaysCheck.setChecked(true);
                updateSelection();
                return true;
            }
        });

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Styling is skipped when getActivity() returns null.
        if (getActivity() != null) {
            // The screen_is_large resource picks the width ratio: 0.4 on large screens and 0.93
            // otherwise. This is applied in onStart, when the dialog's window exists.
            if (getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogStyle.fromWidthRatio(0.4f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogStyle.fromWidthRatio(0.93f));
            }
        }
    }

    /**
     * Once hintText is GONE, the early return keeps it hidden for the life of this view. Otherwise
     * hint 1 shows while its flag is true (the default when unset), then hint 2 while its flag is
     * true, and the line is hidden when both are cleared. Each call that shows a hint replays the
     * shake, which starts after 1500 ms and lasts 1500 ms. Example: after the first icon tap, flag
     * 1 is false and flag 2 still true, so the text switches to hint 2 and shakes.
     */
    public final void showHintIfNeeded() {
        if (hintText.getVisibility() == View.GONE) {
            return;
        }
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        if (prefs.getBoolean("filters_hint_1_must_be_displayed", true)) {
            hintText.setText(getText(R.string.filters_tool_hint_1));
            YoYo.with(Techniques.Shake).delay(1500).duration(1500).playOn(hintText);
        } else if (prefs.getBoolean("filters_hint_2_must_be_displayed", true)) {
            hintText.setText(getText(R.string.filters_tool_hint_2));
            YoYo.with(Techniques.Shake).delay(1500).duration(1500).playOn(hintText);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so
     * the showHintIfNeeded call that follows already sees the cleared flag. This runs on every
     * short icon or row-label tap, even when the flag is already false.
     */
    public final void dismissFirstHint() {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("filters_hint_1_must_be_displayed", false);
        editor.apply();
        showHintIfNeeded();
    }

    /**
     * If hint 1 is still pending, the text stays on hint 1, but hint 2 will not appear later; the
     * next dismissFirstHint then hides the line.
     */
    public final void dismissSecondHint() {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("filters_hint_2_must_be_displayed", false);
        editor.apply();
        showHintIfNeeded();
    }

    /**
     * Callback for the target fragment. onApply takes no arguments, so the result is read from
     * SortSettings, which saveFilters has already updated.
     */
    public interface FilterApplyListener {
        void onApply();
    }
}
