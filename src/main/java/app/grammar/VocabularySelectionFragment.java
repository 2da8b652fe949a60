/*
 * Builds a vocabulary picker for one dialogue: when the view is created it opens four data-access
 * objects, gathers the distinct vocabulary ids linked to the dialogue's phrases, sorts them into
 * buckets by the JLPT level stored on each word and shows a count per level. Six level checkboxes,
 * whose states persist in shared preferences, decide which buckets form the selection, and each
 * toggle saves the states and recomputes the review statistics. The two buttons pass the current
 * selection as integer ids to the flashcard screen or the quiz setup screen. onDestroy calls one
 * teardown method on each data-access object that is non-null.
 */
package app.grammar;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import app.audiocache.Phrase;
import app.database.DatabaseHelper;
import app.database.DialogueDao;
import app.database.PhraseDao;
import app.database.VocabularyDao;
import app.database.VocabularyTrackingDao;
import app.dialogues2.Dialogue;
import app.dictionary.VocabWord;
import app.dictionary.WordList;
import app.prefs.AppPreferences;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.activities.VocabularyFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Lets the user select the vocabulary of the host's dialogue by JLPT level,
 * shows recognition review statistics for the selection and starts
 * flashcards or a quiz with the selected words.
 */
public class VocabularySelectionFragment extends Fragment {

    /**
     * Supplies the dialogue whose phrase ids and title this fragment reads; the attaching activity
     * is cast to it in onAttach.
     */
    public interface SelectionHost { Dialogue repository(); }

    // views
    public ConstraintLayout rootContainer;
    public TextView explanationView;
    public ColoredStackedBar statsProgressBar;
    public FrameLayout bottomMenuBackground;
    public ConstraintLayout bottomMenuContainer;

    public ConstraintLayout selectionArea;
    public TextView allTitleView;
    public TextView allCounterView;
    public MaterialCheckBox allCheckBox;
    public TextView jlpt5TitleView;
    public TextView jlpt5CounterView;
    public MaterialCheckBox jlpt5CheckBox;
    public TextView jlpt4TitleView;
    public TextView jlpt4CounterView;
    public MaterialCheckBox jlpt4CheckBox;
    public TextView jlpt3TitleView;
    public TextView jlpt3CounterView;
    public MaterialCheckBox jlpt3CheckBox;
    public TextView jlpt2TitleView;
    public TextView jlpt2CounterView;
    public MaterialCheckBox jlpt2CheckBox;
    public TextView jlpt1TitleView;
    public TextView jlpt1CounterView;
    public MaterialCheckBox jlpt1CheckBox;
    public TextView nonJlptTitleView;
    public TextView nonJlptCounterView;
    public MaterialCheckBox nonJlptCheckBox;
    public ConstraintLayout statsArea;
    public TextView reviewTodayLabel;
    public TextView reviewTodayCounterView;
    public TextView review3DaysLabel;
    public TextView review3DaysCounterView;
    public TextView review10DaysLabel;
    public TextView review10DaysCounterView;
    public TextView reviewMore10DaysLabel;
    public TextView reviewMore10DaysCounterView;
    public TextView reviewNotLearnedLabel;
    public TextView reviewNotLearnedCounterView;

    public MaterialButton learnButton;
    public MaterialButton quizButton;
    public ContentLoadingProgressBar loadingProgressBar;

    public DialogueDao sessionLoader;
    public VocabularyDao recognitionLoader;
    public PhraseDao reviewLoader;
    public VocabularyTrackingDao readingLoader;

    public SelectionHost host;

    /**
     * Filled in bindViews with the six level checkboxes in the order 5, 4, 3, 2, 1, non-JLPT;
     * onViewCreated gives each entry the same save-and-refresh listener.
     */
    public ArrayList<MaterialCheckBox> checkboxes = new ArrayList<>();

    /**
     * Distinct vocabulary ids gathered from the dialogue's phrases in first-seen order;
     * collectSelectedIds casts each element to Long, so only Long values may be added.
     */
    public ArrayList allSelectedIds = new ArrayList();

