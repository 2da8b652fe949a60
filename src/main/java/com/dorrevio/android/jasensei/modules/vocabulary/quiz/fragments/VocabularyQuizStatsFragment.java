/*
 * Counts the words of one quiz list by review due time for one skill, and shows them in its own
 * view or as a dialog. onCreateView takes the skill and repetitive mode from VocabularySettings
 * and the list from the arguments. onViewCreated then calls reload, which runs computeCounts on a
 * new thread and posts display back to the UI thread. loadGeneration drops results of earlier
 * reloads. The skill changes through the toggle or onSkillAimedChanged, and repetitive mode
 * through onUserVisibilityChanged.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.quiz.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrevio.android.jasensei.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;

import app.database.DueSql;
import app.database.VocabularyListDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.WordList;
import vocabulary3.VocabularySettings;

/**
 * Review state of the words of a quiz list for one skill: how many are due today, within 3 days,
 * within 10 days, later, and how many were never learned. Shown beside the quiz setup or as a
 * dialog.
 */
public class VocabularyQuizStatsFragment extends DialogFragment {

    public TextView listNameText;
    public TextView listSizeText;
    public View distributionArea;
    public TextView todayText;
    public TextView within3DaysText;
    public TextView within10DaysText;
    public TextView laterText;
    public TextView notLearnedText;
    public MaterialButtonToggleGroup modeToggleGroup;
    public MaterialButton closeButton;

