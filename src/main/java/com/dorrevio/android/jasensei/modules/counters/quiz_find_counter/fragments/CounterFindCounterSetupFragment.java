/*
 * Lets the user choose which counters a find-the-counter quiz will use, pick an answer mode, and
 * launch the quiz. When the view is created it loads the saved quiz preferences, opens the counter
 * DAO and reads every quiz counter into allCounters. refreshSelection then marks each entry by
 * whether its id is in CounterQuizPrefs.selectedCounterIds and copies the marked entries into
 * selectedCounters, which the nested adapter displays directly. Removing a row, or a selection
 * applied from the counter dialog, changes or reloads that shared preference list and calls
 * refreshSelection again, which also updates the stats line and the start button. The quiz can
 * only start once at least two counters are selected.
 */
package com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.fragments;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.activities.CounterFindCounterQuizActivity;

import app.counters4.CounterQuizPrefs;
import app.database.CounterQuizDao;
import app.prefs.AppPreferences;
import app.quizdialog.CounterSelectFragment;
import app.quizdialog.QuizAdvancedOptionsDialog;
import app.vocabulary.QuizEntry;

import java.util.ArrayList;

import decoration.DividerDecoration;

public class CounterFindCounterSetupFragment extends Fragment implements CounterSelectFragment.CounterSelectListener {
    /**
     * Set in onAttach and cleared in onDetach; the interface declares no methods, so it only
     * requires that the host activity implements it.
     */
    public FragmentInteractionListener listener;
    public CounterQuizDao counterDatabase;
    public Cursor cursor;
    /**
     * Every counter read from the database; each entry's passed flag records whether it is
     * currently selected.
     */
    public ArrayList<QuizEntry> allCounters = new ArrayList<>();
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place; assigning
     * a new list here would leave the adapter showing the old one.
     */
    public ArrayList<QuizEntry> selectedCounters = new ArrayList<>();
    public CounterAdapter adapter;
    public TextView answerModeDesc;
    public MaterialButton multichoiceButton;
    public MaterialButton selfValidationButton;
    public TextView answerModeTitle;
    public MaterialButtonToggleGroup answerModeToggleGroup;
    public ConstraintLayout bottomMenuArea;
    public ScrollView containerData;
    public MaterialButton addButton;
    public TextView alertMessage;
    public TextView counterDescription;
    public TextView statsText;
    public TextView counterTitle;
    public RecyclerView countersRecyclerView;
    public MaterialButton advancedOptionsButton;
    public ConstraintLayout rootContainer;
    public CounterSelectFragment addCounterDialog;
    public MaterialButton startButton;
    public ConstraintLayout topMenuBackground;
    public TextView topMenuTitle;

    public CounterFindCounterSetupFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_counters_quiz_find_counter_setup, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The DAO and cursor are only created once the view exists, so either may still be null
        // here; loadCounters normally closes the cursor itself.
        if (counterDatabase != null) {
            counterDatabase.notifyChanged();
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences must be loaded before anything below reads selectedCounterIds or answerMode.
        CounterQuizPrefs.load(getActivity());
        counterDatabase = new CounterQuizDao(getActivity());
        counterDatabase.open();

        // Order matters: views are bound before the toggle and list use them, the adapter exists
        // before refreshSelection notifies it, and allCounters is filled before refreshSelection
        // scans it.
        bindViews(view);
        setupAnswerModeToggle();
        setupCounterList();
        loadCounters();
        refreshSelection();

        addButton.setOnClickListener(v -> showAddCounterDialog());
        advancedOptionsButton.setOnClickListener(v -> showAdvancedOptions());
        startButton.setOnClickListener(v -> startQuizIfReady());
    }

    @Override
    public void onSelectionApplied() {
        // Reloads the stored preferences before refreshing, so the list shown follows what is
        // currently saved rather than the in-memory copy.
        CounterQuizPrefs.load(getActivity());
        refreshSelection();
    }

    public interface FragmentInteractionListener {}

