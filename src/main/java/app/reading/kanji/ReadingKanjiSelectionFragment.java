/*
 * Lets the user pick kanjis from a reading study session by JLPT level, shows the
 * spaced-repetition state of that pick and launches flashcards or a quiz on it. The host activity
 * supplies the session in onAttach. onViewCreated binds the widgets and restores the saved
 * checkbox states. It then opens the database helpers once per fragment instance and gathers the
 * distinct kanji characters of the session's phrases, sorting their IDs into per-level lists. Only
 * after the statistics are drawn does it attach the listeners, so each later checkbox change saves
 * the selection and redraws the statistics, and the buttons read the same selection through
 * collectSelectedIds.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.flashcards.activities.KanjiFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import app.audiocache.Phrase;
import app.database.DatabaseHelper;
import app.database.KanjiDb;
import app.database.KanjiTrackingQuery;
import app.database.PhraseDao;
import app.database.ReadingDao;
import app.kanji2.KanjiEntry;
import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;
import app.reading.ReadingText;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fragment for the kanji part of a reading study reference.
 *
 * Lists the kanjis found in the reading's words by JLPT level, lets the user
 * pick levels, shows the SRS statistics of the chosen set as a stacked bar
 * and starts flashcards or a quiz on it.
 */
public class ReadingKanjiSelectionFragment extends Fragment {

    /**
     * The activity this fragment attaches to must implement this; onAttach casts it, and
     * loadWordLists and the quiz title read the session through it.
     */
    public interface SelectionHost {
        ReadingText getStudySession();
    }

    public ConstraintLayout rootContainer;
    public TextView explanation;
    public ConstraintLayout selectionArea;
    // per-tab widgets; "All" first, then the JLPT levels with None last.
    public TextView allTitle; public TextView allCounter; public MaterialCheckBox allCheckbox;
    public TextView jlpt5Title; public TextView jlpt5Counter; public MaterialCheckBox jlpt5Checkbox;
    public TextView jlpt4Title; public TextView jlpt4Counter; public MaterialCheckBox jlpt4Checkbox;
    public TextView jlpt3Title; public TextView jlpt3Counter; public MaterialCheckBox jlpt3Checkbox;
    public TextView jlpt2Title; public TextView jlpt2Counter; public MaterialCheckBox jlpt2Checkbox;
    public TextView jlpt1Title; public TextView jlpt1Counter; public MaterialCheckBox jlpt1Checkbox;
    // kanjis outside JLPT levels 1 to 5 (saved as level 0)
    public TextView nonjlptTitle; public TextView nonjlptCounter; public MaterialCheckBox nonjlptCheckbox;
    public ConstraintLayout statsArea;
    public ColoredStackedBar statsRecognitionProgressBar;
    public TextView statsRecognitionReviewToday, statsRecognitionReviewTodayCounter;
    public TextView statsRecognitionReviewThreeDays, statsRecognitionReviewThreeDaysCounter;
    public TextView statsRecognitionReviewTenDays, statsRecognitionReviewTenDaysCounter;
    public TextView statsRecognitionReviewMoreTenDays, statsRecognitionReviewMoreTenDaysCounter;
    public TextView statsRecognitionReviewNotLearned, statsRecognitionReviewNotLearnedCounter;
    public FrameLayout bottomMenuBackground;
    public ConstraintLayout bottomMenuContainer;
    public MaterialButton learnButton;
    public MaterialButton quizButton;
    public ContentLoadingProgressBar loadingProgressBar;

    /**
     * Besides reading data, a non-null value marks that all four helpers were already opened, so a
     * recreated view does not open them again.
     */
    public ReadingDao setupTask;
    public KanjiDb kanjiQuery; // kanji database
    public PhraseDao wordQuery; // word database
    public KanjiTrackingQuery srsQuery; // SRS kanji database
    /**
     * Holds kanji characters taken from each phrase's getKanjiList, each kept once, and is the
     * input to the kanji lookup.
     */
    public ArrayList words = new ArrayList(); // distinct kanjis of the reading session words
    public SelectionHost host; // session source

