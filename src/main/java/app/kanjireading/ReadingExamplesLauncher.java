/*
 * Opens the vocabulary learning screen with the words that show a kanji reading. It loads the
 * combined entries for the search results and collects distinct word ids in first-seen order. It
 * also collects six parallel lists with one entry per example segment. A database error or an
 * empty word list ends with a toast. Premium users go to LearningActivity with the segment lists
 * as extras; other users go to the locked screen with only the ids and the title.
 */
package app.kanjireading;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.widget.Toast;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.SelteNoVocabularyLockedActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity;

import app.db.ItemLoader;
import app.kanji2.ExampleSpan;
import app.kanji2.SearchResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public abstract class ReadingExamplesLauncher {

    public static void launchReadingExamples(Activity activity, ArrayList searchResults, String kanjiLabel) {
        // A null activity launches nothing and shows no toast.
        if (activity == null) {
            return;
        }

        ArrayList pickerIds = new ArrayList();
        // The six segment lists are parallel: index i of each describes the same segment, so they
        // must always be appended together.
        ArrayList segmentVocabularyIds = new ArrayList();
        ArrayList segmentExampleIds = new ArrayList();
        ArrayList segmentKanjiPositions = new ArrayList();
        ArrayList segmentKanaStarts = new ArrayList();
        ArrayList segmentKanaLengths = new ArrayList();
        ArrayList segmentFlags = new ArrayList();
        // The set removes duplicate ids while pickerIds keeps their order. Example: words 7, 3, 7
        // give pickerIds [7, 3].
        HashSet seenWordIds = new HashSet();
        try {
            ArrayList loadedWords = ItemLoader.loadCombinedEntries(activity, searchResults);
            for (Iterator candidateIterator = loadedWords.iterator(); candidateIterator.hasNext(); ) {
                SearchResult candidate = (SearchResult) candidateIterator.next();
                // Candidates without a detail, row id or match are skipped entirely, segments
                // included.
                if (candidate.getDetail() != null && candidate.getDetail().getRowId() != null && candidate.getMatch() != null) {
                    int wordId = candidate.getDetail().getRowId().intValue();
                    if (!seenWordIds.contains(wordId)) {
                        pickerIds.add(wordId);
                        seenWordIds.add(wordId);
                    }
                    // Segments are appended for every qualifying candidate, even when its word id
                    // was already seen.
                    for (Iterator segmentIterator = candidate.getItems().iterator(); segmentIterator.hasNext(); ) {
                        ExampleSpan segment = (ExampleSpan) segmentIterator.next();
                        segmentVocabularyIds.add(wordId);
                        // The int cast keeps every element of this list an Integer, like the other
                        // id lists.
                        segmentExampleIds.add((int) segment.getExampleId());
                        segmentKanjiPositions.add(segment.getKPos());
                        segmentKanaStarts.add(segment.getKanaStart());
                        segmentKanaLengths.add(segment.getKanaLength());
                        segmentFlags.add(segment.getFlags());
                    }
                }
            }
        } catch (SQLException ex) {
            Toast.makeText(activity, R.string.kanji_reading_examples_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        if (pickerIds.size() == 0) {
            Toast.makeText(activity, R.string.kanji_reading_examples_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // The premium flag decides both which extras are sent and which activity opens.
        boolean premiumEnabled = JaSenseiApplication.isPremium(activity);
        Intent nextIntent = new Intent();
        nextIntent.putExtra("VOCABULARY_SELECTED_WORD_IDS", pickerIds);
        // A null kanji label is formatted into the title as an empty string.
        nextIntent.putExtra("VOCABULARY_CONTEXT_TITLE", activity.getString(R.string.vocabulary_learning_reading_examples_title, kanjiLabel == null ? "" : kanjiLabel));
        // Segment extras are sent only to premium users and only when at least one segment was
        // collected.
        if (premiumEnabled && segmentVocabularyIds.size() > 0) {
            nextIntent.putExtra("KANJI_READING_SEGMENT_VOCABULARY_IDS", segmentVocabularyIds);
            nextIntent.putExtra("KANJI_READING_SEGMENT_EXAMPLE_IDS", segmentExampleIds);
            nextIntent.putExtra("KANJI_READING_SEGMENT_KANJI_POSITIONS", segmentKanjiPositions);
            nextIntent.putExtra("KANJI_READING_SEGMENT_KANA_STARTS", segmentKanaStarts);
            nextIntent.putExtra("KANJI_READING_SEGMENT_KANA_LENGTHS", segmentKanaLengths);
            nextIntent.putExtra("KANJI_READING_SEGMENT_FLAGS", segmentFlags);
        }

        if (premiumEnabled) {
            nextIntent.setClass(activity, LearningActivity.class);
        } else {
            nextIntent.setClass(activity, SelteNoVocabularyLockedActivity.class);
        }

        activity.startActivity(nextIntent);
    }
}
