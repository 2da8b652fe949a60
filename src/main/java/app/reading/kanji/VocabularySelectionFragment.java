/*
 * Shows the words linked to one entry of a reading text, grouped by JLPT level, lets the user tick
 * which levels to use, and shows recognition review statistics for the ticked words. The host
 * activity supplies the text and the entry index. onViewCreated binds the views, restores the
 * checkbox state from shared preferences, opens four DAOs, fills seven id lists in loadWordLists,
 * then draws the statistics through updateStatistics, which reads those lists via
 * collectSelectedIds. Each level checkbox change saves the state and recomputes the statistics,
 * and the learn and quiz buttons pass the selected ids as Integer values to another activity. The
 * DAOs are live from onViewCreated until onDestroyView, which releases them and sets them to null.
 */
package app.reading.kanji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import app.audiocache.Phrase;
import app.database.DatabaseHelper;
import app.database.PhraseDao;
import app.database.ReadingDao;
import app.database.VocabularyDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.VocabWord;
import app.dictionary.WordList;
import app.prefs.AppPreferences;
import app.reading.ReadingText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.activities.VocabularyFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Screen that shows statistics and vocabulary selection before learning or testing on the words
 * linked to a text.
 */
public class VocabularySelectionFragment extends Fragment {

    /**
     * Activity contract for the fragment.
     */
    public interface SelectionHost {
        /**
         * Returns the text whose entries are read in loadWordLists; the quiz button also reads its
         * title and entry count.
         */
        ReadingText getWordSource();

        /**
         * Index into getWordSource().getEntries() of the entry whose words this screen shows.
         */
        int getSelectedIndex();
    }

    /**
     * Set in onAttach by casting the activity, so it is null until the fragment is attached.
     */
    public SelectionHost host;
    public ConstraintLayout rootContainer;
    public TextView explanation;
    public ConstraintLayout selectionArea;
    public TextView allTitle;
    public TextView allCounter;
    public MaterialCheckBox allCheckBox;
    public TextView jlpt5Title;
    public TextView jlpt5Counter;
    public MaterialCheckBox jlpt5CheckBox;
    public TextView jlpt4Title;
    public TextView jlpt4Counter;
    public MaterialCheckBox jlpt4CheckBox;
    public TextView jlpt3Title;
    public TextView jlpt3Counter;
    public MaterialCheckBox jlpt3CheckBox;
    public TextView jlpt2Title;
    public TextView jlpt2Counter;
    public MaterialCheckBox jlpt2CheckBox;
    public TextView jlpt1Title;
    public TextView jlpt1Counter;
    public MaterialCheckBox jlpt1CheckBox;
    public TextView nonJlptTitle;
    public TextView nonJlptCounter;
    public MaterialCheckBox nonJlptCheckBox;
    public ConstraintLayout statsArea;
    public ColoredStackedBar statsRecognitionProgressBar;
    public TextView statsRecognitionReviewToday;
    public TextView statsRecognitionReviewTodayCounter;
    public TextView statsRecognitionReview3Days;
    public TextView statsRecognitionReview3DaysCounter;
    public TextView statsRecognitionReview10Days;
    public TextView statsRecognitionReview10DaysCounter;
    public TextView statsRecognitionReviewMore10Days;
    public TextView statsRecognitionReviewMore10DaysCounter;
    public TextView statsRecognitionReviewNotLearned;
    public TextView statsRecognitionReviewNotLearnedCounter;
    public FrameLayout bottomMenuBackground;
    public ConstraintLayout bottomMenuContainer;
    public MaterialButton buttonLearn;
    public MaterialButton buttonQuiz;
    public ContentLoadingProgressBar loadingProgressBar;

    /**
     * Holds the six level checkboxes, filled by bindViews. allCheckBox is not added, so the
     * listener loop in onViewCreated gives it no change listener.
     */
    public ArrayList checkBoxes = new ArrayList();

    /**
     * The four DAOs are opened in onViewCreated and released and set to null in onDestroyView, so
     * they are usable only while a view exists.
     */
    public ReadingDao reviewScheduler;
    public VocabularyDao wordDatabase;
    public PhraseDao statsCollector;
    public VocabularyTrackingDao flashcardStats;
    