    /**
     * The six level checkboxes, in the order 5, 4, 3, 2, 1, then non-JLPT; bindViews refills it on
     * every view creation.
     */
    public ArrayList checkboxes = new ArrayList(); // enclosing all selection checkboxes
    /**
     * Every kanji ID returned by the lookup, whatever its level; collectSelectedIds uses it only
     * when all six levels are checked.
     */
    public ArrayList allKanjiIds = new ArrayList(); // kanji ID
    public ArrayList jlpt5Ids = new ArrayList(); // kanji ID
    public ArrayList jlpt4Ids = new ArrayList(); // kanji ID
    public ArrayList jlpt3Ids = new ArrayList(); // kanji ID
    public ArrayList jlpt2Ids = new ArrayList(); // kanji ID
    public ArrayList jlpt1Ids = new ArrayList(); // kanji ID
    /**
     * Any level that is not 1 to 5 lands here through the default branch of the switch in
     * loadWordLists.
     */
    public ArrayList nonjlptIds = new ArrayList(); // kanji ID

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the object returned by getActivity() implements
        // SelectionHost.
        host = (SelectionHost) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_reading_studyreference_kanji, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (setupTask != null) {
            setupTask.close();
        }
        if (kanjiQuery != null) {
            kanjiQuery.close();
        }
        if (wordQuery != null) {
            wordQuery.resetHelper();
        }
        if (srsQuery != null) {
            srsQuery.reload();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onActivityCreated(savedInstanceState);

        // Views must be bound first, because restorePreferences, loadWordLists and
        // updateStatistics all write to them.
        bindViews(view);
        restorePreferences();

        // The helpers are created once; the ID lists are fields too, so after a view recreation
        // loadWordLists finds every kanji already present and adds nothing new.
        if (setupTask == null) {
            setupTask = new ReadingDao(getActivity());
            setupTask.open();

            kanjiQuery = new KanjiDb(getActivity());
            kanjiQuery.open5();

            wordQuery = new PhraseDao(getActivity());
            wordQuery.open();

            srsQuery = new KanjiTrackingQuery(getActivity());
            srsQuery.withDatabase();
        }

        // Has to run before updateStatistics, which needs the filled ID lists to compute a
        // selection.
        loadWordLists();

        updateStatistics();

        // Listeners are attached after restorePreferences has set the checkboxes, so restoring the
        // saved state does not write it back or redraw the statistics a second time.
        for (int i = 0; i < checkboxes.size(); i++) {
            ((MaterialCheckBox)checkboxes.get(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saves first, then recomputes the statistics from the checkboxes' new state.
                    persistSelection(ReadingKanjiSelectionFragment.this);
                    refreshStatistics(ReadingKanjiSelectionFragment.this);
                }
            });
        }