    /**
     * Compares element by element in order, so the same ids in a different order count as
     * different. For example, [3, 5] against [5, 3] returns false. A null list or a size mismatch
     * also returns false.
     */
    private boolean isSameSelection(ArrayList a, ArrayList b) {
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

    private void saveSelection(ArrayList selectedIds) {
        // Writes only when the list actually changed, so a refresh with an unchanged selection
        // does not save again.
        if (!isSameSelection(CounterQuizPrefs.selectedCounterIds, selectedIds)) {
            CounterQuizPrefs.setSelectedCounterIds(selectedIds);
            CounterQuizPrefs.save(getActivity());
        }
    }

    private void showAdvancedOptions() {
        QuizAdvancedOptionsDialog dialog = new QuizAdvancedOptionsDialog();
        JaSenseiApplication.showDialogFragment(getActivity(), dialog, false);
    }

    private void showAddCounterDialog() {
        addCounterDialog = new CounterSelectFragment();
        // Gives the dialog a reference back to this fragment, using request code 1.
        addCounterDialog.setTargetFragment(CounterFindCounterSetupFragment.this, 1);
        JaSenseiApplication.showDialogFragment(getActivity(), addCounterDialog, false);
    }

    private String formatReading(QuizEntry entry) {
        // Produces, for example, "kana / romaji" for the counter's word.
        return entry.getWord().getKana() + " / " + entry.getWord().getRomaji();
    }

    private String formatUsages(QuizEntry entry) {
        String usages = entry.getWord().getExemples(AppPreferences.getLanguage(getActivity()));
        // Missing examples show as empty text. The pipe is escaped because replaceAll takes a
        // regex. For example, "a|b" becomes "a - b".
        return usages == null ? "" : usages.replaceAll("\\|", " - ");
    }

    private void setupAnswerModeToggle() {
        // Syncs before the listener is added, so setting the initial checked button does not
        // trigger a save.
        syncAnswerModeToggle();
        answerModeToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The toggle group also reports the button being unchecked; only the newly checked
                // one is acted on. Self-validation stores mode 1, and any other button stores 0.
                if (!isChecked) {
                    return;
                }
                if (checkedId == R.id.answer_mode_self_validation_button) {
                    CounterQuizPrefs.setAnswerMode(1);
                } else {
                    CounterQuizPrefs.setAnswerMode(0);
                }
                CounterQuizPrefs.save(getActivity());
            }
        });
    }

    private void setupCounterList() {
        adapter = new CounterAdapter(selectedCounters, new CounterRemoveListener() {
            @Override
            public void onRemoveRequested(long counterId) {
                removeCounter(counterId);
            }
        });
        countersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        countersRecyclerView.setHasFixedSize(false);
        countersRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        countersRecyclerView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        answerModeDesc = view.findViewById(R.id.answer_mode_description);
        multichoiceButton = view.findViewById(R.id.answer_mode_multichoice_button);
        selfValidationButton = view.findViewById(R.id.answer_mode_self_validation_button);
        answerModeTitle = view.findViewById(R.id.answer_mode_title);
        answerModeToggleGroup = view.findViewById(R.id.answer_mode_toggle_group);
        bottomMenuArea = view.findViewById(R.id.bottom_menu_area);
        containerData = view.findViewById(R.id.container_data);
        addButton = view.findViewById(R.id.counters_add_button);
        alertMessage = view.findViewById(R.id.counters_alert_message);
        counterDescription = view.findViewById(R.id.counters_description);
        statsText = view.findViewById(R.id.counters_stats_text);
        counterTitle = view.findViewById(R.id.counters_title);
        countersRecyclerView = view.findViewById(R.id.countersRecyclerView);
        advancedOptionsButton = view.findViewById(R.id.extra_advanced_options_btn);
        rootContainer = view.findViewById(R.id.root_container);
        startButton = view.findViewById(R.id.start_button);
        topMenuBackground = view.findViewById(R.id.top_menu_background);
        topMenuTitle = view.findViewById(R.id.top_menu_title);
    }

    private void loadCounters() {
        // Cleared first so that loading again does not duplicate entries.
        allCounters.clear();
        cursor = counterDatabase.getQuizCounters();
        if (cursor != null) {
            // Placing the cursor before the first row lets the moveToNext loop visit every row,
            // including the first.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                QuizEntry entry = new QuizEntry(cursor);
                entry.setPassed(CounterQuizPrefs.selectedCounterIds.contains(entry.getWord().getWordId()));
                allCounters.add(entry);
            }
            // The cursor is closed and nulled as soon as it has been read, so onDestroy has
            // nothing left to close in the normal case.
            cursor.close();
            cursor = null;
        }
    }

    private void startQuizIfReady() {
        // Checks the saved ids, not selectedCounters. With fewer than two, it only refreshes the
        // alert and the button state. Otherwise it launches the quiz and finishes the hosting
        // activity.
        if (CounterQuizPrefs.selectedCounterIds.size() < 2) {
            updateStartButton();
            return;
        }
        startActivity(new Intent(getActivity(), CounterFindCounterQuizActivity.class));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void syncAnswerModeToggle() {
        if (CounterQuizPrefs.answerMode == 1) {
            answerModeToggleGroup.check(R.id.answer_mode_self_validation_button);
        } else {
            answerModeToggleGroup.check(R.id.answer_mode_multichoice_button);
        }
    }

    private void updateStartButton() {
        // The threshold is two. With one counter selected, the alert is shown and start is
        // disabled; with two, the alert is hidden.
        boolean canStart = selectedCounters.size() >= 2;
        alertMessage.setVisibility(canStart ? View.GONE : View.VISIBLE);
        startButton.setEnabled(canStart);
    }

    /**
     * Clears the flag on the first entry with that id, then rebuilds the saved id list from all
     * still-flagged entries.
     */
    private void removeCounter(long counterId) {
        for (QuizEntry entry : allCounters) {
            if (entry.getWord().getWordId() == counterId) {
                entry.setPassed(false);
                break;
            }
        }
        // The ids are rebuilt in allCounters order and always saved, even if only their order
        // changed.
        ArrayList ids = new ArrayList<>();
        for (QuizEntry entry : allCounters) {
            if (entry.isPassed()) {
                ids.add(entry.getWord().getWordId());
            }
        }
        CounterQuizPrefs.setSelectedCounterIds(ids);
        CounterQuizPrefs.save(getActivity());
        refreshSelection();
    }

    /**
     * Rebuilds the selection from preferences. For example, with allCounters ids 1, 2, 3 and saved
     * [3, 1], selectedCounters becomes entries 1 and 3, and selectedIds becomes [1, 3]. Because
     * the order differs from [3, 1], the list is saved again as [1, 3]. If those entries have 10
     * and 4 words, the stats show 2 counters and 14 words.
     */
    private void refreshSelection() {
        selectedCounters.clear();
        ArrayList selectedIds = new ArrayList<>();
        int totalWordsPreview = 0;
        int totalImagesPreview = 0;
        for (QuizEntry entry : allCounters) {
            entry.setPassed(CounterQuizPrefs.selectedCounterIds.contains(entry.getWord().getWordId()));
            if (entry.isPassed()) {
                selectedCounters.add(entry);
                selectedIds.add(entry.getWord().getWordId());
                totalWordsPreview += entry.getWordCount();
                totalImagesPreview += entry.getImageCount();
            }
        }
        saveSelection(selectedIds);
        statsText.setText(getString(R.string.counter_quiz_find_counter_setup_stats, selectedCounters.size(), totalWordsPreview, totalImagesPreview));
        // The whole list is rebuilt, so a full data-set change is signalled rather than per-item
        // changes.
        adapter.notifyDataSetChanged();
        updateStartButton();
    }

    public interface CounterRemoveListener {
        void onRemoveRequested(long counterId);
    }

    /**
     * Shows the shared selectedCounters list. The raw list elements are cast to QuizEntry when
     * each row is bound.
     */
    public class CounterAdapter extends RecyclerView.Adapter<CounterAdapter.CounterViewHolder> {
        public ArrayList counters;
        public CounterRemoveListener removeListener;

        public CounterAdapter(ArrayList counters, CounterRemoveListener removeListener) {
            this.counters = counters;
            this.removeListener = removeListener;
        }

        public class CounterViewHolder
            extends RecyclerView.ViewHolder {
            public TextView kanjiView;
            public TextView readingView;
            public ImageView removeButton;
            public TextView usagesView;

            public CounterViewHolder(View view) {
                super(view);
                kanjiView = view.findViewById(R.id.counter_kanji);
                readingView = view.findViewById(R.id.counter_reading);
                removeButton = view.findViewById(R.id.counter_remove_button);
                usagesView = view.findViewById(R.id.counter_usages);
            }
        }

        @NonNull
        @Override
        public CounterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_counters_quiz_find_counter_setup_counter_row, parent, false);
            return new CounterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CounterViewHolder holder, int pos) {
            final QuizEntry entry = (QuizEntry) counters.get(pos);
            holder.kanjiView.setText(entry.getWord().getKanji());
            holder.readingView.setText(formatReading(entry));
            holder.usagesView.setText(formatUsages(entry));
            // The click listener is set on every bind and captures that row's entry, so a recycled
            // holder removes the counter it currently shows.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeListener.onRemoveRequested(entry.getWord().getWordId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return counters.size();
        }
    }
}