    /**
     * Distinct related ids from every phrase, in the order they are first met. collectSelectedIds
     * casts each element to Long, so Phrase.getRelatedIds must supply Long values or those casts
     * throw ClassCastException.
     */
    public ArrayList allWordIds = new ArrayList();
    /**
     * The per-level lists hold VocabWord.getRowId() values, each id once. The lists are fields
     * that outlive the view, and the contains checks in loadWordLists keep a reload from adding an
     * id twice.
     */
    public ArrayList jlpt5WordIds = new ArrayList();
    public ArrayList jlpt4WordIds = new ArrayList();
    public ArrayList jlpt3WordIds = new ArrayList();
    public ArrayList jlpt2WordIds = new ArrayList();
    public ArrayList jlpt1WordIds = new ArrayList();
    public ArrayList nonJlptWordIds = new ArrayList();

    /**
     * Static entry points used by the anonymous listeners in onViewCreated to save the state,
     * refresh the statistics, read the selected ids and reach the host.
     */
    public static void savePreferencesFrom(VocabularySelectionFragment fragment) {
        fragment.savePreferences();
    }

    public static void refreshStatisticsFrom(VocabularySelectionFragment fragment) {
        fragment.updateStatistics();
    }

    public static ArrayList getSelectedIds(VocabularySelectionFragment fragment) {
        return fragment.collectSelectedIds();
    }

    public static SelectionHost getHost(VocabularySelectionFragment fragment) {
        return fragment.host;
    }

    /** Returns the ids of the words in the checked JLPT levels, as integers. */
    private ArrayList collectSelectedIds() {
        ArrayList result = new ArrayList();

        // When all six level boxes are ticked, allWordIds is used instead of joining the level
        // lists. An id with no word row returned by findByIds is then still included: 10 related
        // ids of which 9 have rows give 10 here, but only 9 as the sum of the level counters.
        if (jlpt5CheckBox.isChecked() && jlpt4CheckBox.isChecked() && jlpt3CheckBox.isChecked() && jlpt2CheckBox.isChecked() && jlpt1CheckBox.isChecked() && nonJlptCheckBox.isChecked()) {
            for (int i = 0; i < allWordIds.size(); i++) {
                // (int)(long) unboxes the Long and narrows it to int, so an id above
                // Integer.MAX_VALUE would wrap. The result holds Integer values, which
                // updateStatistics and both button handlers expect.
                result.add((int) (long) ((Long)allWordIds.get(i)));
            }
        } else {
            // Otherwise the lists of the ticked levels are joined in the order N5 to N1, then
            // non-JLPT. A word id lands in only one level list, so no id repeats, and with no box
            // ticked the result is empty.
            if (jlpt5CheckBox.isChecked()) {
                for (int i = 0; i < jlpt5WordIds.size(); i++) {
                    result.add((int) (long) ((Long)jlpt5WordIds.get(i)));
                }
            }
            if (jlpt4CheckBox.isChecked()) {
                for (int i = 0; i < jlpt4WordIds.size(); i++) {
                    result.add((int) (long) ((Long)jlpt4WordIds.get(i)));
                }
            }
            if (jlpt3CheckBox.isChecked()) {
                for (int i = 0; i < jlpt3WordIds.size(); i++) {
                    result.add((int) (long) ((Long)jlpt3WordIds.get(i)));
                }
            }
            if (jlpt2CheckBox.isChecked()) {
                for (int i = 0; i < jlpt2WordIds.size(); i++) {
                    result.add((int) (long) ((Long)jlpt2WordIds.get(i)));
                }
            }
            if (jlpt1CheckBox.isChecked()) {
                for (int i = 0; i < jlpt1WordIds.size(); i++) {
                    result.add((int) (long) ((Long)jlpt1WordIds.get(i)));
                }
            }
            if (nonJlptCheckBox.isChecked()) {
                for (int i = 0; i < nonJlptWordIds.size(); i++) {
                    result.add((int) (long)((Long)nonJlptWordIds.get(i)));
                }
            }
        }

        return result;
    }

