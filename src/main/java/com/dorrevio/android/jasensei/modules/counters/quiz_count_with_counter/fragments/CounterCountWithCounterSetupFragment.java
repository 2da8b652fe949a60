/*
 * Sets up a counter quiz: it loads every quiz counter from CounterQuizDao into allEntries, marks
 * those whose word id is in CounterPrefs.selectedCounterIds as passed, and copies the passed ones
 * into selectedEntries, which the adapter lists. CounterPrefs is the shared state. Removing a row,
 * or a callback from the selection dialog, rewrites or reloads the saved ids and then calls
 * refreshCounters. That method rebuilds the list, the stats line and the start button state. The
 * answer mode toggle stores 1 or 2 in CounterPrefs, and the start button opens the quiz activity
 * and finishes the host activity.
 */
package com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.activities.CounterCountWithCounterQuizActivity;

import java.util.ArrayList;

import app.counters3.CounterPrefs;
import app.database.CounterQuizDao;
import app.prefs.AppPreferences;
import app.vocabulary.QuizEntry;
import counters.quiz.AdvancedOptionsFragment;
import counters.quiz.SelectCountersFragment;

import decoration.DividerDecoration;

public class CounterCountWithCounterSetupFragment extends Fragment implements SelectCountersFragment.OnCountersSelectedListener {
    public MaterialButtonToggleGroup answerModeToggleGroup;
    public MaterialButton answerModeInputButton;
    public MaterialButton answerModeSelfValidationButton;
    public TextView answerModeDescription;
    public TextView answerModeTitle;
    public ConstraintLayout topMenuBackground;
    public TextView topMenuTitle;
    public ConstraintLayout rootContainer;

    /**
     * Set in onAttach and cleared in onDetach; the interface declares no methods, so nothing is
     * called through it here.
     */
    public CounterSetupListener listener;

    public ScrollView scrollView;
    public MaterialButton countersAddButton;
    public TextView countersAlertMessage;
    public MaterialButton startButton;
    public ConstraintLayout bottomMenuArea;
    public MaterialButton advancedOptionsButton;
    public TextView countersTitle;
    public TextView countersDescription;
    public TextView countersStatsText;
    public RecyclerView countersRecyclerView;

    /**
     * Holds the DAO cursor only while loadCounters iterates it, and is set back to null after
     * closing so onDestroy does not close it a second time.
     */
    public Cursor cursor;

    /**
     * allEntries holds every counter from the DAO. selectedEntries is the passed subset and is the
     * very list the adapter shows, so it is cleared and refilled in place, never replaced.
     */
    public ArrayList<QuizEntry> allEntries = new ArrayList<>();
    public ArrayList<QuizEntry> selectedEntries = new ArrayList<>();

    public CounterAdapter adapter;

    public SelectCountersFragment selectCountersFragment;

    public CounterQuizDao quizDao;