    /**
     * Per-level buckets of word row ids filled by loadVocabularyCounts; jlpt0Ids takes every word
     * whose level is not 1 to 5, and each word's level selects exactly one bucket.
     */
    public ArrayList jlpt5Ids = new ArrayList();
    public ArrayList jlpt4Ids = new ArrayList();
    public ArrayList jlpt3Ids = new ArrayList();
    public ArrayList jlpt2Ids = new ArrayList();
    public ArrayList jlpt1Ids = new ArrayList();
    public ArrayList jlpt0Ids = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_reading_studyreference_vocabulary, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The object returned by getActivity() must implement SelectionHost, or this cast throws
        // ClassCastException.
        this.host = (SelectionHost) getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        // The states are restored before any listener is set, so setChecked here triggers neither
        // savePreferences nor updateStats.
        restoreCheckStates();

        // The loaders must be opened before loadVocabularyCounts and updateStats run, since those
        // query reviewLoader, recognitionLoader and readingLoader.
        sessionLoader = new DialogueDao(getActivity());
        sessionLoader.open();

        recognitionLoader = new VocabularyDao(getActivity());
        recognitionLoader.openDatabase();

        reviewLoader = new PhraseDao(getActivity());
        reviewLoader.open();

        readingLoader = new VocabularyTrackingDao(getActivity());
        readingLoader.open2();

        // Counts must be loaded first, because updateStats builds its selection from the buckets
        // this call fills.
        loadVocabularyCounts();
        updateStats();