        // button action: launch study mode with selected kanjis
        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList ids = ReadingKanjiSelectionFragment.getSelectedIds(ReadingKanjiSelectionFragment.this);
                // An empty selection, for example with every level unchecked, only shows a short
                // toast.
                if (ids.size() > 0) {
                    Intent intent = new Intent();
                    // The Integer list built by collectSelectedIds travels in the intent under
                    // this key.
                    intent.putExtra("args_data_ids_integers", ids);
                    intent.setClass(getActivity(), KanjiFlashcardsMainActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.selection_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });

        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList ids = ReadingKanjiSelectionFragment.getSelectedIds(ReadingKanjiSelectionFragment.this);
                if (ids.size() > 0) {
                    // Non-premium users get a long toast and no quiz.
                    if (JaSenseiApplication.isPremium(getActivity())) {
                        Intent intent = new Intent();
                        // the count is left out for a single entry
                        String nbItemsTxt = ReadingKanjiSelectionFragment.getHost(ReadingKanjiSelectionFragment.this).getStudySession().getEntryCount() == 1
                                ? ""
                                : " (" + ReadingKanjiSelectionFragment.getHost(ReadingKanjiSelectionFragment.this).getStudySession().getEntryCount() + ")";
                        // The title is the session title in the app language plus the entry count;
                        // for a title T and 3 entries it becomes "T (3)", and for a single entry
                        // just "T". It is both stored in the static field and sent as an extra.
                        Setup.forcedDynamicKanjiTitle = ReadingKanjiSelectionFragment.getHost(ReadingKanjiSelectionFragment.this).getStudySession().getTitle(AppPreferences.getLanguage(getActivity())) + nbItemsTxt;
                        intent.putExtra("args_forced_dynamic_kanji_ids", ids);
                        intent.putExtra("args_forced_dynamic_kanji_title", Setup.forcedDynamicKanjiTitle);
                        intent.setClass(getActivity(), Setup.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.feature_for_premium), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.selection_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Bind all view ids to variables.
     * @param rootView Root parent view of actual activity layout.
     */
    private void bindViews(View rootView) {
        // Each field stays null if the layout lacks that id, and later setText or setChecked calls
        // would then throw.
        this.rootContainer = rootView.findViewById(R.id.root_container);
        this.explanation = rootView.findViewById(R.id.explanation);
        this.selectionArea = rootView.findViewById(R.id.selection_area);
        this.allTitle = rootView.findViewById(R.id.all_title);
        this.allCounter = rootView.findViewById(R.id.all_counter);
        this.allCheckbox = rootView.findViewById(R.id.all_checkbox);
        this.jlpt5Title = rootView.findViewById(R.id.jlpt5_title);
        this.jlpt5Counter = rootView.findViewById(R.id.jlpt5_counter);
        this.jlpt5Checkbox = rootView.findViewById(R.id.jlpt5_checkbox);
        this.jlpt4Title = rootView.findViewById(R.id.jlpt4_title);
        this.jlpt4Counter = rootView.findViewById(R.id.jlpt4_counter);
        this.jlpt4Checkbox = rootView.findViewById(R.id.jlpt4_checkbox);
        this.jlpt3Title = rootView.findViewById(R.id.jlpt3_title);
        this.jlpt3Counter = rootView.findViewById(R.id.jlpt3_counter);
        this.jlpt3Checkbox = rootView.findViewById(R.id.jlpt3_checkbox);
        this.jlpt2Title = rootView.findViewById(R.id.jlpt2_title);
        this.jlpt2Counter = rootView.findViewById(R.id.jlpt2_counter);
        this.jlpt2Checkbox = rootView.findViewById(R.id.jlpt2_checkbox);
        this.jlpt1Title = rootView.findViewById(R.id.jlpt1_title);
        this.jlpt1Counter = rootView.findViewById(R.id.jlpt1_counter);
        this.jlpt1Checkbox = rootView.findViewById(R.id.jlpt1_checkbox);
        this.nonjlptTitle = rootView.findViewById(R.id.nonjlpt_title);
        this.nonjlptCounter = rootView.findViewById(R.id.nonjlpt_counter);
        this.nonjlptCheckbox = rootView.findViewById(R.id.nonjlpt_checkbox);
        this.statsArea = rootView.findViewById(R.id.stats_area);
        this.statsRecognitionProgressBar = rootView.findViewById(R.id.stats_recognition_progress_bar);
        this.statsRecognitionReviewToday = rootView.findViewById(R.id.stats_recognition_review_today);
        this.statsRecognitionReviewTodayCounter = rootView.findViewById(R.id.stats_recognition_review_today_counter);
        this.statsRecognitionReviewThreeDays = rootView.findViewById(R.id.stats_recognition_review_3days);
        this.statsRecognitionReviewThreeDaysCounter = rootView.findViewById(R.id.stats_recognition_review_3days_counter);
        this.statsRecognitionReviewTenDays = rootView.findViewById(R.id.stats_recognition_review_10days);
        this.statsRecognitionReviewTenDaysCounter = rootView.findViewById(R.id.stats_recognition_review_10days_counter);
        this.statsRecognitionReviewMoreTenDays = rootView.findViewById(R.id.stats_recognition_review_more10days);
        this.statsRecognitionReviewMoreTenDaysCounter = rootView.findViewById(R.id.stats_recognition_review_more10days_counter);
        this.statsRecognitionReviewNotLearned = rootView.findViewById(R.id.stats_recognition_review_not_learned);
        this.statsRecognitionReviewNotLearnedCounter = rootView.findViewById(R.id.stats_recognition_review_not_learned_counter);
        this.bottomMenuBackground = rootView.findViewById(R.id.bottom_menu_background);
        this.bottomMenuContainer = rootView.findViewById(R.id.bottom_menu_container);
        this.learnButton = rootView.findViewById(R.id.button_learn);
        this.quizButton = rootView.findViewById(R.id.button_quiz);
        this.loadingProgressBar = rootView.findViewById(R.id.loading_progressbar);

        // enclose all selection checkboxes together
        this.checkboxes.clear();
        this.checkboxes.add(jlpt5Checkbox);
        this.checkboxes.add(jlpt4Checkbox);
        this.checkboxes.add(jlpt3Checkbox);
        this.checkboxes.add(jlpt2Checkbox);
        this.checkboxes.add(jlpt1Checkbox);
        this.checkboxes.add(nonjlptCheckbox);
    }

    /**
     * Restore the selection checkboxes from saved preferences.
     */
    private void restorePreferences() {
        // Every key defaults to true, so on first use all six levels are checked and the "All" set
        // is used.
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
        boolean checkboxChecked = prefs.getBoolean("reading_kanji_jlpt5", true);
        jlpt5Checkbox.setChecked(checkboxChecked);
        checkboxChecked = prefs.getBoolean("reading_kanji_jlpt4", true);
        jlpt4Checkbox.setChecked(checkboxChecked);
        checkboxChecked = prefs.getBoolean("reading_kanji_jlpt3", true);
        jlpt3Checkbox.setChecked(checkboxChecked);
        checkboxChecked = prefs.getBoolean("reading_kanji_jlpt2", true);
        jlpt2Checkbox.setChecked(checkboxChecked);
        checkboxChecked = prefs.getBoolean("reading_kanji_jlpt1", true);
        jlpt1Checkbox.setChecked(checkboxChecked);
        checkboxChecked = prefs.getBoolean("reading_kanji_jlpt0", true);
        nonjlptCheckbox.setChecked(checkboxChecked);
    }

    /**
     * Load the distinct kanjis of the reading session words and compute the
     * per-JLPT-level counters.
     */
    private void loadWordLists() {
        // Only the first element of the session's entries is read, cast to the list of phrase
        // entry IDs.
        ArrayList entryIds = (ArrayList) host.getStudySession().getEntries().get(0);
        Cursor wordDb = wordQuery.getPhrasesSorted(entryIds);
        if (wordDb != null && wordDb.getCount() > 0) {
            // Placing the cursor before the first row lets the while loop start with moveToNext on
            // row 0.
            wordDb.moveToPosition(-1);
            while (wordDb.moveToNext()) {
                Phrase word = new Phrase(wordDb);
                // keep each distinct kanji once
                ArrayList kanjisList = word.getKanjiList();
                for (int i = 0; i < kanjisList.size(); i++) {
                    // The contains check keeps a character that occurs in several phrases, or
                    // twice in one, only once.
                    if (!words.contains(kanjisList.get(i))) {
                        words.add(kanjisList.get(i));
                    }
                }
            }
            wordDb.close();
        }
        // This count is of distinct characters; characters with no row in the kanji lookup count
        // here but in no level, so the level counters can sum to less than it.
        allCounter.setText("(" + words.size() + ")");

        Cursor kanjiDb = kanjiQuery.fetchByCharacters(words);
        if (kanjiDb != null && kanjiDb.getCount() > 0) {
            kanjiDb.moveToPosition(-1);
            KanjiEntry kanji;
            while (kanjiDb.moveToNext()) {
                kanji = new KanjiEntry(kanjiDb);
                // Guards against the same ID coming back in more than one row.
                if (!allKanjiIds.contains(kanji.getId())) {
                    allKanjiIds.add(kanji.getId());
                }
                // Each row goes into exactly one level list; a level of 0 or any value outside 1
                // to 5 falls to the default branch.
                switch (kanji.getJlptLevel()) {
                    case 5: if (!jlpt5Ids.contains(kanji.getId())) { jlpt5Ids.add(kanji.getId()); } break;
                    case 4: if (!jlpt4Ids.contains(kanji.getId())) { jlpt4Ids.add(kanji.getId()); } break;
                    case 3: if (!jlpt3Ids.contains(kanji.getId())) { jlpt3Ids.add(kanji.getId()); } break;
                    case 2: if (!jlpt2Ids.contains(kanji.getId())) { jlpt2Ids.add(kanji.getId()); } break;
                    case 1: if (!jlpt1Ids.contains(kanji.getId())) { jlpt1Ids.add(kanji.getId()); } break;
                    default: if (!nonjlptIds.contains(kanji.getId())) { nonjlptIds.add(kanji.getId()); }
                }
            }
            kanjiDb.close();
        }
        // The counters show distinct IDs per level, e.g. "(4)" for four level-5 kanjis.
        jlpt5Counter.setText("(" + jlpt5Ids.size() + ")");
        jlpt4Counter.setText("(" + jlpt4Ids.size() + ")");
        jlpt3Counter.setText("(" + jlpt3Ids.size() + ")");
        jlpt2Counter.setText("(" + jlpt2Ids.size() + ")");
        jlpt1Counter.setText("(" + jlpt1Ids.size() + ")");
        nonjlptCounter.setText("(" + nonjlptIds.size() + ")");
    }

    /**
     * Recompute the SRS statistics for the current kanji selection and
     * update the stacked composition bar plus the review counters.
     */
    private void updateStatistics() {
        Hashtable ht = new Hashtable();
        // The selection comes as Integer IDs; it is turned into Long objects for the SRS count and
        // into strings for the four tracking queries.
        ArrayList baseIds = collectSelectedIds();
        ArrayList kanjiIds = new ArrayList();
        ArrayList dynamicKanjiIds = new ArrayList();
        for (int i = 0; i < baseIds.size(); i++) {
            kanjiIds.add(new Long((int)baseIds.get(i)));
            dynamicKanjiIds.add((String.valueOf(baseIds.get(i))));
        }
        // The returned table must hold an Integer under each of the four keys read below; a
        // missing key would make the unboxing cast throw.
        ht = KanjiItem.computeSrsCounts(DatabaseHelper.getInstance(getActivity()).openDatabase2(), kanjiIds);
        // Segments 1 to 4 get the counts for the keys green, orange, red and grey in that order.
        statsRecognitionProgressBar.setSegmentFraction(1, (int)ht.get("srs_reconnaissance_green"));
        statsRecognitionProgressBar.setSegmentFraction(2, (int)ht.get("srs_reconnaissance_orange"));
        statsRecognitionProgressBar.setSegmentFraction(3, (int)ht.get("srs_reconnaissance_red"));
        statsRecognitionProgressBar.setSegmentFraction(4, (int)ht.get("srs_reconnaissance_grey"));
        int totalReviewedRecognition = 0;
        // A null cursor leaves that counter's old text in place and adds nothing to the total.
        Cursor q = srsQuery.fetchElementsToReviewTodayForIds(0, dynamicKanjiIds);
        if (q != null) {
            statsRecognitionReviewTodayCounter.setText(String.valueOf(q.getCount()));
            totalReviewedRecognition = q.getCount();
            q.close();
        }
        q = srsQuery.queryEarlyIntervalForIds(0, dynamicKanjiIds);
        if (q != null) {
            statsRecognitionReviewThreeDaysCounter.setText(String.valueOf(q.getCount()));
            totalReviewedRecognition += q.getCount();
            q.close();
        }
        q = srsQuery.queryMidIntervalForIds(0, dynamicKanjiIds);
        if (q != null) {
            statsRecognitionReviewTenDaysCounter.setText(String.valueOf(q.getCount()));
            totalReviewedRecognition += q.getCount();
            q.close();
        }
        q = srsQuery.queryLongIntervalForIds(0, dynamicKanjiIds);
        if (q != null) {
            statsRecognitionReviewMoreTenDaysCounter.setText(String.valueOf(q.getCount()));
            totalReviewedRecognition += q.getCount();
            q.close();
        }
        // Not learned is the selection size minus the four review counts; with 20 selected and
        // counts 3, 5, 4 and 2, it shows 20 - 14 = 6. The selection is computed again here and
        // gives the same list as at the start.
        statsRecognitionReviewNotLearnedCounter.setText(String.valueOf(collectSelectedIds().size() - totalReviewedRecognition));
    }

    /**
     * Collect all kanji IDs matching currently checked kanji levels. If every
     * level is checked, the "All" set ({@link #allKanjiIds}) is used directly.
     * @return Kanji IDs matching currently checked kanji levels.
     */
    private ArrayList collectSelectedIds() {
        ArrayList ids = new ArrayList();
        // With all six levels checked, allKanjiIds is copied as is; this skips concatenating the
        // level lists.
        if (jlpt5Checkbox.isChecked() && jlpt4Checkbox.isChecked() && jlpt3Checkbox.isChecked() && jlpt2Checkbox.isChecked() && jlpt1Checkbox.isChecked() && nonjlptCheckbox.isChecked()) {
            for (int i = 0; i < allKanjiIds.size(); i++) {
                // The elements must be Long objects; the cast unboxes each one and narrows it to
                // int.
                ids.add((int)((long)allKanjiIds.get(i)));
            }
        } else {
            // Otherwise the checked levels are appended in the order 5, 4, 3, 2, 1, non-JLPT; with
            // level 5 holding 4 IDs and level 3 holding 2 and only those two checked, the result
            // is the 4 IDs followed by the 2.
            if (jlpt5Checkbox.isChecked()) {
                for (int i = 0; i < jlpt5Ids.size(); i++) {
                    ids.add((int)((long)jlpt5Ids.get(i)));
                }
            }
            if (jlpt4Checkbox.isChecked()) {
                for (int i = 0; i < jlpt4Ids.size(); i++) {
                    ids.add((int)((long)jlpt4Ids.get(i)));
                }
            }
            if (jlpt3Checkbox.isChecked()) {
                for (int i = 0; i < jlpt3Ids.size(); i++) {
                    ids.add((int)((long)jlpt3Ids.get(i)));
                }
            }
            if (jlpt2Checkbox.isChecked()) {
                for (int i = 0; i < jlpt2Ids.size(); i++) {
                    ids.add((int)((long)jlpt2Ids.get(i)));
                }
            }
            if (jlpt1Checkbox.isChecked()) {
                for (int i = 0; i < jlpt1Ids.size(); i++) {
                    ids.add((int)((long)jlpt1Ids.get(i)));
                }
            }
            if (nonjlptCheckbox.isChecked()) {
                for (int i = 0; i < nonjlptIds.size(); i++) {
                    ids.add((int)((long)nonjlptIds.get(i)));
                }
            }
        }
        // With no level checked the list is empty, which both buttons treat as an empty selection.
        return ids;
    }

    /**
     * Persist the current kanji checkbox selection back to preferences.
     */
    private void savePreferences() {
        Context context = getActivity();
        SharedPreferences prefs = AppPreferences.getPreferences(context, "reading_module_prefs");
        SharedPreferences.Editor editor = prefs.edit();

        // The keys match those read in restorePreferences, with jlpt0 storing the non-JLPT
        // checkbox.
        editor.putBoolean("reading_kanji_jlpt5", jlpt5Checkbox.isChecked());
        editor.putBoolean("reading_kanji_jlpt4", jlpt4Checkbox.isChecked());
        editor.putBoolean("reading_kanji_jlpt3", jlpt3Checkbox.isChecked());
        editor.putBoolean("reading_kanji_jlpt2", jlpt2Checkbox.isChecked());
        editor.putBoolean("reading_kanji_jlpt1", jlpt1Checkbox.isChecked());
        editor.putBoolean("reading_kanji_jlpt0", nonjlptCheckbox.isChecked());

        // apply writes the values to disk in the background and does not report failure.
        editor.apply();
    }

    /**
     * Static wrappers like this one let the anonymous listeners in onViewCreated reach the private
     * instance methods through the fragment passed in.
     */
    public static void persistSelection(ReadingKanjiSelectionFragment f) {
        f.savePreferences();
    }

    public static void refreshStatistics(ReadingKanjiSelectionFragment f) {
        f.updateStatistics();
    }

    public static ArrayList getSelectedIds(ReadingKanjiSelectionFragment f) {
        return f.collectSelectedIds();
    }

    public static SelectionHost getHost(ReadingKanjiSelectionFragment f) {
        return f.host;
    }
}