    /**
     * This value stays in use only when the fragment has no arguments. With arguments, a missing
     * id falls back to the saved list id.
     */
    public long listId = 12L;
    /**
     * Used only when listId is the forced words list.
     */
    public ArrayList<Integer> dynamicWordIds = new ArrayList<>();
    public String dynamicListTitle = "";
    /**
     * 0 is recognition and 1 is writing, matching the toggle buttons.
     */
    public int skill = 0;
    public boolean repetitiveMode = false;
    // Bumped on each reload, so a result of an older reload is dropped
    public int loadGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vocabulary_quiz_stats, container, false);

        VocabularySettings.load(getActivity());
        skill = VocabularySettings.getSkillAimed();
        // Repetitive mode is on only when the stored value is 1.
        repetitiveMode = VocabularySettings.getRepetitiveMode() == 1;

        boolean showModeToggle = true;
        boolean showCloseButton = false;
        if (getArguments() != null) {
            listId = getArguments().getLong("args_selected_list_id", VocabularySettings.getListId());
            showModeToggle = getArguments().getBoolean("args_show_mode_toggle", true);
            showCloseButton = getArguments().getInt("args_display_close_button", 0) == 1;
            ArrayList<Integer> ids = getArguments().getIntegerArrayList("args_dynamic_word_ids");
            // If no ids were passed, the list stays empty, and the forced list counts zero words.
            if (ids != null) {
                dynamicWordIds = ids;
            }
            String title = getArguments().getString("args_dynamic_list_title");
            dynamicListTitle = title == null ? "" : title;
        }

        listNameText = v.findViewById(R.id.vocabulary_quiz_stats_list_name);
        listSizeText = v.findViewById(R.id.vocabulary_quiz_stats_list_size);
        distributionArea = v.findViewById(R.id.vocabulary_quiz_stats_distribution);
        todayText = v.findViewById(R.id.vocabulary_quiz_stats_today);
        within3DaysText = v.findViewById(R.id.vocabulary_quiz_stats_within_3_days);
        within10DaysText = v.findViewById(R.id.vocabulary_quiz_stats_within_10_days);
        laterText = v.findViewById(R.id.vocabulary_quiz_stats_later);
        notLearnedText = v.findViewById(R.id.vocabulary_quiz_stats_not_learned);
        modeToggleGroup = v.findViewById(R.id.vocabulary_quiz_stats_mode_toggle);
        closeButton = v.findViewById(R.id.vocabulary_quiz_stats_close);

        modeToggleGroup.setVisibility(showModeToggle ? View.VISIBLE : View.GONE);
        // The initial check is made before the listener is attached, so it does not trigger a
        // reload of its own.
        modeToggleGroup.check(skill == 1 ? R.id.vocabulary_quiz_stats_mode_writing : R.id.vocabulary_quiz_stats_mode_recognition);
        modeToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The toggle also reports the button that became unchecked, and only the checked
                // one changes the skill.
                if (isChecked) {
                    onSkillAimedChanged(checkedId == R.id.vocabulary_quiz_stats_mode_writing ? 1 : 0);
                }
            }
        });

        closeButton.setVisibility(showCloseButton && getShowsDialog() ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has found distributionArea. The first reload is started here,
        // once the view exists.
        distributionArea.setVisibility(repetitiveMode ? View.GONE : View.VISIBLE);
        reload();
    }

    /**
     * In repetitive mode the quiz does not follow the review schedule, so the review distribution
     * is hidden.
     */
    public void onUserVisibilityChanged(boolean repetitiveMode) {
        this.repetitiveMode = repetitiveMode;
        // This may be called before the view is created. The mode is then stored, and
        // onViewCreated applies it.
        if (distributionArea != null) {
            distributionArea.setVisibility(repetitiveMode ? View.GONE : View.VISIBLE);
        }
    }

    public void onSkillAimedChanged(Integer skillId) {
        // A null or unchanged skill does nothing, so no reload is made.
        if (skillId == null || skillId == skill) {
            return;
        }
        skill = skillId;
        if (modeToggleGroup != null) {
            // check fires the toggle listener, which calls back here with the same skill and
            // returns at the guard above, so there is no loop.
            modeToggleGroup.check(skill == 1 ? R.id.vocabulary_quiz_stats_mode_writing : R.id.vocabulary_quiz_stats_mode_recognition);
        }
        reload();
    }

    /**
     * Counts are read on a background thread and shown when done, if the view still exists.
     */
    public final void reload() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Each call takes a new number. If reloads 1 and 2 overlap, the result of 1 arrives while
        // loadGeneration is 2 and is dropped.
        final int generation = ++loadGeneration;
        // The list and skill are copied now, so the thread uses the values at call time even if
        // the fields change.
        final long selectedListId = listId;
        final int selectedSkill = skill;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-slot array lets computeCounts hand the name back beside the returned
                // counts.
                final String[] name = new String[1];
                final int[] counts = computeCounts(activity, selectedListId, selectedSkill, name);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // display runs only for the latest reload and only while the view exists,
                        // since its text views belong to that view.
                        if (generation == loadGeneration && getView() != null) {
                            display(name[0], counts);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns {size, today, within 3 days, within 10 days, later, not learned}; name[0] gets the
     * list name.
     */
    public final int[] computeCounts(FragmentActivity activity, long selectedListId, int selectedSkill, String[] name) {
        ArrayList<Long> wordIds = new ArrayList<>();
        VocabularyTrackingDao tracking = new VocabularyTrackingDao(activity);
        tracking.open2();
        try {
            // The word ids come from one of three sources: the forced ids, the due rows of today's
            // review, or the elements of a stored list.
            if (selectedListId == VocabularyQuizSetupFragment.FORCED_WORDS_LIST_ID) {
                name[0] = dynamicListTitle;
                for (Integer id : dynamicWordIds) {
                    wordIds.add(id.longValue());
                }
            } else if (selectedListId == -98L || selectedListId == -99L) {
                // Today's review of one skill: the words that are due
                int reviewSkill = selectedListId == -98L ? 0 : 1;
                name[0] = activity.getString(reviewSkill == 0 ? R.string.todays_review_recognition : R.string.todays_review_writing);
                Cursor due = tracking.queryDueForReview(reviewSkill, Integer.MAX_VALUE);
                if (due != null) {
                    // The cursor is placed before the first row, so the loop's moveToNext reads
                    // every row, including the first.
                    due.moveToPosition(-1);
                    while (due.moveToNext()) {
                        wordIds.add(due.getLong(due.getColumnIndexOrThrow("motId")));
                    }
                    due.close();
                }
            } else {
                VocabularyListDao lists = new VocabularyListDao(activity);
                lists.open2();
                Cursor cursor = lists.findById(selectedListId);
                name[0] = "";
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        WordList list = new WordList(cursor);
                        // The name comes from listName, which opens its own DAO and reads the same
                        // row again, in the user's language.
                        name[0] = VocabularyQuizSetupFragment.listName(activity, selectedListId);
                        for (Object id : list.getElementIds()) {
                            // Each element id must be a Long, or this cast throws.
                            wordIds.add((Long) id);
                        }
                    }
                    cursor.close();
                }
            }

            // The slots are 0 list size, 1 due today, 2 within 3 days, 3 within 10 days, 4 later,
            // and 5 not learned.
            int[] counts = new int[6];
            counts[0] = wordIds.size();
            long now = System.currentTimeMillis();
            for (Long wordId : wordIds) {
                Cursor row = tracking.findByMotId(wordId, selectedSkill);
                try {
                    // A word with no tracking row for the skill, or with zero repetitions, counts
                    // as not learned and is kept out of the due buckets.
                    if (row == null || row.getCount() == 0
                            || row.getInt(row.getColumnIndexOrThrow("repetitions")) == 0) {
                        counts[5]++;
                        continue;
                    }
                    int days = DueSql.daysUntilDue(row, now);
                    // Overdue words (days below 0) count as today. Days 1 to 3 go to the 3-day
                    // slot and 4 to 10 to the 10-day slot, so 3 lands in slot 2 and 4 in slot 3.
                    if (days <= 0) {
                        counts[1]++;
                    } else if (days <= 3) {
                        counts[2]++;
                    } else if (days <= 10) {
                        counts[3]++;
                    } else {
                        counts[4]++;
                    }
                } finally {
                    // The finally block closes the row on the not-learned continue as well.
                    if (row != null) {
                        row.close();
                    }
                }
            }
            return counts;
        } finally {
            // The tracking database is closed on every path, including when an exception is
            // thrown.
            tracking.closeDatabase();
        }
    }

    public final void display(String name, int[] counts) {
        listNameText.setText(name);
        // The list size includes every id gathered, learned or not.
        listSizeText.setText(getString(R.string.listmanager2026_item_count, String.valueOf(counts[0])));
        todayText.setText(getString(R.string.kanji_to_review_today) + ": " + counts[1]);
        within3DaysText.setText(getString(R.string.kanji_to_review_within_3_days) + ": " + counts[2]);
        within10DaysText.setText(getString(R.string.kanji_to_review_within_10_days) + ": " + counts[3]);
        laterText.setText(getString(R.string.kanji_to_review_in_more_than_10_days) + ": " + counts[4]);
        notLearnedText.setText(getString(R.string.dialogue_bucket_not_yet_learned) + ": " + counts[5]);
    }
}
