/*
 * Supplies the kanji-specific hooks of the SRS options base fragment. These are the selected kanji
 * taken from the fragment arguments, two skills (recognition at index 0 and writing at index 1)
 * with their argument keys, and an SrsScheduler that reads and writes per-skill progress rows
 * through KanjiTrackingQuery. setupDialogContent opens both database helpers that
 * getSelectionGroup and the scheduler use, so it has to run before them. releaseScheduler closes
 * the kanji database and the cursor kept in the field. onChangesApplied forwards which skills
 * changed to the SelectionCallbacks bound in requireCoordinator.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.dialogs;

import android.database.Cursor;
import android.os.Bundle;

import app.database.KanjiDb;
import app.database.KanjiTrackingQuery;
import app.kanji2.KanjiEntry;
import app.kanji2.KanjiProgress;
import app.srs.BaseSrsOptionsFragment;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

/**
 * Fragment used for defining SRS intervals for the selected kanji
 * 
 */

public class KanjiLearningListFragment extends BaseSrsOptionsFragment {

	// Database objects
	public KanjiDb kanjiDao;
    public KanjiTrackingQuery learningDao;
    /**
     * Holds the cursor opened in getSelectionGroup so that releaseScheduler can close it later.
     */
    public Cursor cursor;
    public SelectionCallbacks selectionCallbacks;

    @Override
    public SelectionGroup getSelectionGroup() {
        // a selected kanji ID (from bundle extras)
        Bundle args = getArguments();
        if (args != null) {
            // A single ID takes priority over the list. The default 0 stands for an absent key,
            // and only a positive ID triggers the lookup.
            long selected_kanji_id = args.getLong("args_selected_kanji_id", 0);
            if (selected_kanji_id > 0) {
                // fetch the kanji item
                cursor = kanjiDao.fetchById(selected_kanji_id);
                // Only an exact single match builds a one-item group from the kanji label and
                // code; zero rows fall through to the list check below.
                if (cursor.getCount() == 1) {
                    KanjiEntry kanji = new KanjiEntry(cursor);
                    return singleItemGroup(kanji.getLabel(), kanji.getCode().intValue());
                }
            }
        }

        // an array of IDs (from extras)
        if (args != null) {
            ArrayList<Integer> selectedKanjiIds = args.getIntegerArrayList("args_selected_kanjis_longarray");
            // Any non-empty list forms a group; otherwise the result is the empty group.
            if (selectedKanjiIds != null && selectedKanjiIds.size() >= 1) {
                return selectionGroupOf(selectedKanjiIds);
            }
        }

        // Reached when there are no arguments, no positive single ID matched exactly one row, and
        // the list is missing or empty.
        return emptySelectionGroup();
    }

    @Override
    public void setupDialogContent() {
        kanjiDao = new KanjiDb(getActivity());
        kanjiDao.open5();
        learningDao = new KanjiTrackingQuery(getActivity());
        learningDao.withDatabase();
    }

    @Override
    public BaseSrsOptionsFragment.SkillInfo getPrimarySkill() {
        return new SkillInfo(0, R.string.recognition_skill, R.drawable.ic_visibility_black_24dp);
    }

    @Override
    public String getPrimaryArgKey() {
        return "args_preposition_recognition_by_interval";
    }

    @Override
    public SkillInfo getSecondarySkill() {
        return new SkillInfo(1, R.string.writing_skill, R.drawable.ic_brush_drawing_line_pen_24dp);
    }

    @Override
    public String getSecondaryArgKey() {
        return "args_preposition_writing_by_interval";
    }

    @Override
    public void onChangesApplied(boolean isSecond, boolean isOne) {
        // check if changes were made and notify the callbacks
        if (isSecond || isOne) {
            // Each flag is handled on its own, so when both are true onSecondSelection runs before
            // onFirstSelection.
            if (isSecond) {
                selectionCallbacks.onSecondSelection();
            }
            if (isOne) {
                selectionCallbacks.onFirstSelection();
            }
        }
    }

    @Override
    public void onHelpClicked() {
        openFragment(new SrsHelpFragment());
    }

    @Override
    public void requireCoordinator() {
        // The host has to provide SelectionCallbacks, because onChangesApplied uses this field
        // without a null check.
        selectionCallbacks = (SelectionCallbacks) requireCallback(SelectionCallbacks.class);
    }

    @Override
    public void releaseScheduler() {
        if (kanjiDao != null)
            kanjiDao.close();
        if (learningDao != null)
            learningDao.reload();
        if (cursor != null) {
            // Nulled after closing so that a later release call does not close the same cursor
            // twice.
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public SrsScheduler createScheduler() {
        return new SrsScheduler() {

            @Override
            public void resetItems(ArrayList itemIds) {
                learningDao.resetElements(itemIds);
            }

            @Override
            public void updateCard(Long cardId, int repetitions, int quality, float easeFactor, int intervalDays) {
                // The argument order here differs from this method's parameters: quality is passed
                // before repetitions.
                learningDao.recordAnswer(cardId, quality, repetitions, easeFactor, intervalDays);
            }

            @Override
            public ArrayList<ReviewCard> findCardsForSkill(int skillType, ArrayList itemIds) {
                ArrayList<ReviewCard> nodes = new ArrayList<ReviewCard>();
                Cursor cursor = learningDao.queryByIds(skillType, itemIds);
                // A null cursor yields an empty card list rather than an error.
                if (cursor == null)
                    return nodes;
                try {
                    // Rewinds before the loop so that the first moveToNext lands on the first row,
                    // whatever position the cursor was left at.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        KanjiProgress learningStatus = new KanjiProgress(cursor);
                        boolean isActive = isRowActive(cursor);
                        ReviewCard node = new ReviewCard(learningStatus.getId(), learningStatus.getKanjiId(), learningStatus.getRepetitions(), learningStatus.getAnswerQuality(), learningStatus.getEasiness(), isActive);
                        nodes.add(node);
                    }
                } finally {
                    // Closed in finally so the cursor is released even if building a KanjiProgress
                    // or ReviewCard throws.
                    cursor.close();
                }
                return nodes;
            }

            @Override
            public long createCardForItem(long itemId, int skillType) {
                // Each new card is inserted with the same fixed starting values, and whatever ID
                // insertElement returns becomes the card ID.
                return learningDao.insertElement(itemId, skillType, 0, 2.5F, 0, 0, 0, 0.0F, 0);
            }

        };
	}

	// Callbacks notified after the changes are applied
    public interface SelectionCallbacks {
        void onFirstSelection();
        void onSecondSelection();
    }
}
