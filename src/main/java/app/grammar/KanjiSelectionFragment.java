/*
 * Lets the user choose kanji by JLPT level from the kanji that appear in the host's current study
 * item, shows per-level counts and review statistics for the choice, and starts flashcards or a
 * quiz with the chosen ids. onAttach takes the activity as Host. onViewCreated binds the views,
 * restores the checkbox states and opens the four data helpers. It then runs loadCounts to fill
 * the id lists and updateStats to show statistics for them. Each level checkbox change saves the
 * states and recomputes the statistics, and onDestroy releases the helpers. collectSelectedIds
 * returns nothing useful until loadCounts has filled the id lists.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.flashcards.activities.KanjiFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import java.util.ArrayList;
import java.util.Hashtable;

import app.audiocache.Phrase;
import app.database.DatabaseHelper;
import app.database.DialogueDao;
import app.database.KanjiDb;
import app.database.KanjiTrackingQuery;
import app.database.PhraseDao;
import app.dialogues2.Dialogue;
import app.kanji2.KanjiEntry;
import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;

/*
 * Reading module
 */
public class KanjiSelectionFragment extends Fragment {

    // View elements
    public ConstraintLayout rootContainer;
    public TextView explanationView;
    public ConstraintLayout selectionArea;
    public TextView allTitleView;
    public TextView allCounterView;
    public TextView jlpt5TitleView;
    public TextView jlpt4TitleView;
    public TextView jlpt3TitleView;
    public TextView jlpt2TitleView;
    public TextView jlpt1TitleView;
    public TextView nonJlptTitleView;
    public TextView jlpt5CounterView;
    public TextView jlpt4CounterView;
    public TextView jlpt3CounterView;
    public TextView jlpt2Counter;
    public TextView jlpt1Counter;
    public TextView nonJlptCounterView;
    public MaterialCheckBox allCheckbox;
    public MaterialCheckBox jlpt5Checkbox;
    public MaterialCheckBox jlpt4Checkbox;
    public MaterialCheckBox jlpt3Checkbox;
    public MaterialCheckBox jlpt2Checkbox;
    public MaterialCheckBox jlpt1Checkbox;
    public MaterialCheckBox nonJlptCheckbox;
    /**
     * Filled by bindViews with the six level checkboxes in order N5, N4, N3, N2, N1, non-JLPT;
     * allCheckbox is not in it, so it gets no change listener here.
     */
    public ArrayList levelCheckboxes = new ArrayList<>();
    public ConstraintLayout statsArea;
    public ColoredStackedBar statsProgressBar;
    public TextView reviewTodayTitleView;
    public TextView reviewTodayCounterView;
    public TextView review3DaysTitleView;
    public TextView review3DaysCounterView;
    public TextView review10DaysTitleView;
    public TextView review10DaysCounterView;
    public TextView reviewMore10DaysTitleView;
    public TextView reviewMore10DaysCounterView;
    public TextView reviewNotLearnedTitleView;
    public TextView reviewNotLearnedCounterView;
    public FrameLayout bottomMenuBackground;
    public ConstraintLayout bottomMenuContainer;
    public MaterialButton learnButton;
    public MaterialButton quizButton;
    public ContentLoadingProgressBar loadingProgressBar;
    public PhraseDao progressLoader;
    /**
     * Distinct kanji characters gathered from the study item's phrases, in first-seen order; its
     * size is what the "all" counter shows, and it is the lookup key list for the kanji database.
     */
    public ArrayList kanjiCharacters = new ArrayList<>();
    public KanjiDb kanjiLoader;
    /**
     * Kanji ids are stored as Long objects, since collectSelectedIds casts each element to Long.
     * Each id found goes into this list and into exactly one level list. Levels 1 to 5 have their
     * own lists, and any other level value goes to nonJlptKanjiIds.
     */
    public ArrayList allKanjiIds = new ArrayList<>();
    public ArrayList jlpt5KanjiIds = new ArrayList<>();
    public ArrayList jlpt4KanjiIds = new ArrayList<>();
    public ArrayList jlpt3KanjiIds = new ArrayList<>();
    public ArrayList jlpt2KanjiIds = new ArrayList<>();
    public ArrayList jlpt1KanjiIds = new ArrayList<>();
    public ArrayList nonJlptKanjiIds = new ArrayList<>();
    public KanjiTrackingQuery statsLoader;
    public DialogueDao sessionLoader;

