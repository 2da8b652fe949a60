/*
 * Lets the user choose which vocabulary items to review. It sorts a list of item ids from the
 * fragment arguments into five buckets per skill, recognition and writing, and lets the user check
 * any mix of the ten buckets. Each id's bucket comes from its delay in one of two static caches on
 * VocabularyIdLoader, and the checkbox states start from static flags on that same class. Any
 * change to a check recomputes the union of the checked buckets and shows its size. Apply writes
 * the flags and selected ids back to VocabularyIdLoader, notifies the target fragment's
 * FilterListener and dismisses; two one-time hints are tracked in shared preferences.
 */
package app.flashcards.filters;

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
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import vocabulary2.VocabularyIdLoader;

/**
 * The view fields stay null until onCreateView has run bindViews, and every helper below reads
 * them, so none of the helpers can be called before that.
 */
public class FlashcardFiltersDialog extends DialogFragment {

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
    public CheckBox recogToLearnCheck;
    public CheckBox writeToLearnCheck;
    public TextView threeDaysLabel;
    public TextView todayLabel;
    public TextView toLearnLabel;
    public TextView moreThan10DaysLabel;
    public ImageView recognitionIcon;
    public ImageView writeIcon;
    public TextView totalRemainingText;
    public MaterialButton applyButton;
    public TextView hintText;

    /**
     * Taken from the target fragment in onCreateView; the apply handler calls it after the static
     * state has been written, so the target can already read the new wordIdList.
     */
    public FilterListener listener;

    /**
     * Raw list whose elements are unboxed with (int) casts, so it must hold only Integer values;
     * onCreateView replaces this empty list with the one from the arguments.
     */
    public ArrayList itemIds = new ArrayList<Integer>();
    /**
     * Each list holds the five checkboxes of one skill in the order to learn, today, 3 days, 10
     * days, more than 10 days; the icon handlers loop over them to set a whole skill at once.
     */
    public ArrayList recognitionChecks = new ArrayList();
    public ArrayList writeChecks = new ArrayList();

    /**
     * Per-bucket id lists, cleared and refilled by every updateCounts call; an id sits in at most
     * one recognition list and at most one write list, and can sit in one of each.
     */
    public ArrayList recogToLearnIds = new ArrayList<Integer>();;
    public ArrayList recogTodayIds = new ArrayList<Integer>();;
    public ArrayList recog3DaysIds = new ArrayList<Integer>();;
    public ArrayList recog10DaysIds = new ArrayList<Integer>();;
    public ArrayList recogMore10DaysIds = new ArrayList<Integer>();;
    public ArrayList writeToLearnIds = new ArrayList<Integer>();;
    public ArrayList writeTodayIds = new ArrayList<Integer>();;
    public ArrayList write3DaysIds = new ArrayList<Integer>();;
    public ArrayList write10DaysIds = new ArrayList<Integer>();;
    public ArrayList writeMore10DaysIds = new ArrayList<Integer>();;

    /**
     * Union of the checked buckets. As a set, an id in both a checked recognition bucket and a
     * checked write bucket counts once; as a linked set, it keeps the order the buckets were added
     * in updateSelection, which becomes the order of wordIdList.
     */
    public Set selectedIds = new LinkedHashSet<Integer>();