    /**
     * Order matters: [1, 2] against [2, 1] gives false, and a null list on either side counts as
     * different, so saveSelection then writes.
     */
    private boolean sameIds(ArrayList<Long> a, ArrayList<Long> b) {
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }
        return true;
    }

    private void openAdvancedOptions() {
        AdvancedOptionsFragment advancedOptionsFragment = new AdvancedOptionsFragment();
        JaSenseiApplication.showDialogFragment(getActivity(), advancedOptionsFragment, false);
    }

    private String formatCounter(QuizEntry entry) {
        return entry.getWord().getKana() + " / " + entry.getWord().getRomaji();
    }

    /**
     * The adapter is given selectedEntries itself, so refreshCounters only has to refill that list
     * and call notifyDataSetChanged; remove clicks are routed to removeCounter.
     */
    private void setupRecyclerView() {
        adapter = new CounterAdapter(selectedEntries, new CounterRemoveListener() {
            @Override
            public void onCounterRemoved(long wordId) {
                removeCounter(wordId);
            }
        });
        countersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        countersRecyclerView.setHasFixedSize(false);
        countersRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        countersRecyclerView.setAdapter(adapter);
    }

    private void bindViews(View v) {
        answerModeDescription = v.findViewById(R.id.answer_mode_description);
        answerModeInputButton = v.findViewById(R.id.answer_mode_input_button);
        answerModeSelfValidationButton = v.findViewById(R.id.answer_mode_self_validation_button);
        answerModeTitle = v.findViewById(R.id.answer_mode_title);
        answerModeToggleGroup = v.findViewById(R.id.answer_mode_toggle_group);
        bottomMenuArea = v.findViewById(R.id.bottom_menu_area);
        scrollView = v.findViewById(R.id.container_data);
        countersAddButton = v.findViewById(R.id.counters_add_button);
        countersAlertMessage = v.findViewById(R.id.counters_alert_message);
        countersDescription = v.findViewById(R.id.counters_description);
        countersStatsText = v.findViewById(R.id.counters_stats_text);
        countersTitle = v.findViewById(R.id.counters_title);
        advancedOptionsButton = v.findViewById(R.id.extra_advanced_options_btn);
        countersRecyclerView = v.findViewById(R.id.counters_recyclerview);
        rootContainer = v.findViewById(R.id.root_container);
        startButton = v.findViewById(R.id.start_button);
        topMenuBackground = v.findViewById(R.id.top_menu_background);
        topMenuTitle = v.findViewById(R.id.top_menu_title);
    }

    public final void setupAnswerModeToggle() {
        // The stored mode is checked before the listener is added, so this first check does not
        // write preferences back.
        syncAnswerModeToggle();
        answerModeToggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // An unchecked event carries no new mode; only the event for the button gaining the
            // check is handled.
            if (!isChecked) {
                return;
            }
            if (checkedId == R.id.answer_mode_self_validation_button) {
                CounterPrefs.setAnswerMode(1);
            } else if (checkedId == R.id.answer_mode_input_button) {
                CounterPrefs.setAnswerMode(2);
            }
            // Saved after either branch; for an id that matches neither button, the current mode
            // is saved unchanged.
            CounterPrefs.save(getActivity());
        });
    }

    public final void syncAnswerModeToggle() {
        int answerMode = CounterPrefs.answerMode;

        if (answerMode == 1) {
            answerModeToggleGroup.check(R.id.answer_mode_self_validation_button);
        } else if (answerMode == 2) {
            answerModeToggleGroup.check(R.id.answer_mode_input_button);
        } else {
            answerModeToggleGroup.check(R.id.answer_mode_self_validation_button);
        }
    }

    public final String formatReading(QuizEntry entry) {
        // Examples are fetched for the app language.
        String reading = entry.getWord().getExemples(AppPreferences.getLanguage(getActivity()));

        // The pipe is escaped because it is regex alternation; "a|b" becomes "a - b", and null
        // gives an empty string.
        return reading == null ? "" : reading.replaceAll("\\|", " - ");
    }

    public final void updateStartState() {
        // At least one selected entry hides the alert and enables the start button; an empty
        // selection does the reverse.
        boolean canStart = selectedEntries.size() >= 1;

        countersAlertMessage.setVisibility(canStart ? View.GONE : View.VISIBLE);
        startButton.setEnabled(canStart);
    }

    public final void removeCounter(long wordId) {
        // Deselect the counter
        for (QuizEntry entry : allEntries) {
            // Only the first entry with this word id is cleared.
            if (entry.getWord().getWordId() == wordId) {
                entry.setPassed(false);
                break;
            }
        }

        // Rebuild selected IDs from remaining passed entries
        ArrayList<Long> ids = new ArrayList<>();
        // The saved ids are rebuilt from every entry still passed, not by deleting one id from the
        // stored list.
        for (QuizEntry entry : allEntries) {
            if (entry.isPassed()) {
                ids.add(entry.getWord().getWordId());
            }
        }

        CounterPrefs.setSelectedCounterIds(ids);
        CounterPrefs.save(getActivity());

        refreshCounters();
    }

    /**
     * Each passed flag is derived again from CounterPrefs, so the preferences decide the
     * selection. Saved ids with no loaded counter drop out: stored [3, 9] with only counter 3
     * loaded saves [3]. The new list follows allEntries order, so a stored list in another order
     * is rewritten in cursor order.
     */
    public final void refreshCounters() {
        selectedEntries.clear();

        ArrayList<Long> ids = new ArrayList<>();
        int totalWordCount = 0;
        int totalImageCount = 0;

        for (QuizEntry entry : allEntries) {
            entry.setPassed(CounterPrefs.selectedCounterIds.contains(entry.getWord().getWordId()));

            if (entry.isPassed()) {
                selectedEntries.add(entry);
                ids.add(entry.getWord().getWordId());
                totalWordCount += entry.getWordCount();
                totalImageCount += entry.getImageCount();
            }
        }

        saveSelection(ids);

        // Arguments are the number of selected counters, then the summed word counts and summed
        // image counts of those counters.
        countersStatsText.setText(getString(R.string.counter_quiz_count_with_counter_setup_stats, selectedEntries.size(), totalWordCount, totalImageCount));
        adapter.notifyDataSetChanged();
        updateStartState();
    }

    public final void saveSelection(ArrayList<Long> ids) {
        // Writes only when the list changed, so a refresh that alters nothing does not save.
        if (!sameIds(CounterPrefs.selectedCounterIds, ids)) {
            CounterPrefs.setSelectedCounterIds(ids);
            CounterPrefs.save(getActivity());
        }
    }

    public final void loadCounters() {
        allEntries.clear();
        cursor = quizDao.getQuizCounters();
        if (cursor != null) {
            // Rewinding to before the first row makes the first moveToNext land on row 0 whatever
            // position the cursor had. If the DAO returns null, allEntries stays empty.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                QuizEntry entry = new QuizEntry(cursor);
                // Each row becomes one QuizEntry whose passed flag is preset from the saved ids.
                entry.setPassed(CounterPrefs.selectedCounterIds.contains(entry.getWord().getWordId()));
                allEntries.add(entry);
            }
            cursor.close();
            cursor = null;
        }
    }

    public final void openCounterSelection() {
        selectCountersFragment = new SelectCountersFragment();
        // Request code 1 ties the dialog to this fragment, which implements the dialog's
        // OnCountersSelectedListener.
        selectCountersFragment.setTargetFragment(this, 1);
        JaSenseiApplication.showDialogFragment(getActivity(), selectCountersFragment, false);
    }

    private void startQuiz() {
        // The check reads the saved ids, not selectedEntries; with none saved only the alert and
        // button state are refreshed.
        if (CounterPrefs.selectedCounterIds.size() < 1) {
            updateStartState();
            return;
        }

        Intent intent = new Intent(getActivity(), CounterCountWithCounterQuizActivity.class);

        startActivity(intent);

        // Finishing the host activity removes this setup screen from the back stack once the quiz
        // activity is started.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onCountersSelected() {
        // Preferences are reloaded first because refreshCounters reads
        // CounterPrefs.selectedCounterIds, which the selection dialog may have changed.
        CounterPrefs.load(getActivity());
        refreshCounters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_counters_quiz_count_with_counter_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: preferences are loaded before the toggle sync and loadCounters, which
        // both read them. The DAO is opened before loadCounters, views are bound before they are
        // used, and the adapter exists before refreshCounters calls notifyDataSetChanged.
        CounterPrefs.load(getActivity());
        quizDao = new CounterQuizDao(getActivity());
        quizDao.open();
        bindViews(view);
        setupAnswerModeToggle();
        setupRecyclerView();
        loadCounters();
        refreshCounters();

        countersAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCounterSelection();
            }
        });
        advancedOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAdvancedOptions();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQuiz();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement CounterSetupListener makes attaching fail with a
        // RuntimeException.
        if (context instanceof CounterSetupListener) {
            listener = (CounterSetupListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The DAO is told of changes on destroy, and any cursor still open is closed.
        if (quizDao != null) {
            quizDao.notifyChanged();
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public interface CounterSetupListener {
    }

    /**
     * An inner, non-static class, so rows can use the fragment's formatCounter and formatReading.
     */
    public class CounterAdapter extends RecyclerView.Adapter<CounterAdapter.CounterViewHolder> {
        public ArrayList<QuizEntry> counters;
        public CounterRemoveListener listener;

        public CounterAdapter(ArrayList<QuizEntry> counters, CounterRemoveListener listener) {
            this.counters = counters;
            this.listener = listener;
        }

        @NonNull
        @Override
        public CounterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_counters_quiz_find_counter_setup_counter_row, parent, false);
            return new CounterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CounterViewHolder holder, int position) {
            // The entry is captured so the click removes the word id of the row bound at this
            // moment.
            final QuizEntry entry = counters.get(position);

            holder.counterKanji.setText(entry.getWord().getKanji());
            holder.counterReading.setText(formatCounter(entry));
            holder.usagesText.setText(formatReading(entry));

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the listener passed in the constructor, which calls
                    // removeCounter in the fragment.
                    listener.onCounterRemoved(entry.getWord().getWordId());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared selectedEntries list, so the row count follows each refresh.
            return counters.size();
        }

        public class CounterViewHolder extends RecyclerView.ViewHolder {
            public TextView counterKanji;
            public TextView counterReading;
            public TextView usagesText;
            public ImageView removeButton;

            /**
             * Finds the four row views once per holder so onBindViewHolder only sets text and the
             * click handler.
             */
            public CounterViewHolder(@NonNull View itemView) {
                super(itemView);

                counterKanji = itemView.findViewById(R.id.counter_kanji);
                counterReading = itemView.findViewById(R.id.counter_reading);
                removeButton = itemView.findViewById(R.id.counter_remove_button);
                usagesText = itemView.findViewById(R.id.counter_usages);
            }
        }
    }

    public interface CounterRemoveListener {
        void onCounterRemoved(long wordId);
    }
}
