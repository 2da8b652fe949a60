/*
 * Shows the SRS options dialog for kana, with a recognition skill (type 0) and a writing skill
 * (type 1). setupDialogContent opens the kana and SRS databases that getSelectionGroup and the
 * scheduler later read and write. releaseScheduler closes them again. The items come from the
 * fragment arguments: one kana id, a list of ids, or nothing. When changes are applied, the host
 * attached through requireCoordinator is told which of the two skills to refresh.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.dialogs;

import android.database.Cursor;
import android.os.Bundle;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.database.KanaDao;
import app.database.KanaTrackingDb;
import app.kana.KanaEntry2;
import app.kana.RepetitionCard;
import app.srs.BaseSrsOptionsFragment;

/**
 * SRS options dialog for kana items (recognition and writing skills).
 */
public class KanaLearningDialog extends BaseSrsOptionsFragment {

    /*

    INTERFACE: Callbacks implemented by the host

     */

    public interface SessionListener {
        /**
         * Hooks the host uses to reload its writing and recognition views once SRS data has
         * changed.
         */
        void refreshWriting();
        void refreshRecognition();
    }

    /*

    PROPERTIES

     */

    // Host listener
    public SessionListener listener;

    // Cursors
    public Cursor kanaCursor;

    // Database adapters
    public KanaDao kanaDataSource;
    /**
     * Both adapters are null until setupDialogContent opens them.
     */
    public KanaTrackingDb srsDataSource;

    /*

    IMPLEMENTATIONS OF BaseSrsOptionsFragment

     */

    @Override
    public SkillInfo getPrimarySkill() {
        // The number 0 is the skill type that findCardsForSkill receives for recognition and
        // passes on to queryByIds.
        return new SkillInfo(0, R.string.recognition_skill,
                R.drawable.ic_visibility_black_24dp);
    }

    @Override
    public String getPrimaryArgKey() {
        return "args_preposition_recognition_by_interval";
    }

    @Override
    public SkillInfo getSecondarySkill() {
        // Skill type 1 stands for writing and goes into the same SRS queries as recognition's 0.
        return new SkillInfo(1, R.string.writing_skill,
                R.drawable.ic_brush_drawing_line_pen_24dp);
    }

    @Override
    public String getSecondaryArgKey() {
        return "args_preposition_writing_by_interval";
    }

    @Override
    public void onHelpClicked() {
        openFragment(new KanjiLearningHelpFragment());
    }

    @Override
    public void setupDialogContent() {
        kanaDataSource = new KanaDao(getActivity());
        kanaDataSource.open();
        srsDataSource = new KanaTrackingDb(getActivity());
        srsDataSource.open3();
    }

    @Override
    public void requireCoordinator() {
        // Fails with a ClassCastException if requireCallback returns an object that does not
        // implement SessionListener, so the dialog depends on a host that provides these
        // callbacks.
        listener = (SessionListener) requireCallback(SessionListener.class);
    }

    @Override
    public void releaseScheduler() {
        // Each null check lets this run even if setupDialogContent never opened anything.
        if (kanaDataSource != null) kanaDataSource.resetHelper();
        if (srsDataSource != null) srsDataSource.closeAdapter();
        if (kanaCursor != null) {
            kanaCursor.close();
            // Clearing the field means a second release does not close the same cursor twice.
            kanaCursor = null;
        }
    }

    @Override
    public SelectionGroup getSelectionGroup() {
        // Items to test
        Bundle extras = getArguments();
        // Case 1: a single preselected kana
        if (extras != null && extras.getLong("args_selected_kana_id", 0L) > 0L) {
            long kanaId = extras.getLong("args_selected_kana_id");
            if (kanaId > 0) {
                // The cursor is kept in a field and not closed here, because releaseScheduler
                // closes it; kanaDataSource must already be open from setupDialogContent.
                kanaCursor = kanaDataSource.getKanaById(kanaId);
                // A missing or duplicated id gives a count other than 1, and the method then falls
                // through to the list case.
                if (kanaCursor.getCount()==1) {
                    KanaEntry2 ke = new KanaEntry2(kanaCursor);
                    return singleItemGroup(
                            ke.getKana(),
                            ke.getRowId().intValue());
                }
            }
        }
        // Case 2: several preselected kanas
        if (extras != null) {
            ArrayList<Integer> ids = extras.getIntegerArrayList("args_selected_kanas_longarray");
            // A list needs at least two ids: a list holding only [5] falls to the empty group, and
            // so does an empty list.
            if (ids != null && ids.size()>1) {
                return selectionGroupOf(ids);
            }
        }
        // Case 3: no preselection
        return emptySelectionGroup();
    }

    @Override
    public SrsScheduler createScheduler() {
        return new SrsScheduler() {
            @Override
            public void resetItems(ArrayList elementIds) {
                srsDataSource.resetElements(elementIds);
            }

            @Override
            public void updateCard(Long cardId, int quality, int repetitions, float easeFactor,
                                   int interval) {
                // Update card data here
                srsDataSource.recordAnswer(cardId, quality, repetitions, easeFactor, interval);
            }

            @Override
            public ArrayList findCardsForSkill(int skillType, ArrayList requestedIds) {
                // Raw ArrayList types come from the overridden signature; the returned list is
                // always non-null.
                ArrayList<ReviewCard> cards = new ArrayList<>();
                // SRS cards of the requested kana for this skill
                Cursor cursor = srsDataSource.queryByIds(skillType,requestedIds);
                if (cursor == null) {
                    return cards;
                }
                try {
                    // Resets the cursor to before the first row, so the moveToNext loop reads
                    // every row whatever position the query left it at.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        RepetitionCard srsCard = new RepetitionCard(cursor);
                        cards.add(new ReviewCard(
                                srsCard.getRowId(),
                                srsCard.getKanaId(),
                                srsCard.getRepetitions(),
                                srsCard.getAnswerQuality(),
                                srsCard.getEaseFactor(),
                                isRowActive(cursor)
                        ));
                    }
                } finally {
                    // In finally, the cursor is closed even if building a RepetitionCard throws.
                    cursor.close();
                }
                return cards;
            }

            @Override
            public long createCardForItem(long itemId, int skillType) {
                // Inserts a new card for the item and skill with fixed starting values and returns
                // the id that insertElement gives back.
                return srsDataSource.insertElement(
                        itemId,
                        skillType,
                        0,
                        2.5F,
                        0,
                        0,
                        0,
                        0.0F,
                        0
                );
            }
        };
    }

    @Override
    public void onChangesApplied(boolean recognitionChanged, boolean writingChanged) {
        // listener must have been set by requireCoordinator, or either callback throws a
        // NullPointerException; if both flags are set, recognition is refreshed before writing.
        if (recognitionChanged || writingChanged) {
            if (recognitionChanged) {
                // Notify host of recognition changes
                listener.refreshRecognition();
            }
            if (writingChanged) {
                // Notify host of writing changes
                listener.refreshWriting();
            }
        }
    }
}