    /** Looks up the views of the layout and collects the level checkboxes. */
    private void bindViews(android.view.View view) {
        rootContainer = view.findViewById(com.dorrevio.android.jasensei.R.id.root_container);
        explanation = view.findViewById(com.dorrevio.android.jasensei.R.id.explanation);
        selectionArea = view.findViewById(com.dorrevio.android.jasensei.R.id.selection_area);
        allTitle = view.findViewById(com.dorrevio.android.jasensei.R.id.all_title);
        allCounter = view.findViewById(com.dorrevio.android.jasensei.R.id.all_counter);
        allCheckBox = view.findViewById(com.dorrevio.android.jasensei.R.id.all_checkbox);
        jlpt5Title = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt5_title);
        jlpt5Counter = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt5_counter);
        jlpt5CheckBox = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt5_checkbox);
        jlpt4Title = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt4_title);
        jlpt4Counter = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt4_counter);
        jlpt4CheckBox = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt4_checkbox);
        jlpt3Title = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt3_title);
        jlpt3Counter = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt3_counter);
        jlpt3CheckBox = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt3_checkbox);
        jlpt2Title = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt2_title);
        jlpt2Counter = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt2_counter);
        jlpt2CheckBox = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt2_checkbox);
        jlpt1Title = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt1_title);
        jlpt1Counter = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt1_counter);
        jlpt1CheckBox = view.findViewById(com.dorrevio.android.jasensei.R.id.jlpt1_checkbox);
        nonJlptTitle = view.findViewById(com.dorrevio.android.jasensei.R.id.nonjlpt_title);
        nonJlptCounter = view.findViewById(com.dorrevio.android.jasensei.R.id.nonjlpt_counter);
        nonJlptCheckBox = view.findViewById(com.dorrevio.android.jasensei.R.id.nonjlpt_checkbox);
        statsArea = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_area);
        statsRecognitionProgressBar = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_progress_bar);
        statsRecognitionReviewToday = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_review_today);
        statsRecognitionReviewTodayCounter = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_review_today_counter);
        statsRecognitionReview3Days = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_review_3days);
        statsRecognitionReview3DaysCounter = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_review_3days_counter);
        statsRecognitionReview10Days = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_review_10days);
        statsRecognitionReview10DaysCounter = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_review_10days_counter);
        statsRecognitionReviewMore10Days = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_review_more10days);
        statsRecognitionReviewMore10DaysCounter = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_review_more10days_counter);
        statsRecognitionReviewNotLearned = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_review_not_learned);
        statsRecognitionReviewNotLearnedCounter = view.findViewById(com.dorrevio.android.jasensei.R.id.stats_recognition_review_not_learned_counter);
        bottomMenuBackground = view.findViewById(com.dorrevio.android.jasensei.R.id.bottom_menu_background);
        bottomMenuContainer = view.findViewById(com.dorrevio.android.jasensei.R.id.bottom_menu_container);
        buttonLearn = view.findViewById(com.dorrevio.android.jasensei.R.id.button_learn);
        buttonQuiz = view.findViewById(com.dorrevio.android.jasensei.R.id.button_quiz);
        loadingProgressBar = view.findViewById(com.dorrevio.android.jasensei.R.id.loading_progressbar);

        // Only the six level boxes are collected, so that onViewCreated can attach one shared
        // listener to each of them in a loop.
        checkBoxes.add(jlpt5CheckBox);
        checkBoxes.add(jlpt4CheckBox);
        checkBoxes.add(jlpt3CheckBox);
        checkBoxes.add(jlpt2CheckBox);
        checkBoxes.add(jlpt1CheckBox);
        checkBoxes.add(nonJlptCheckBox);
    }

    /** Restores the saved state of the level checkboxes. */
    private void restoreCheckboxState() {
        // Restore preferences for checkboxes
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
        // Each level defaults to checked when nothing is saved, so a first visit selects every
        // word. The keys match those written by savePreferences, and the jlpt0 key belongs to the
        // non-JLPT box. These setChecked calls run before onViewCreated attaches the listeners, so
        // restoring the state does not trigger a save or a refresh.
        boolean prefsBoolean = prefs.getBoolean("reading_vocabulary_jlpt5", true);
        jlpt5CheckBox.setChecked(prefsBoolean);
        prefsBoolean = prefs.getBoolean("reading_vocabulary_jlpt4", true);
        jlpt4CheckBox.setChecked(prefsBoolean);
        prefsBoolean = prefs.getBoolean("reading_vocabulary_jlpt3", true);
        jlpt3CheckBox.setChecked(prefsBoolean);
        prefsBoolean = prefs.getBoolean("reading_vocabulary_jlpt2", true);
        jlpt2CheckBox.setChecked(prefsBoolean);
        prefsBoolean = prefs.getBoolean("reading_vocabulary_jlpt1", true);
        jlpt1CheckBox.setChecked(prefsBoolean);
        prefsBoolean = prefs.getBoolean("reading_vocabulary_jlpt0", true);
        nonJlptCheckBox.setChecked(prefsBoolean);
    }

    /** Collects the words of the selected text and sorts them by JLPT level. */
    private void loadWordLists() {
        // The entry at the host's selected index is cast to ArrayList and passed to the phrase
        // query; any other element type throws ClassCastException here.
        ArrayList indexes = (ArrayList)this.host.getWordSource().getEntries().get(this.host.getSelectedIndex());
        Cursor wp = statsCollector.getPhrasesSorted(indexes);
        Cursor wl;

        // A null or empty cursor leaves allWordIds unchanged. Any non-null cursor is closed after
        // this block in either case.
        if (wp != null && wp.getCount() > 0) {
            // Rewinding to -1 makes the first moveToNext land on row 0, so no row is skipped.
            wp.moveToPosition(-1);
            while (wp.moveToNext()) {
                Phrase phrase = new Phrase(wp);
                ArrayList relatedWordIds = phrase.getRelatedIds();
                for (int i = 0; i < relatedWordIds.size(); i++) {
                    // The linear contains check keeps each id once across phrases. For example,
                    // phrases with related ids [3, 7] and [7, 9] give [3, 7, 9], and the counter
                    // shows (3).
                    if (!allWordIds.contains(relatedWordIds.get(i))) {
                        allWordIds.add(relatedWordIds.get(i));
                    }
                }
            }
        }
        if (wp != null) {
            wp.close();
        }
        // This counter counts every related id, including ids that later match no word row and so
        // appear in no level counter.
        allCounter.setText("(" + allWordIds.size() + ")");
        // Fetches the word rows for the collected ids so that each word's JLPT level can be read.
        wl = wordDatabase.findByIds(allWordIds, null);
        if (wl != null && wl.getCount() > 0) {
            wl.moveToPosition(-1);
            while (wl.moveToNext()) {
                VocabWord word = new VocabWord(wl);
                // Levels 5 to 1 go to their own lists; any other value, such as 0 or a negative
                // number, falls to the default case and is counted as non-JLPT. The default case
                // comes last, so it needs no break.
                switch (word.getJlptLevel()) {
                    case 5:
                        if (!jlpt5WordIds.contains(word.getRowId())) {
                            jlpt5WordIds.add(word.getRowId());
                        }
                        break;

                    case 4:
                        if (!jlpt4WordIds.contains(word.getRowId())) {
                            jlpt4WordIds.add(word.getRowId());
                        }
                        break;

                    case 3:
                        if (!jlpt3WordIds.contains(word.getRowId())) {
                            jlpt3WordIds.add(word.getRowId());
                        }
                        break;

                    case 2:
                        if (!jlpt2WordIds.contains(word.getRowId())) {
                            jlpt2WordIds.add(word.getRowId());
                        }
                        break;

                    case 1:
                        if (!jlpt1WordIds.contains(word.getRowId())) {
                            jlpt1WordIds.add(word.getRowId());
                        }
                        break;

                    default:
                        if (!nonJlptWordIds.contains(word.getRowId())) {
                            nonJlptWordIds.add(word.getRowId());
                        }
                }
            }
        }
        if (wl != null) {
            wl.close();
        }
        // Each counter shows its list size in parentheses; for example, 12 words at level 5 give
        // "(12)".
        jlpt5Counter.setText("(" + jlpt5WordIds.size() + ")");
        jlpt4Counter.setText("(" + jlpt4WordIds.size() + ")");
        jlpt3Counter.setText("(" + jlpt3WordIds.size() + ")");
        jlpt2Counter.setText("(" + jlpt2WordIds.size() + ")");
        jlpt1Counter.setText("(" + jlpt1WordIds.size() + ")");
        nonJlptCounter.setText("(" + nonJlptWordIds.size() + ")");
    }

    /** Shows the SRS recognition statistics of the selected words. */
    private void updateStatistics() {
        Hashtable<String, Integer> results = new Hashtable();
        // The selected ids arrive as Integer. They are copied into Long values for the percentage
        // query and into String values for the four tracking queries.
        ArrayList wordsIds_int = collectSelectedIds();
        ArrayList wordsIds_long = new ArrayList();
        ArrayList wordsIds_string = new ArrayList();
        int wordsLearned = 0;
        Cursor cursor_learned;

        for (int x = 0; x < wordsIds_int.size(); x++) {
            // The int cast unboxes the Integer, which is then widened into a new Long.
            wordsIds_long.add(new Long((int)wordsIds_int.get(x)));
            wordsIds_string.add(String.valueOf(wordsIds_int.get(x)));
        }

        // The percentages are computed on the database taken from DatabaseHelper, not through the
        // DAOs opened in onViewCreated.
        results = WordList.computeSrsPercentagesForIds(DatabaseHelper.getInstance(getActivity()).getDatabase(), wordsIds_long);

        // Segments 1 to 4 of the bar take the green, orange, red and grey values from the same
        // result table, so the bar describes the same selection as the counters below.
        statsRecognitionProgressBar.setSegmentFraction(1, results.get("srs_reconnaissance_green"));
        statsRecognitionProgressBar.setSegmentFraction(2, results.get("srs_reconnaissance_orange"));
        statsRecognitionProgressBar.setSegmentFraction(3, results.get("srs_reconnaissance_red"));
        statsRecognitionProgressBar.setSegmentFraction(4, results.get("srs_reconnaissance_grey"));

        // Recognition SRS review counters
        cursor_learned = flashcardStats.fetchElementsToReviewTodayForIds(0, wordsIds_string);
        if (cursor_learned != null) {
            statsRecognitionReviewTodayCounter.setText(String.valueOf(cursor_learned.getCount()));
            wordsLearned += cursor_learned.getCount();
        }
        cursor_learned.close();
        // Second band: same ids, counter for the 3-day label.
        cursor_learned = flashcardStats.queryEarlyIntervalForIds(0, wordsIds_string);
        if (cursor_learned != null) {
            statsRecognitionReview3DaysCounter.setText(String.valueOf(cursor_learned.getCount()));
            wordsLearned += cursor_learned.getCount();
        }
        cursor_learned.close();
        // Third band: same ids, counter for the 10-day label.
        cursor_learned = flashcardStats.queryMidIntervalForIds(0, wordsIds_string);
        if (cursor_learned != null) {
            statsRecognitionReview10DaysCounter.setText(String.valueOf(cursor_learned.getCount()));
            wordsLearned += cursor_learned.getCount();
        }
        cursor_learned.close();
        // Fourth band: same ids, counter for the label for more than 10 days.
        cursor_learned = flashcardStats.queryLongIntervalForIds(0, wordsIds_string);
        if (cursor_learned != null) {
            statsRecognitionReviewMore10DaysCounter.setText(String.valueOf(cursor_learned.getCount()));
            wordsLearned += cursor_learned.getCount();
        }
        cursor_learned.close();
        // The not-learned count is the selection size minus the words in the four bands; for
        // example, 50 selected with 5, 8, 12 and 10 in the bands shows 15. collectSelectedIds is
        // called again here and returns the same size as wordsIds_int.
        statsRecognitionReviewNotLearnedCounter.setText(String.valueOf(collectSelectedIds().size() - wordsLearned));
    }

    /** Saves the state of the level checkboxes. */
    private void savePreferences() {
        // The keys mirror restoreCheckboxState. apply() writes to disk asynchronously, so the
        // statistics refresh that the listener runs next does not wait for the write.
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putBoolean("reading_vocabulary_jlpt5", jlpt5CheckBox.isChecked());
        prefsEdit.putBoolean("reading_vocabulary_jlpt4", jlpt4CheckBox.isChecked());
        prefsEdit.putBoolean("reading_vocabulary_jlpt3", jlpt3CheckBox.isChecked());
        prefsEdit.putBoolean("reading_vocabulary_jlpt2", jlpt2CheckBox.isChecked());
        prefsEdit.putBoolean("reading_vocabulary_jlpt1", jlpt1CheckBox.isChecked());
        prefsEdit.putBoolean("reading_vocabulary_jlpt0", nonJlptCheckBox.isChecked());
        prefsEdit.apply();
    }

    /**
     * Gets the interface implemented by the hosting context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails at attach time unless the result of getActivity() implements SelectionHost.
        this.host = (SelectionHost)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the reference selection layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(com.dorrevio.android.jasensei.R.layout.fragment_reading_studyreference_vocabulary, container, false);
    }

    /**
     * Closes the data sources owned by the fragment.
     */
    @Override
    public void onDestroy() {
        // This runs after onDestroyView, which has already released each DAO and set it to null,
        // so these checks release only a DAO that is still set.
        super.onDestroy();

        if (this.reviewScheduler != null) {
            this.reviewScheduler.close();
        }
        if (this.wordDatabase != null) {
            this.wordDatabase.notifyChanged();
        }
        if (this.statsCollector != null) {
            this.statsCollector.resetHelper();
        }
        if (this.flashcardStats != null) {
            this.flashcardStats.closeDatabase();
        }
    }

    /**
     * Closes the data sources opened by onViewCreated, which opens them again for a new view.
     */
    @Override
    public void onDestroyView() {
        // Setting each field to null after release lets onDestroy skip it and makes onViewCreated
        // open fresh instances for the next view.
        super.onDestroyView();

        if (this.reviewScheduler != null) {
            this.reviewScheduler.close();
            this.reviewScheduler = null;
        }
        if (this.wordDatabase != null) {
            this.wordDatabase.notifyChanged();
            this.wordDatabase = null;
        }
        if (this.statsCollector != null) {
            this.statsCollector.resetHelper();
            this.statsCollector = null;
        }
        if (this.flashcardStats != null) {
            this.flashcardStats.closeDatabase();
            this.flashcardStats = null;
        }
    }

    /**
     * Binds selection controls and shows current word statistics.
     */
    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        // bind view ids
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound first, because restoreCheckboxState, loadWordLists and
        // updateStatistics all write to them.
        bindViews(view);

        // Restore last known state
        restoreCheckboxState();

        // initialize class properties
        this.reviewScheduler = new ReadingDao(getActivity());
        // wordDatabase, statsCollector and flashcardStats are queried by loadWordLists and
        // updateStatistics below, so every open call must come before those two calls.
        this.reviewScheduler.open();
        this.wordDatabase = new VocabularyDao(getActivity());
        this.wordDatabase.openDatabase();
        this.statsCollector = new PhraseDao(getActivity());
        this.statsCollector.open();
        this.flashcardStats = new VocabularyTrackingDao(getActivity());
        this.flashcardStats.openDatabase();

        // load word lists according to JLPT level, and update statistics
        loadWordLists();
        // Runs after loadWordLists because collectSelectedIds reads the lists that call fills, and
        // it uses the checkbox state restored above.
        updateStatistics();

        // save checkboxes' state and update stats
        for (int x = 0; x < checkBoxes.size(); x++) {
            ((MaterialCheckBox) checkBoxes.get(x)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Any tick change on one of the six level boxes saves all six states, then
                    // recomputes the statistics for the new selection.
                    savePreferencesFrom(VocabularySelectionFragment.this);
                    refreshStatisticsFrom(VocabularySelectionFragment.this);
                }
            });
        }

        // set buttons listeners
        buttonLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no id selected, a short toast is shown and no activity starts.
                ArrayList wordIds = getSelectedIds(VocabularySelectionFragment.this);
                if (wordIds.size() > 0) {
                    Intent intent = new Intent();
                    // The ids go out as an ArrayList of Integer; because the declared type is a
                    // raw ArrayList, putExtra uses its Serializable overload.
                    intent.putExtra("args_data_ids_integers", wordIds);
                    intent.setClass(getActivity(), VocabularyFlashcardsMainActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), com.dorrevio.android.jasensei.R.string.selection_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });
        buttonQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList wordIds = getSelectedIds(VocabularySelectionFragment.this);
                if (wordIds.size() > 0) {
                    // The quiz opens only when the application's premium check passes; otherwise a
                    // long toast explains why.
                    if (JaSenseiApplication.isPremium(getActivity())) {
                        Intent intent = new Intent();
                        String selectionTitle = "";
                        // Builds the title suffix from the text's entry count, not from the
                        // selection size: one entry adds nothing, while 4 entries give " (4)".
                        if (getHost(VocabularySelectionFragment.this).getWordSource().getEntryCount() == 1) {
                            selectionTitle = "";
                        } else {
                            selectionTitle = " (" + getHost(VocabularySelectionFragment.this).getWordSource().getEntryCount() + ")";
                        }
                        // The title is stored in the static Setup.forcedWordTitle and also sent as
                        // an intent extra. It is built from the text title in the language read
                        // from AppPreferences.
                        Setup.forcedWordTitle = getHost(VocabularySelectionFragment.this).getWordSource().getTitle(AppPreferences.getLanguage(getActivity())) + selectionTitle;
                        intent.putExtra("args_forced_dynamic_word_ids", wordIds);
                        intent.putExtra("args_forced_dynamic_word_title", Setup.forcedWordTitle);
                        intent.setClass(getActivity(), Setup.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(com.dorrevio.android.jasensei.R.string.feature_for_premium), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // An empty selection here shows a long toast, where the learn button shows a
                    // short one.
                    Toast.makeText(getActivity(), com.dorrevio.android.jasensei.R.string.selection_empty, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