    /**
     * Finds every widget in the inflated layout and builds the two per-skill lists. It appends to
     * recognitionChecks and writeChecks without clearing them, so a second call would put each
     * checkbox in its list twice.
     */
    private void bindViews(View view) {
        sortingArea = view.findViewById(R.id.sorting_area);
        subMenuSorting = view.findViewById(R.id.sub_menu_sorting);

        jlptLevelsTitle = view.findViewById(R.id.jlpt_levels_title);
        text10Days = view.findViewById(R.id.filters_skill_text_10days);
        writeTodayCheck = view.findViewById(R.id.filters_skill_write_chk_today);
        recogTodayCheck = view.findViewById(R.id.filters_skill_recog_chk_today);
        recog3DaysCheck = view.findViewById(R.id.filters_skill_recog_chk_3days);
        write10DaysCheck = view.findViewById(R.id.filters_skill_write_chk_10days);
        recog10DaysCheck = view.findViewById(R.id.filters_skill_recog_chk_10days);
        writeMore10DaysCheck = view.findViewById(R.id.filters_skill_write_chk_more10days);
        recogMore10DaysCheck = view.findViewById(R.id.filters_skill_recog_chk_more10days);
        write3DaysCheck = view.findViewById(R.id.filters_skill_write_chk_3days);
        moreThan10DaysLabel = view.findViewById(R.id.filters_skill_text_more10days);
        threeDaysLabel = view.findViewById(R.id.filters_skill_text_3days);
        todayLabel = view.findViewById(R.id.filters_skill_text_today);
        toLearnLabel = view.findViewById(R.id.filters_skill_text_tolearn);
        writeToLearnCheck = view.findViewById(R.id.filters_skill_write_chk_tolearn);
        recogToLearnCheck = view.findViewById(R.id.filters_skill_recog_chk_tolearn);

        recognitionIcon = view.findViewById(R.id.filters_skill_recognition_icon);
        writeIcon = view.findViewById(R.id.filters_skill_write_icon);

        totalRemainingText = view.findViewById(R.id.total_remaining_value);

        hintText = view.findViewById(R.id.hint_text);

        applyButton = view.findViewById(R.id.button_apply);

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
     * Sets each of the ten checkboxes from its matching static flag, so the dialog reopens with
     * the choice last applied, then recomputes the buckets and the selection. setChecked fires no
     * click listener, and the listeners are only attached later in onCreateView anyway.
     */
    private void restoreCheckStates() {
        if(VocabularyIdLoader.showRecogToLearn) recogToLearnCheck.setChecked(true);
        else recogToLearnCheck.setChecked(false);

        if(VocabularyIdLoader.showRecogToday) recogTodayCheck.setChecked(true);
        else recogTodayCheck.setChecked(false);

        if(VocabularyIdLoader.showRecog3Days) recog3DaysCheck.setChecked(true);
        else recog3DaysCheck.setChecked(false);

        if(VocabularyIdLoader.showRecog10Days) recog10DaysCheck.setChecked(true);
        else recog10DaysCheck.setChecked(false);

        if(VocabularyIdLoader.showRecogMore10Days) recogMore10DaysCheck.setChecked(true);
        else recogMore10DaysCheck.setChecked(false);

        if(VocabularyIdLoader.showWriteToLearn) writeToLearnCheck.setChecked(true);
        else writeToLearnCheck.setChecked(false);

        if(VocabularyIdLoader.showWriteToday) writeTodayCheck.setChecked(true);
        else writeTodayCheck.setChecked(false);

        if(VocabularyIdLoader.showWrite3Days) write3DaysCheck.setChecked(true);
        else write3DaysCheck.setChecked(false);

        if(VocabularyIdLoader.showWrite10Days) write10DaysCheck.setChecked(true);
        else write10DaysCheck.setChecked(false);

        if(VocabularyIdLoader.showWriteMore10Days) writeMore10DaysCheck.setChecked(true);
        else writeMore10DaysCheck.setChecked(false);

        updateCounts();
    }

    /**
     * Sorts every id into the buckets, labels each checkbox with its bucket size, then refreshes
     * the selection. Each skill has its own full pass over the ids, so an empty id list leaves all
     * ten counts at 0.
     */
    private void updateCounts() {
        recogToLearnIds.clear();
        recogTodayIds.clear();
        recog3DaysIds.clear();
        recog10DaysIds.clear();
        recogMore10DaysIds.clear();
        writeToLearnIds.clear();
        writeTodayIds.clear();
        write3DaysIds.clear();
        write10DaysIds.clear();
        writeMore10DaysIds.clear();
        int delay;

        // Recognition rule: an id with no idCache entry is to learn; otherwise delay 0 is today, 1
        // to 3 is 3 days, 4 to 10 is 10 days and above 10 is more than 10 days. For example, delay
        // 3 goes to recog3DaysIds and delay 4 to recog10DaysIds; a negative delay matches no
        // branch, so that id lands in no recognition bucket.
        for(int i = 0; i < itemIds.size(); i++) {
            // First check recognition counts, separated in 5 keys

            if(VocabularyIdLoader.idCache.containsKey(new Long((int)itemIds.get(i))) == false) {
                recogToLearnIds.add((int)itemIds.get(i));
            }
            else {
                delay = (int)VocabularyIdLoader.idCache.get(new Long((int)itemIds.get(i)));
                if(delay >= 0 && delay <= 3) {
                    if(delay == 0) recogTodayIds.add((int)itemIds.get(i));
                    else recog3DaysIds.add((int)itemIds.get(i));
                }
                else if(delay >= 4 && delay <= 10) {
                    recog10DaysIds.add((int)itemIds.get(i));
                }
                else if(delay > 10) {
                    recogMore10DaysIds.add((int)itemIds.get(i));
                }
            }
        }
        // Same split for writing, but read from rowCache, so one id can be, for example, to learn
        // for writing while due today for recognition.
        for(int i = 0; i < itemIds.size(); i++) {
            // Check now write counts, separated in 5 keys

            if(VocabularyIdLoader.rowCache.containsKey(new Long((int)itemIds.get(i))) == false) {
                writeToLearnIds.add((int)itemIds.get(i));
            }
            else {
                delay = (int)VocabularyIdLoader.rowCache.get(new Long((int)itemIds.get(i)));
                if(delay >= 0 && delay <= 3) {
                    if(delay == 0) writeTodayIds.add((int)itemIds.get(i));
                    else write3DaysIds.add((int)itemIds.get(i));
                }
                else if(delay >= 4 && delay <= 10) {
                    write10DaysIds.add((int)itemIds.get(i));
                }
                else if(delay > 10) {
                    writeMore10DaysIds.add((int)itemIds.get(i));
                }
            }
        }

        // The count is the checkbox's own label text.
        recogToLearnCheck.setText(String.valueOf(recogToLearnIds.size()));
        recogTodayCheck.setText(String.valueOf(recogTodayIds.size()));
        recog3DaysCheck.setText(String.valueOf(recog3DaysIds.size()));
        recog10DaysCheck.setText(String.valueOf(recog10DaysIds.size()));
        recogMore10DaysCheck.setText(String.valueOf(recogMore10DaysIds.size()));

        writeToLearnCheck.setText(String.valueOf(writeToLearnIds.size()));
        writeTodayCheck.setText(String.valueOf(writeTodayIds.size()));
        write3DaysCheck.setText(String.valueOf(write3DaysIds.size()));
        write10DaysCheck.setText(String.valueOf(write10DaysIds.size()));
        writeMore10DaysCheck.setText(String.valueOf(writeMore10DaysIds.size()));

        // Runs last because the selection is built from the lists just refilled.
        updateSelection();
    }

    /**
     * Rebuilds selectedIds from scratch as the union of the checked buckets and shows its size.
     * For example, ids {1,2,3} in recogTodayIds and {3,4} in writeTodayIds, with both boxes
     * checked, give {1,2,3,4} and the text (4), not (5).
     */
    private void updateSelection() {
        selectedIds.clear();

        if(recogToLearnCheck.isChecked()) selectedIds.addAll(recogToLearnIds);
        if(recogTodayCheck.isChecked()) selectedIds.addAll(recogTodayIds);
        if(recog3DaysCheck.isChecked()) selectedIds.addAll(recog3DaysIds);
        if(recog10DaysCheck.isChecked()) selectedIds.addAll(recog10DaysIds);
        if(recogMore10DaysCheck.isChecked()) selectedIds.addAll(recogMore10DaysIds);
        if(writeToLearnCheck.isChecked()) selectedIds.addAll(writeToLearnIds);
        if(writeTodayCheck.isChecked()) selectedIds.addAll(writeTodayIds);
        if(write3DaysCheck.isChecked()) selectedIds.addAll(write3DaysIds);
        if(write10DaysCheck.isChecked()) selectedIds.addAll(write10DaysIds);
        if(writeMore10DaysCheck.isChecked()) selectedIds.addAll(writeMore10DaysIds);

        totalRemainingText.setText("(" + selectedIds.size() + ")");
    }

    /**
     * Copies the ten check states into the static flags that restoreCheckStates reads next time.
     * It then replaces wordIdList with a new list built from selectedIds in its iteration order.
     * Because wordIdList comes from selectedIds and not from the boxes, every handler that changes
     * a check must call updateSelection for the two to agree.
     */
    private void writeFilterStateToCache() {
        VocabularyIdLoader.showRecogToLearn = recogToLearnCheck.isChecked();
        VocabularyIdLoader.showRecogToday = recogTodayCheck.isChecked();
        VocabularyIdLoader.showRecog3Days = recog3DaysCheck.isChecked();
        VocabularyIdLoader.showRecog10Days = recog10DaysCheck.isChecked();
        VocabularyIdLoader.showRecogMore10Days = recogMore10DaysCheck.isChecked();
        VocabularyIdLoader.showWriteToLearn = writeToLearnCheck.isChecked();
        VocabularyIdLoader.showWriteToday = writeTodayCheck.isChecked();
        VocabularyIdLoader.showWrite3Days = write3DaysCheck.isChecked();
        VocabularyIdLoader.showWrite10Days = write10DaysCheck.isChecked();
        VocabularyIdLoader.showWriteMore10Days = writeMore10DaysCheck.isChecked();
        VocabularyIdLoader.wordIdList = new ArrayList<Integer>(selectedIds);
    }

    /**
     * Picks the hint: hint 1 while its flag is true, otherwise hint 2 while its flag is true,
     * otherwise the text is hidden. Both flags default to true when absent, so a first run shows
     * hint 1. Once the text is GONE, the early return keeps it hidden for the life of this view.
     */
    private void updateHintVisibility() {
        if(hintText.getVisibility() == View.GONE) {
            return;
        }

        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        boolean hint1 = prefs.getBoolean("filters_hint_1_must_be_displayed", true);
        boolean hint2 = prefs.getBoolean("filters_hint_2_must_be_displayed", true);

        if(hint1) {
            hintText.setText(getText(R.string.filters_tool_hint_1));
            // The shake starts 1500 ms after this call and lasts 1500 ms; it replays on each later
            // call while a hint is still shown.
            YoYo.with(Techniques.Shake)
                    .delay(1500)
                    .duration(1500)
                    .playOn(hintText);
        }
        else if(hint2) {
            hintText.setText(getText(R.string.filters_tool_hint_2));
            YoYo.with(Techniques.Shake)
                    .delay(1500)
                    .duration(1500)
                    .playOn(hintText);
        }
        else {
            hintText.setVisibility(View.GONE);
        }
    }

    /**
     * Marks hint 1 as seen, then re-evaluates so the text switches to hint 2 or hides. apply
     * writes to disk in the background but updates the in-memory preferences at once, so
     * updateHintVisibility already reads false.
     */
    private void dismissFirstHint() {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("filters_hint_1_must_be_displayed", false);
        editor.apply();
        updateHintVisibility();
    }

    /**
     * While hint 1 is still unseen it keeps priority, so the visible text stays the same until
     * hint 1 is dismissed too.
     */
    private void dismissSecondHint() {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("filters_hint_2_must_be_displayed", false);
        editor.apply();
        updateHintVisibility();
    }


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
        // The no-title feature has to be requested before the dialog's content is set; getDialog
        // is null when this fragment is not shown as a dialog, and the guard skips the call then.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.fragment_dorbeno_flashcards_browse_filters, container, false);
        // The target fragment must implement FilterListener or this cast throws
        // ClassCastException.
        listener = (FilterListener)getTargetFragment();
        // Arguments must be present and hold an integer list under this key, since updateCounts
        // reads its size directly.
        itemIds = getArguments().getIntegerArrayList("args_data_ids_integers");

        // Views must be bound before restoreCheckStates reads and sets them.
        bindViews(view);
        restoreCheckStates();
        updateHintVisibility();

        // The static state is written first so the listener sees the new flags and wordIdList;
        // dismiss comes last.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeFilterStateToCache();
                listener.onApply();
                dismiss();
            }
        });

        // Toggles the whole recognition column using the to-learn box as the reference: if it is
        // checked all five are cleared, otherwise all five are checked. With to learn checked and
        // today unchecked, for example, one click clears all five. setChecked fires no click
        // listener, so updateSelection is called explicitly.
        recognitionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recogToLearnCheck.isChecked()) {
                    for(Object i : recognitionChecks) {
                        ((CheckBox)i).setChecked(false);
                    }
                }
                else {
                    for(Object i : recognitionChecks) {
                        ((CheckBox)i).setChecked(true);
                    }
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        // A CheckBox toggles itself before its click listener runs, so updateSelection already
        // sees the new state.
        for(Object i : recognitionChecks) {
            ((CheckBox)i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateSelection();
                }
            });
        }

        writeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(writeToLearnCheck.isChecked()) {
                    for(Object i : writeChecks) {
                        ((CheckBox)i).setChecked(false);
                    }
                }
                else {
                    for(Object i : writeChecks) {
                        ((CheckBox)i).setChecked(true);
                    }
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        for(Object i : writeChecks) {
            ((CheckBox)i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateSelection();
                }
            });
        }

        // A row label toggles both boxes of its row, deciding from the recognition box alone; if
        // only the write box was checked, both become checked. The four row labels below follow
        // the same pattern.
        toLearnLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recogToLearnCheck.isChecked()) {
                    recogToLearnCheck.setChecked(false);
                    writeToLearnCheck.setChecked(false);
                }
                else {
                    recogToLearnCheck.setChecked(true);
                    writeToLearnCheck.setChecked(true);
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        todayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recogTodayCheck.isChecked()) {
                    recogTodayCheck.setChecked(false);
                    writeTodayCheck.setChecked(false);
                }
                else {
                    recogTodayCheck.setChecked(true);
                    writeTodayCheck.setChecked(true);
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        threeDaysLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recog3DaysCheck.isChecked()) {
                    recog3DaysCheck.setChecked(false);
                    write3DaysCheck.setChecked(false);
                }
                else {
                    recog3DaysCheck.setChecked(true);
                    write3DaysCheck.setChecked(true);
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        text10Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recog10DaysCheck.isChecked()) {
                    recog10DaysCheck.setChecked(false);
                    write10DaysCheck.setChecked(false);
                }
                else {
                    recog10DaysCheck.setChecked(true);
                    write10DaysCheck.setChecked(true);
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        moreThan10DaysLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recogMore10DaysCheck.isChecked()) {
                    recogMore10DaysCheck.setChecked(false);
                    writeMore10DaysCheck.setChecked(false);
                }
                else {
                    recogMore10DaysCheck.setChecked(true);
                    writeMore10DaysCheck.setChecked(true);
                }
                dismissFirstHint();
                updateSelection();
            }
        });

        // A long press on an icon keeps only that skill: its five boxes are checked and the other
        // skill's five are cleared. Returning true consumes the long press, so the ordinary click
        // handler does not also run and toggle the column back.
        recognitionIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                for(Object i : recognitionChecks) {
                    ((CheckBox)i).setChecked(true);
                }
                for(Object i : writeChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                dismissSecondHint();
                updateSelection();
                return true;
            }
        });

        writeIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                for(Object i : recognitionChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                for(Object i : writeChecks) {
                    ((CheckBox)i).setChecked(true);
                }
                dismissSecondHint();
                updateSelection();
                return true;
            }
        });

        // A long press on a row label selects only that row: all ten boxes are cleared, then the
        // row's two boxes are checked, so the result does not depend on what was checked before.
        toLearnLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                for(Object i : writeChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                for(Object i : recognitionChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                // The hint update only touches the hint text, so placing it between the clearing
                // and the row checks leaves the final check states unchanged.
                dismissSecondHint();
                recogToLearnCheck.setChecked(true);
                writeToLearnCheck.setChecked(true);
                updateSelection();
                return true;
            }
        });

        todayLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                for(Object i : writeChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                for(Object i : recognitionChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                dismissSecondHint();
                recogTodayCheck.setChecked(true);
                writeTodayCheck.setChecked(true);
                updateSelection();
                return true;
            }
        });

        threeDaysLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                for(Object i : writeChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                for(Object i : recognitionChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                dismissSecondHint();
                recog3DaysCheck.setChecked(true);
                write3DaysCheck.setChecked(true);
                updateSelection();
                return true;
            }
        });

        text10Days.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                for(Object i : writeChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                for(Object i : recognitionChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                dismissSecondHint();
                recog10DaysCheck.setChecked(true);
                write10DaysCheck.setChecked(true);
                updateSelection();
                return true;
            }
        });

        moreThan10DaysLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                for(Object i : writeChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                for(Object i : recognitionChecks) {
                    ((CheckBox)i).setChecked(false);
                }
                dismissSecondHint();
                recogMore10DaysCheck.setChecked(true);
                writeMore10DaysCheck.setChecked(true);
                updateSelection();
                return true;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window size is set here because the dialog window exists by onStart. Nothing is
        // applied when getActivity() returns null. The width ratio is 0.93 on screens not flagged large and
        // 0.4 on large ones.
        if (getActivity() != null) {
            if(getActivity().getResources().getBoolean(R.bool.screen_is_large) == false) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            }
            else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }


    /**
     *  Internal dialog communication
     */

    public interface FilterListener {
        /**
         * No data is passed; implementations read the new selection from VocabularyIdLoader, which
         * writeFilterStateToCache has filled before this call.
         */
        void onApply();
    }

}