        for (int i = 0; i < checkboxes.size(); i++) {
            checkboxes.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Each toggle persists all six states at once, then recomputes the statistics
                    // from the new selection.
                    savePreferences();
                    updateStats();
                }
            });
        }

        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is rebuilt on every click, so it reflects the checkbox states at
                // that moment; the flashcard screen receives it as a list of Integer ids.
                ArrayList selection = collectSelectedIds();
                if (selection.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("args_data_ids_integers", selection);
                    intent.setClass(getActivity(), VocabularyFlashcardsMainActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.selection_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });

        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList selection = collectSelectedIds();
                // Whichever way getActivity() and L() answer, an empty selection never reaches the quiz
                // setup.
                if (selection.size() > 0) {
                    // Premium status is checked only after the selection is known to be non-empty,
                    // so a user with nothing selected sees the empty-selection message whatever
                    // their status.
                    if (JaSenseiApplication.isPremium(getActivity())) {
                        Intent intent = new Intent();
                        // The dialogue title, in the app's language, is both stored in the static
                        // Setup.forcedWordTitle and sent as an extra next to the ids.
                        Setup.forcedWordTitle = host.repository().getTitle(AppPreferences.getLanguage(getActivity()));
                        intent.putExtra("args_forced_dynamic_word_ids", selection);
                        intent.putExtra("args_forced_dynamic_word_title", Setup.forcedWordTitle);
                        intent.setClass(getActivity(), Setup.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.feature_for_premium), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.selection_empty, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each loader is checked for null because onDestroy can run for an instance whose view was
        // never created, which leaves these fields unset.
        if (sessionLoader != null) {
            sessionLoader.resetDatabase();
        }

        if (recognitionLoader != null) {
            recognitionLoader.notifyChanged();
        }

        if (reviewLoader != null) {
            reviewLoader.resetHelper();
        }

        if (readingLoader != null) {
            readingLoader.closeDatabase();
        }
    }

    private void bindViews(View v) {
        rootContainer = v.findViewById(R.id.root_container);
        explanationView = v.findViewById(R.id.explanation);

        selectionArea = v.findViewById(R.id.selection_area);
        allTitleView = v.findViewById(R.id.all_title);
        allCounterView = v.findViewById(R.id.all_counter);
        allCheckBox = v.findViewById(R.id.all_checkbox);
        jlpt5TitleView = v.findViewById(R.id.jlpt5_title);
        jlpt5CounterView = v.findViewById(R.id.jlpt5_counter);
        jlpt5CheckBox = v.findViewById(R.id.jlpt5_checkbox);
        jlpt4TitleView = v.findViewById(R.id.jlpt4_title);
        jlpt4CounterView = v.findViewById(R.id.jlpt4_counter);
        jlpt4CheckBox = v.findViewById(R.id.jlpt4_checkbox);
        jlpt3TitleView = v.findViewById(R.id.jlpt3_title);
        jlpt3CounterView = v.findViewById(R.id.jlpt3_counter);
        jlpt3CheckBox = v.findViewById(R.id.jlpt3_checkbox);
        jlpt2TitleView = v.findViewById(R.id.jlpt2_title);
        jlpt2CounterView = v.findViewById(R.id.jlpt2_counter);
        jlpt2CheckBox = v.findViewById(R.id.jlpt2_checkbox);
        jlpt1TitleView = v.findViewById(R.id.jlpt1_title);
        jlpt1CounterView = v.findViewById(R.id.jlpt1_counter);
        jlpt1CheckBox = v.findViewById(R.id.jlpt1_checkbox);
        nonJlptTitleView = v.findViewById(R.id.nonjlpt_title);
        nonJlptCounterView = v.findViewById(R.id.nonjlpt_counter);
        nonJlptCheckBox = v.findViewById(R.id.nonjlpt_checkbox);

        statsArea = v.findViewById(R.id.stats_area);
        statsProgressBar = v.findViewById(R.id.stats_recognition_progress_bar);
        reviewTodayLabel = v.findViewById(R.id.stats_recognition_review_today);
        reviewTodayCounterView = v.findViewById(R.id.stats_recognition_review_today_counter);
        review3DaysLabel = v.findViewById(R.id.stats_recognition_review_3days);
        review3DaysCounterView = v.findViewById(R.id.stats_recognition_review_3days_counter);
        review10DaysLabel = v.findViewById(R.id.stats_recognition_review_10days);
        review10DaysCounterView = v.findViewById(R.id.stats_recognition_review_10days_counter);
        reviewMore10DaysLabel = v.findViewById(R.id.stats_recognition_review_more10days);
        reviewMore10DaysCounterView = v.findViewById(R.id.stats_recognition_review_more10days_counter);
        reviewNotLearnedLabel = v.findViewById(R.id.stats_recognition_review_not_learned);
        reviewNotLearnedCounterView = v.findViewById(R.id.stats_recognition_review_not_learned_counter);

        bottomMenuBackground = v.findViewById(R.id.bottom_menu_background);
        bottomMenuContainer = v.findViewById(R.id.bottom_menu_container);
        learnButton = v.findViewById(R.id.button_learn);
        quizButton = v.findViewById(R.id.button_quiz);
        loadingProgressBar = v.findViewById(R.id.loading_progressbar);

        // Only the level checkboxes go into this list; the all checkbox is bound to its field but
        // not added here.
        checkboxes.add(jlpt5CheckBox);
        checkboxes.add(jlpt4CheckBox);
        checkboxes.add(jlpt3CheckBox);
        checkboxes.add(jlpt2CheckBox);
        checkboxes.add(jlpt1CheckBox);
        checkboxes.add(nonJlptCheckBox);
    }

    private void restoreCheckStates() {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");
        // A missing key defaults to true, so on first use every level is checked and the selection
        // is the whole vocabulary of the dialogue.
        jlpt5CheckBox.setChecked(prefs.getBoolean("dialogues_vocabulary_jlpt5", true));
        jlpt4CheckBox.setChecked(prefs.getBoolean("dialogues_vocabulary_jlpt4", true));
        jlpt3CheckBox.setChecked(prefs.getBoolean("dialogues_vocabulary_jlpt3", true));
        jlpt2CheckBox.setChecked(prefs.getBoolean("dialogues_vocabulary_jlpt2", true));
        jlpt1CheckBox.setChecked(prefs.getBoolean("dialogues_vocabulary_jlpt1", true));
        nonJlptCheckBox.setChecked(prefs.getBoolean("dialogues_vocabulary_jlpt0", true));
    }

    /**
     * Fills allSelectedIds, the six buckets and all seven counter labels, which collectSelectedIds
     * and updateStats then rely on.
     */
    private void loadVocabularyCounts() {
        // Collect the vocabulary ids of all phrases of the host's dialogue
        ArrayList relatedIds = host.repository().getPhraseIds();
        // Phrases linking ids [3, 7] and [7, 9] give allSelectedIds [3, 7, 9]; a null or empty
        // cursor leaves the list empty, and a non-null cursor is closed either way.
        Cursor c = reviewLoader.getPhrasesSorted(relatedIds);
        if (c != null && c.getCount() > 0) {
            // Rewinding to before the first row lets the moveToNext loop visit every row, starting
            // at row 0.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                Phrase review = new Phrase(c);
                ArrayList ids = review.getRelatedIds();
                for (int i = 0; i < ids.size(); i++) {
                    if (!allSelectedIds.contains(ids.get(i))) {
                        allSelectedIds.add(ids.get(i));
                    }
                }
            }
        }
        if (c != null) {
            c.close();
        }
        // With the three ids from the example above, the label reads "(3)".
        allCounterView.setText("(" + allSelectedIds.size() + ")");

        // Sort the collected words by JLPT level
        Cursor words = recognitionLoader.findByIds(allSelectedIds, null);
        if (words != null && words.getCount() > 0) {
            words.moveToPosition(-1);
            while (words.moveToNext()) {
                VocabWord word = new VocabWord(words);
                // Levels 1 to 5 each pick their own bucket; any other value, such as 0, falls to
                // the default non-JLPT bucket, and the contains checks keep a row id from being
                // added twice.
                switch (word.getJlptLevel()) {
                    case 1:
                        if (!jlpt1Ids.contains(word.getRowId())) jlpt1Ids.add(word.getRowId());
                        break;
                    case 2:
                        if (!jlpt2Ids.contains(word.getRowId())) jlpt2Ids.add(word.getRowId());
                        break;
                    case 3:
                        if (!jlpt3Ids.contains(word.getRowId())) jlpt3Ids.add(word.getRowId());
                        break;
                    case 4:
                        if (!jlpt4Ids.contains(word.getRowId())) jlpt4Ids.add(word.getRowId());
                        break;
                    case 5:
                        if (!jlpt5Ids.contains(word.getRowId())) jlpt5Ids.add(word.getRowId());
                        break;
                    default:
                        if (!jlpt0Ids.contains(word.getRowId())) jlpt0Ids.add(word.getRowId());
                }
            }
        }
        if (words != null) {
            words.close();
        }

        jlpt5CounterView.setText("(" + jlpt5Ids.size() + ")");
        jlpt4CounterView.setText("(" + jlpt4Ids.size() + ")");
        jlpt3CounterView.setText("(" + jlpt3Ids.size() + ")");
        jlpt2CounterView.setText("(" + jlpt2Ids.size() + ")");
        jlpt1CounterView.setText("(" + jlpt1Ids.size() + ")");
        nonJlptCounterView.setText("(" + jlpt0Ids.size() + ")");
    }

    /**
     * Returns Integer ids narrowed from the stored Long values with intValue; the result is a new
     * list, so callers may keep or change it.
     */
    private ArrayList collectSelectedIds() {
        ArrayList selection = new ArrayList();
        // When all six levels are checked, the full allSelectedIds list is used in first-seen
        // order instead of joining buckets. Otherwise the checked buckets are appended in the
        // order 5, 4, 3, 2, 1, non-JLPT, and with none checked the result is empty.
        if (jlpt5CheckBox.isChecked() && jlpt4CheckBox.isChecked() && jlpt3CheckBox.isChecked()
                && jlpt2CheckBox.isChecked() && jlpt1CheckBox.isChecked() && nonJlptCheckBox.isChecked()) {
            for (int i = 0; i < allSelectedIds.size(); i++) {
                selection.add(((Long) allSelectedIds.get(i)).intValue());
            }
        } else {
            if (jlpt5CheckBox.isChecked()) {
                for (int i = 0; i < jlpt5Ids.size(); i++) {
                    selection.add(((Long) jlpt5Ids.get(i)).intValue());
                }
            }
            if (jlpt4CheckBox.isChecked()) {
                for (int i = 0; i < jlpt4Ids.size(); i++) {
                    selection.add(((Long) jlpt4Ids.get(i)).intValue());
                }
            }
            if (jlpt3CheckBox.isChecked()) {
                for (int i = 0; i < jlpt3Ids.size(); i++) {
                    selection.add(((Long) jlpt3Ids.get(i)).intValue());
                }
            }
            if (jlpt2CheckBox.isChecked()) {
                for (int i = 0; i < jlpt2Ids.size(); i++) {
                    selection.add(((Long) jlpt2Ids.get(i)).intValue());
                }
            }
            if (jlpt1CheckBox.isChecked()) {
                for (int i = 0; i < jlpt1Ids.size(); i++) {
                    selection.add(((Long) jlpt1Ids.get(i)).intValue());
                }
            }
            if (nonJlptCheckBox.isChecked()) {
                for (int i = 0; i < jlpt0Ids.size(); i++) {
                    selection.add(((Long) jlpt0Ids.get(i)).intValue());
                }
            }
        }
        return selection;
    }

    /**
     * Recomputes the recognition bar and the five review counters for the current selection; it
     * runs once after loading and again after every checkbox change.
     */
    private void updateStats() {
        Hashtable stats = new Hashtable();
        ArrayList selected = collectSelectedIds();
        ArrayList numberIds = new ArrayList();
        ArrayList stringIds = new ArrayList();
        for (int i = 0; i < selected.size(); i++) {
            // Builds two parallel copies of the selection: Long ids for the percentage computation
            // and decimal strings for the tracking queries, so Integer 42 becomes Long 42 and
            // "42".
            numberIds.add(new Long(((Integer) selected.get(i)).intValue()));
            stringIds.add(String.valueOf(selected.get(i)));
        }
        // The returned table must hold Integer values under the four colour keys, since each is
        // unboxed by the int casts below; they fill bar segments 1 to 4.
        stats = WordList.computeSrsPercentagesForIds(DatabaseHelper.getInstance(getActivity()).openDatabase2(), numberIds);
        statsProgressBar.setSegmentFraction(1, (int) stats.get("srs_reconnaissance_green"));
        statsProgressBar.setSegmentFraction(2, (int) stats.get("srs_reconnaissance_orange"));
        statsProgressBar.setSegmentFraction(3, (int) stats.get("srs_reconnaissance_red"));
        statsProgressBar.setSegmentFraction(4, (int) stats.get("srs_reconnaissance_grey"));

        // learnedCounter sums the four interval buckets; a null cursor leaves its label's previous
        // text unchanged and adds nothing.
        int learnedCounter = 0;
        Cursor review = readingLoader.fetchElementsToReviewTodayForIds(0, stringIds);
        if (review != null) {
            reviewTodayCounterView.setText(String.valueOf(review.getCount()));
            learnedCounter += review.getCount();
            review.close();
        }
        review = readingLoader.queryEarlyIntervalForIds(0, stringIds);
        if (review != null) {
            review3DaysCounterView.setText(String.valueOf(review.getCount()));
            learnedCounter += review.getCount();
            review.close();
        }
        review = readingLoader.queryMidIntervalForIds(0, stringIds);
        if (review != null) {
            review10DaysCounterView.setText(String.valueOf(review.getCount()));
            learnedCounter += review.getCount();
            review.close();
        }
        review = readingLoader.queryLongIntervalForIds(0, stringIds);
        if (review != null) {
            reviewMore10DaysCounterView.setText(String.valueOf(review.getCount()));
            learnedCounter += review.getCount();
            review.close();
        }
        // Not learned is the selection size minus the learned total: 20 selected words with 3, 4,
        // 2 and 1 in the buckets give 20 - 10 = 10. The selection is rebuilt here instead of
        // reusing selected, and both come from the same checkbox states.
        reviewNotLearnedCounterView.setText(String.valueOf(collectSelectedIds().size() - learnedCounter));
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs").edit();
        editor.putBoolean("dialogues_vocabulary_jlpt5", jlpt5CheckBox.isChecked());
        editor.putBoolean("dialogues_vocabulary_jlpt4", jlpt4CheckBox.isChecked());
        editor.putBoolean("dialogues_vocabulary_jlpt3", jlpt3CheckBox.isChecked());
        editor.putBoolean("dialogues_vocabulary_jlpt2", jlpt2CheckBox.isChecked());
        editor.putBoolean("dialogues_vocabulary_jlpt1", jlpt1CheckBox.isChecked());
        editor.putBoolean("dialogues_vocabulary_jlpt0", nonJlptCheckBox.isChecked());
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // the keys match those read in restoreCheckStates.
        editor.apply();
    }
}