    /**
     * Set in onAttach; supplies the phrase ids for loadCounts and the quiz title.
     */
    public Host host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement Host, or this cast throws ClassCastException as soon as the
        // fragment attaches.
        host = (Host)requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reading_studyreference_kanji, container, false);
        return view;
    }

    // Here we bind the views and init things that need the view hierarchy to be ready
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        super.onActivityCreated(savedInstanceState);

        bindViews(view);

        // Restoring the checkbox states before the listeners are attached further down means
        // setChecked here does not trigger savePreferences or updateStats.
        loadPreferences();

        // onViewCreated can run again on the same fragment instance, so helpers left from an
        // earlier view are released before new ones replace them.
        if (sessionLoader != null) sessionLoader.resetDatabase();
        if (kanjiLoader != null) kanjiLoader.close();
        if (progressLoader != null) progressLoader.resetHelper();
        if (statsLoader != null) statsLoader.reload();
        sessionLoader = new DialogueDao(requireActivity());
        sessionLoader.open();
        kanjiLoader = new KanjiDb(requireActivity());
        kanjiLoader.open5();
        progressLoader = new PhraseDao(requireActivity());
        progressLoader.open();
        statsLoader = new KanjiTrackingQuery(requireActivity());
        statsLoader.withDatabase();

        // loadCounts needs kanjiLoader and progressLoader open, and updateStats needs statsLoader
        // plus the id lists loadCounts fills, so this order matters. The lists are not cleared
        // between runs, but the contains checks keep a repeat run from adding duplicates.
        loadCounts();
        updateStats();

        // Each level checkbox change persists all six states and recomputes the statistics for the
        // new selection.
        for (int i = 0; i < levelCheckboxes.size(); i++) {
            ((MaterialCheckBox)levelCheckboxes.get(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    savePreferences();
                    updateStats();
                }
            });
        }

        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids go out as an ArrayList of Integer extras; an empty selection, for
                // example all boxes unchecked or no kanji found, shows a short toast instead of
                // starting flashcards.
                ArrayList ids = KanjiSelectionFragment.this.collectSelectedIds();
                if (ids.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("args_data_ids_integers",ids);
                    intent.setClass(requireActivity(), KanjiFlashcardsMainActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(requireActivity(),R.string.selection_empty,Toast.LENGTH_SHORT).show();
                }
            }
        });
        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList ids = KanjiSelectionFragment.this.collectSelectedIds();
                if (ids.size() > 0) {
                    // The empty-selection check comes first, so a non-premium user with nothing
                    // selected sees the empty-selection toast rather than the premium one.
                    if (!JaSenseiApplication.isPremium(requireActivity())) {
                        Toast.makeText(requireActivity(),getString(R.string.feature_for_premium),Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent();
                        // The quiz title is kept both in the static field on Setup and in the
                        // intent extra, using the host's study item title for the app's language.
                        Setup.forcedDynamicKanjiTitle = KanjiSelectionFragment.this.host.getStudyHelper().getTitle(AppPreferences.getLanguage(requireActivity()));
                        intent.putExtra("args_forced_dynamic_kanji_ids",ids);
                        intent.putExtra("args_forced_dynamic_kanji_title",Setup.forcedDynamicKanjiTitle);
                        intent.setClass(requireActivity(), Setup.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(requireActivity(),R.string.selection_empty,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Releases the same four helpers with the same calls used at the start of onViewCreated; each
     * is null-checked because onViewCreated may never have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sessionLoader != null) {
            sessionLoader.resetDatabase();
        }
        if (kanjiLoader != null) {
            kanjiLoader.close();
        }
        if (progressLoader != null) {
            progressLoader.resetHelper();
        }
        if (statsLoader != null) {
            statsLoader.reload();
        }
    }

    /**
     * Looks up every view by id from the inflated layout and then appends the six level checkboxes
     * to levelCheckboxes in fixed order.
     */
    private void bindViews(View view) {
        rootContainer = view.findViewById(R.id.root_container);
        explanationView = view.findViewById(R.id.explanation);
        selectionArea = view.findViewById(R.id.selection_area);
        allTitleView = view.findViewById(R.id.all_title);
        allCounterView = view.findViewById(R.id.all_counter);
        allCheckbox = view.findViewById(R.id.all_checkbox);
        jlpt5TitleView = view.findViewById(R.id.jlpt5_title);
        jlpt5CounterView = view.findViewById(R.id.jlpt5_counter);
        jlpt5Checkbox = view.findViewById(R.id.jlpt5_checkbox);
        jlpt4TitleView = view.findViewById(R.id.jlpt4_title);
        jlpt4CounterView = view.findViewById(R.id.jlpt4_counter);
        jlpt4Checkbox = view.findViewById(R.id.jlpt4_checkbox);
        jlpt3TitleView = view.findViewById(R.id.jlpt3_title);
        jlpt3CounterView = view.findViewById(R.id.jlpt3_counter);
        jlpt3Checkbox = view.findViewById(R.id.jlpt3_checkbox);
        jlpt2TitleView = view.findViewById(R.id.jlpt2_title);
        jlpt2Counter = view.findViewById(R.id.jlpt2_counter);
        jlpt2Checkbox = view.findViewById(R.id.jlpt2_checkbox);
        jlpt1TitleView = view.findViewById(R.id.jlpt1_title);
        jlpt1Counter = view.findViewById(R.id.jlpt1_counter);
        jlpt1Checkbox = view.findViewById(R.id.jlpt1_checkbox);
        nonJlptTitleView = view.findViewById(R.id.nonjlpt_title);
        nonJlptCounterView = view.findViewById(R.id.nonjlpt_counter);
        nonJlptCheckbox = view.findViewById(R.id.nonjlpt_checkbox);

        statsArea = view.findViewById(R.id.stats_area);
        statsProgressBar = view.findViewById(R.id.stats_recognition_progress_bar);
        reviewTodayTitleView = view.findViewById(R.id.stats_recognition_review_today);
        reviewTodayCounterView = view.findViewById(R.id.stats_recognition_review_today_counter);
        review3DaysTitleView = view.findViewById(R.id.stats_recognition_review_3days);
        review3DaysCounterView = view.findViewById(R.id.stats_recognition_review_3days_counter);
        review10DaysTitleView = view.findViewById(R.id.stats_recognition_review_10days);
        review10DaysCounterView = view.findViewById(R.id.stats_recognition_review_10days_counter);
        reviewMore10DaysTitleView = view.findViewById(R.id.stats_recognition_review_more10days);
        reviewMore10DaysCounterView = view.findViewById(R.id.stats_recognition_review_more10days_counter);
        reviewNotLearnedTitleView = view.findViewById(R.id.stats_recognition_review_not_learned);
        reviewNotLearnedCounterView = view.findViewById(R.id.stats_recognition_review_not_learned_counter);

        bottomMenuBackground = view.findViewById(R.id.bottom_menu_background);
        bottomMenuContainer = view.findViewById(R.id.bottom_menu_container);
        learnButton = view.findViewById(R.id.button_learn);
        quizButton = view.findViewById(R.id.button_quiz);
        loadingProgressBar = view.findViewById(R.id.loading_progressbar);

        levelCheckboxes.add(jlpt5Checkbox);
        levelCheckboxes.add(jlpt4Checkbox);
        levelCheckboxes.add(jlpt3Checkbox);
        levelCheckboxes.add(jlpt2Checkbox);
        levelCheckboxes.add(jlpt1Checkbox);
        levelCheckboxes.add(nonJlptCheckbox);
    }

    // Helper methods
    private void loadPreferences() {
        // All six states live in the "dialogues_module_prefs" file. Each defaults to true, so on
        // first use every level is selected. The non-JLPT state uses the level-0 key.
        SharedPreferences prefs = AppPreferences.getPreferences(requireActivity(), "dialogues_module_prefs");

        boolean jlpt5Enabled = prefs.getBoolean("dialogues_kanji_jlpt5",true);
        jlpt5Checkbox.setChecked(jlpt5Enabled);
        boolean jlpt4Enabled = prefs.getBoolean("dialogues_kanji_jlpt4",true);
        jlpt4Checkbox.setChecked(jlpt4Enabled);
        boolean jlpt3Enabled = prefs.getBoolean("dialogues_kanji_jlpt3",true);
        jlpt3Checkbox.setChecked(jlpt3Enabled);
        boolean jlpt2Enabled = prefs.getBoolean("dialogues_kanji_jlpt2",true);
        jlpt2Checkbox.setChecked(jlpt2Enabled);
        boolean jlpt1Enabled = prefs.getBoolean("dialogues_kanji_jlpt1",true);
        jlpt1Checkbox.setChecked(jlpt1Enabled);
        boolean nonKanjiEnabled = prefs.getBoolean("dialogues_kanji_jlpt0",true);
        nonJlptCheckbox.setChecked(nonKanjiEnabled);
    }

    /**
     * Writes all six checkbox states, not just the one that changed, so the stored file always
     * matches the full current selection.
     */
    private void savePreferences() {
        SharedPreferences prefs = AppPreferences.getPreferences(requireActivity(), "dialogues_module_prefs");
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("dialogues_kanji_jlpt5",jlpt5Checkbox.isChecked());
        prefsEditor.putBoolean("dialogues_kanji_jlpt4",jlpt4Checkbox.isChecked());
        prefsEditor.putBoolean("dialogues_kanji_jlpt3",jlpt3Checkbox.isChecked());
        prefsEditor.putBoolean("dialogues_kanji_jlpt2",jlpt2Checkbox.isChecked());
        prefsEditor.putBoolean("dialogues_kanji_jlpt1",jlpt1Checkbox.isChecked());
        prefsEditor.putBoolean("dialogues_kanji_jlpt0",nonJlptCheckbox.isChecked());
        // apply commits to memory at once and writes to disk in the background, so the listener
        // does not block on I/O.
        prefsEditor.apply();
    }

    /**
     * Returns the selected kanji ids as Integer values converted from the stored Long ids. With
     * all six boxes checked it copies allKanjiIds in cursor order. Otherwise it concatenates the
     * checked level lists in N5, N4, N3, N2, N1, non-JLPT order. For example, if only N5 with 3
     * ids and N4 with 2 ids are checked, the result has 5 ids with the N5 ones first. Since every
     * id sits in exactly one level list, both branches yield the same set when all boxes are
     * checked.
     */
    public final ArrayList collectSelectedIds() {
        ArrayList checkedIds = new ArrayList<>();
        if (jlpt5Checkbox.isChecked() && jlpt4Checkbox.isChecked() && jlpt3Checkbox.isChecked() && jlpt2Checkbox.isChecked() && jlpt1Checkbox.isChecked() && nonJlptCheckbox.isChecked()) {
            for (int i = 0; i < allKanjiIds.size(); i++) {
                checkedIds.add(((Long) allKanjiIds.get(i)).intValue());
            }
        } else {
            if (jlpt5Checkbox.isChecked()) {
                for (int i = 0; i < jlpt5KanjiIds.size(); i++) {
                    checkedIds.add(((Long) jlpt5KanjiIds.get(i)).intValue());
                }
            }
            if (jlpt4Checkbox.isChecked()) {
                for (int i = 0; i < jlpt4KanjiIds.size(); i++) {
                    checkedIds.add(((Long) jlpt4KanjiIds.get(i)).intValue());
                }
            }
            if (jlpt3Checkbox.isChecked()) {
                for (int i = 0; i < jlpt3KanjiIds.size(); i++) {
                    checkedIds.add(((Long) jlpt3KanjiIds.get(i)).intValue());
                }
            }
            if (jlpt2Checkbox.isChecked()) {
                for (int i = 0; i < jlpt2KanjiIds.size(); i++) {
                    checkedIds.add(((Long) jlpt2KanjiIds.get(i)).intValue());
                }
            }
            if (jlpt1Checkbox.isChecked()) {
                for (int i = 0; i < jlpt1KanjiIds.size(); i++) {
                    checkedIds.add(((Long) jlpt1KanjiIds.get(i)).intValue());
                }
            }
            if (nonJlptCheckbox.isChecked()) {
                for (int i = 0; i < nonJlptKanjiIds.size(); i++) {
                    checkedIds.add(((Long) nonJlptKanjiIds.get(i)).intValue());
                }
            }
        }
        return checkedIds;
    }

    public final void loadCounts() {
        // The phrase ids come from the host's current study item, and progressLoader returns a
        // cursor over those phrases; a null cursor leaves the character list as it was.
        ArrayList phraseIds = host.getStudyHelper().getPhraseIds();
        Cursor phrases = progressLoader.getPhrasesSorted(phraseIds);
        if (phrases != null && phrases.getCount() > 0) {
            // Rewinding to before the first row lets the moveToNext loop visit every row,
            // including the first.
            phrases.moveToPosition(-1);
            while (phrases.moveToNext()) {
                Phrase p = new Phrase(phrases);
                ArrayList phraseKanjiList = p.getKanjiList();
                for (int i = 0; i < phraseKanjiList.size(); i++) {
                    // A character repeated across phrases is added only once. For example, phrases
                    // yielding A, B and B, C leave three characters.
                    if (!kanjiCharacters.contains(phraseKanjiList.get(i))) {
                        kanjiCharacters.add(phraseKanjiList.get(i));
                    }
                }
            }
        }
        if (phrases != null) {
            phrases.close();
        }
        // This counts distinct characters, not matched ids, so it can exceed the sum of the level
        // counters when a character has no row in the kanji database.
        allCounterView.setText("(" + kanjiCharacters.size() + ")");

        Cursor kanji = null;
        // Looks up kanji database rows for the gathered characters; each row becomes a KanjiEntry
        // giving the id and JLPT level.
        kanji = kanjiLoader.fetchByCharacters(kanjiCharacters);
        if (kanji != null && kanji.getCount() > 0) {
            kanji.moveToPosition(-1);
            while (kanji.moveToNext()) {
                KanjiEntry kanjiEntry = new KanjiEntry(kanji);
                if (!allKanjiIds.contains(kanjiEntry.getId())) {
                    allKanjiIds.add(kanjiEntry.getId());
                }
                // Levels 1 to 5 go to their own lists, and every other value goes to the non-JLPT
                // list. For example, an entry with level 0 counts toward nonJlptCounterView.
                switch (kanjiEntry.getJlptLevel()) {
                    case 1:
                        if (!jlpt1KanjiIds.contains(kanjiEntry.getId())) {
                            jlpt1KanjiIds.add(kanjiEntry.getId());
                        }
                        break;
                    case 2:
                        if (!jlpt2KanjiIds.contains(kanjiEntry.getId())) {
                            jlpt2KanjiIds.add(kanjiEntry.getId());
                        }
                        break;
                    case 3:
                        if (!jlpt3KanjiIds.contains(kanjiEntry.getId())) {
                            jlpt3KanjiIds.add(kanjiEntry.getId());
                        }
                        break;
                    case 4:
                        if (!jlpt4KanjiIds.contains(kanjiEntry.getId())) {
                            jlpt4KanjiIds.add(kanjiEntry.getId());
                        }
                        break;
                    case 5:
                        if (!jlpt5KanjiIds.contains(kanjiEntry.getId())) {
                            jlpt5KanjiIds.add(kanjiEntry.getId());
                        }
                        break;
                    default:
                        if (!nonJlptKanjiIds.contains(kanjiEntry.getId())) {
                            nonJlptKanjiIds.add(kanjiEntry.getId());
                        }
                        break;
                }
            }
        }
        if (kanji != null) {
            kanji.close();
        }
        // Level counters show list sizes in parentheses, matching the format of the "all" counter.
        jlpt5CounterView.setText("(" + jlpt5KanjiIds.size() + ")");
        jlpt4CounterView.setText("(" + jlpt4KanjiIds.size() + ")");
        jlpt3CounterView.setText("(" + jlpt3KanjiIds.size() + ")");
        jlpt2Counter.setText("(" + jlpt2KanjiIds.size() + ")");
        jlpt1Counter.setText("(" + jlpt1KanjiIds.size() + ")");
        nonJlptCounterView.setText("(" + nonJlptKanjiIds.size() + ")");
    }

    /**
     * Recomputes the statistics panel for the current selection. The selected Integer ids are
     * turned into Long values for computeSrsCounts and into strings for the statsLoader queries.
     * The four counts from the map set the four segments of the stacked bar.
     */
    public final void updateStats() {
        Hashtable counts = new Hashtable<>();
        ArrayList selected = collectSelectedIds();

        ArrayList longIds = new ArrayList();
        ArrayList stringIds = new ArrayList();
        for (int i = 0; i < selected.size(); i++) {
            longIds.add(Long.valueOf((Integer)selected.get(i)));
            stringIds.add(String.valueOf(selected.get(i)));
        }
        counts = KanjiItem.computeSrsCounts(DatabaseHelper.getInstance(requireActivity()).openDatabase2(),longIds);
        statsProgressBar.setSegmentFraction(1, ((Integer)counts.get("srs_reconnaissance_green")));
        statsProgressBar.setSegmentFraction(2, ((Integer)counts.get("srs_reconnaissance_orange")));
        statsProgressBar.setSegmentFraction(3, ((Integer)counts.get("srs_reconnaissance_red")));
        statsProgressBar.setSegmentFraction(4, ((Integer)counts.get("srs_reconnaissance_grey")));

        // Sums the row counts of the four review-interval queries. A query that returns null adds
        // nothing and leaves its counter's previous text in place.
        int totalLearned = 0;

        Cursor task = statsLoader.fetchElementsToReviewTodayForIds(0, stringIds);
        if (task != null) {
            reviewTodayCounterView.setText(String.valueOf(task.getCount()));
            totalLearned += task.getCount();
            task.close();
        }

        task = statsLoader.queryEarlyIntervalForIds(0, stringIds);
        if (task != null) {
            review3DaysCounterView.setText(String.valueOf(task.getCount()));
            totalLearned += task.getCount();
            task.close();
        }

        task = statsLoader.queryMidIntervalForIds(0, stringIds);
        if (task != null) {
            review10DaysCounterView.setText(String.valueOf(task.getCount()));
            totalLearned += task.getCount();
            task.close();
        }

        task = statsLoader.queryLongIntervalForIds(0, stringIds);
        if (task != null) {
            reviewMore10DaysCounterView.setText(String.valueOf(task.getCount()));
            totalLearned += task.getCount();
            task.close();
        }

        // Not-learned is the selection size minus the kanji in any review interval. For example,
        // 40 selected with 12, 5, 8 and 3 in the four intervals gives 40 - 28 = 12.
        // collectSelectedIds is called again here and gives the same size as selected.
        int totalNotLearned = collectSelectedIds().size() - totalLearned;
        reviewNotLearnedCounterView.setText(String.valueOf(totalNotLearned));
    }

    /**
     * The attaching activity must implement this; its study item supplies the phrase ids behind
     * the kanji list and the title passed to the quiz.
     */
    public interface Host {
        Dialogue getStudyHelper();
    }
}
