/*
 * Supplies the phrase-specific parts of an SRS interval-options dialog whose flow lives in
 * BaseSrsOptionsFragment: two skills (ids 0 and 1), their argument keys, the selection read from
 * the arguments, and a scheduler backed by the tracking database. setupDialogContent opens both
 * repositories. getSelectionGroup and the scheduler's methods use those repositories, so they rely
 * on it having run first. releaseScheduler closes the repositories and any selected cursor.
 * Applied changes are forwarded to the IntervalActionListener obtained in requireCoordinator.
 */
package app.phrasedetail;

import android.database.Cursor;
import android.os.Bundle;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.SrsHelpFragment;

import java.util.ArrayList;

import app.audiocache.Phrase;
import app.database.PhraseDao;
import app.database.PhrasesTrackingDb;
import app.srs.BaseSrsOptionsFragment;
import srs.PhraseTracking;

/**
 * Dialog that lets users configure phrases interval mode options.
 */
public class PhrasesIntervalFragment
        extends BaseSrsOptionsFragment {

    /** Interface for reporting next/retry actions. */
    public interface IntervalActionListener {
        void onNextRequested();

        void onRetryRequested();
    }

    public IntervalActionListener actionListener;
    public Cursor selectedCursor;
    // Repository references for preposition tracking
    public PhraseDao phraseRepository;
    public PhrasesTrackingDb statsRepository;

    @Override
    public SkillInfo getPrimarySkill() {
        return new SkillInfo(
            0,
            R.string.expression,
            R.drawable.ic_speak_expression);
    }

    @Override
    public SkillInfo getSecondarySkill() {
        return new SkillInfo(
            1,
            R.string.comprehension,
            R.drawable.ic_brain_bulb_thinking_comprehension);
    }

    @Override
    public String getPrimaryArgKey() {
        return "args_preposition_expression_by_interval";
    }

    @Override
    public String getSecondaryArgKey() {
        return "args_preposition_comprehension_by_interval";
    }

    @Override
    public SelectionGroup getSelectionGroup() {
        Bundle args = getArguments();
        // A single positive phrase id takes precedence. Its row is used only when the lookup
        // returns exactly one row; otherwise control falls through to the id list.
        if (args != null && args.getLong("args_selected_phrase_id", 0L) > 0L) {
            long phraseId = args.getLong("args_selected_phrase_id");
            if (phraseId > 0L) {
                // Kept in a field so that releaseScheduler can close it.
                selectedCursor = phraseRepository.getPhraseById(phraseId);
                if (selectedCursor.getCount() == 1) {
                    Phrase phrase = new Phrase(selectedCursor);
                    String text = phrase.getFormattedText(false, false, false);
                    // Long labels are shortened to 10 characters. For example, a 12-character text
                    // becomes its first 7 characters plus "...", while a text of 10 characters or
                    // fewer stays whole.
                    if (text.length() > 10) {
                        text = text.substring(0, 7) + "...";
                    }
                    return singleItemGroup(text, phrase.getPhraseId().intValue());
                }
            }
        }

        if (args != null) {
            ArrayList<Integer> list = args.getIntegerArrayList("args_selected_phrases_longarray");
            // Only a list with more than one id forms a group; a null list, or one with zero or
            // one element, gives the empty group.
            if (list != null && list.size() > 1) {
                return selectionGroupOf(list);
            }
        }

        return emptySelectionGroup();
    }

    @Override
    public void onChangesApplied(boolean nextRequested, boolean retryRequested) {
        // Nothing happens without a listener. When both flags are set, next is reported before
        // retry.
        if (actionListener != null && (nextRequested || retryRequested)) {
            if (nextRequested) {
                actionListener.onNextRequested();
            }
            if (retryRequested) {
                actionListener.onRetryRequested();
            }
        }
    }

    @Override
    public void onHelpClicked() {
        openFragment(new SrsHelpFragment());
    }

    @Override
    public void requireCoordinator() {
        // The cast throws ClassCastException if the returned object does not implement
        // IntervalActionListener.
        actionListener = (IntervalActionListener) requireCallback(IntervalActionListener.class);
    }

    @Override
    public void setupDialogContent() {
        phraseRepository = new PhraseDao(getActivity());
        phraseRepository.open();
        statsRepository = new PhrasesTrackingDb(getActivity());
        statsRepository.open4();
    }

    @Override
    public void releaseScheduler() {
        // The null checks let this run even if setupDialogContent never did. Clearing the cursor
        // field keeps a repeated call from closing it twice.
        if (phraseRepository != null) {
            phraseRepository.resetHelper();
        }
        if (statsRepository != null) {
            statsRepository.closeAdapter();
        }
        if (selectedCursor != null) {
            selectedCursor.close();
            selectedCursor = null;
        }
    }

    @Override
    public SrsScheduler createScheduler() {
        return new SrsScheduler() {
            @Override
            public ArrayList findCardsForSkill(int skillId, ArrayList itemIds) {
                ArrayList<ReviewCard> cards = new ArrayList<ReviewCard>();
                Cursor cursor = statsRepository.queryByIds(skillId, itemIds);
                // A null cursor yields an empty card list instead of an error.
                if (cursor == null) {
                    return cards;
                }

                try {
                    // Rewinds so that the loop reads every row from the first one. The finally
                    // block closes the cursor even if building a card throws.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        PhraseTracking element = new PhraseTracking(cursor);
                        // Each tracking row becomes one card holding its tracking id, phrase id,
                        // repetitions, response quality, ease factor and the active flag from
                        // isRowActive.
                        cards.add(new ReviewCard(
                            element.getId(),
                            element.getPhraseId(),
                            element.getRepetitions(),
                            element.getResponseQuality(),
                            element.getEaseFactor(),
                            isRowActive(cursor)
                        ));
                    }
                } finally {
                    cursor.close();
                }
                return cards;
            }

            @Override
            public void updateCard(Long id, int skillId, int nextDueMs, float easeFactor, int repetitions) {
                statsRepository.recordAnswer(id, skillId, nextDueMs, easeFactor, repetitions);
            }

            @Override
            public long createCardForItem(long itemId, int skillId) {
                // A new card starts with an ease factor of 2.5 and zeros for the other values; the
                // id returned by insertElement is passed back.
                return statsRepository.insertElement(itemId, skillId, 0, 2.5f, 0, 0, 0, 0.0f, 0);
            }

            @Override
            public void resetItems(ArrayList ids) {
                statsRepository.resetElements(ids);
            }
        };
    }

}
