/*
 * Sets up SRS study options for radicals through hooks that BaseSrsOptionsFragment calls.
 * setupDialogContent opens the radical adapter and the RadicalDao, and releaseScheduler closes or
 * resets them along with the shared cursor. The getters supply the argument keys and two skills:
 * recognition with id 0 and writing with id 1. getSelectionGroup and the scheduler from
 * createScheduler both use fields set in setupDialogContent, so that hook has to run before either
 * is used.
 */
package app.kanji.skills;

import android.database.Cursor;
import android.os.Bundle;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.SrsHelpFragment;

import app.database.RadicalDao;
import app.database.RadicalsDbAdapter;
import app.kanji.Radical;
import app.kanji.RadicalProgress;
import app.srs.BaseSrsOptionsFragment;

import java.util.ArrayList;

public class RadicalKanjiFragment extends BaseSrsOptionsFragment {

    /**
     * The host fetched in requireCoordinator implements this; onChangesApplied calls one method
     * for each skill flag that is true.
     */
    public interface StudyToggleListener {
        void disableRecognition();
        void disableWriting();
    }

    public StudyToggleListener studyListener;
    public RadicalDao kanjiDatabase;
    public RadicalsDbAdapter radicalDatabase;
    /**
     * Holds the radical row read by getSelectionGroup; it stays open until releaseScheduler closes
     * it and sets it to null.
     */
    public Cursor kanjiCursor;

    @Override
    public void setupDialogContent() {
        radicalDatabase = new RadicalsDbAdapter(getActivity());
        radicalDatabase.open();
        kanjiDatabase = new RadicalDao(getActivity());
        kanjiDatabase.open6();
    }

    @Override
    public void requireCoordinator() {
        studyListener = (StudyToggleListener) requireCallback(StudyToggleListener.class);
    }

    @Override
    public void releaseScheduler() {
        // The null checks let this run even when setupDialogContent was never called.
        if (radicalDatabase != null) {
            radicalDatabase.closeHelper();
        }
        if (kanjiDatabase != null) {
            kanjiDatabase.reset();
        }
        if (kanjiCursor != null) {
            kanjiCursor.close();
            kanjiCursor = null;
        }
    }

    @Override
    public String getPrimaryArgKey() {
        return "args_preposition_recognition_by_interval";
    }

    @Override
    public String getSecondaryArgKey() {
        return "args_preposition_writing_by_interval";
    }

    @Override
    public SkillInfo getPrimarySkill() {
        return new SkillInfo(0, R.string.recognition_skill, R.drawable.ic_visibility_black_24dp);
    }

    @Override
    public SkillInfo getSecondarySkill() {
        return new SkillInfo(1, R.string.writing_skill, R.drawable.ic_brush_drawing_line_pen_24dp);
    }

    @Override
    public SelectionGroup getSelectionGroup() {
        Bundle args = getArguments();
        // A positive single radical id takes priority: with id 12 and exactly one matching row,
        // the group holds only that radical's element and row id. Zero rows or a missing id fall
        // through to the list below.
        if (args != null && args.getLong("args_selected_radical_id", 0L) > 0L) {
            long radicalId = args.getLong("args_selected_radical_id");
            if (radicalId > 0) {
                kanjiCursor = radicalDatabase.queryById(radicalId, kanjiCursor);
                if (kanjiCursor.getCount() == 1) {
                    Radical radical = new Radical(kanjiCursor);
                    return singleItemGroup(radical.getElement(), radical.getRowId().intValue());
                }
            }
        }
        if (args != null) {
            ArrayList<Integer> positions = args.getIntegerArrayList("args_selected_radicals_integerarray");
            // The list needs at least two entries; a null list or a one-entry list, like missing
            // arguments, ends in the empty group.
            if (positions != null && positions.size() > 1) {
                return selectionGroupOf(positions);
            }
        }
        return emptySelectionGroup();
    }

    @Override
    public void onChangesApplied(boolean enableRecognition, boolean enableWriting) {
        // Each true flag triggers the matching disable callback; when both are false, nothing is
        // called.
        if (enableRecognition || enableWriting) {
            if (enableRecognition) {
                studyListener.disableRecognition();
            }
            if (enableWriting) {
                studyListener.disableWriting();
            }
        }
    }

    @Override
    public void onHelpClicked() {
        openFragment(new SrsHelpFragment());
    }

    @Override
    public SrsScheduler createScheduler() {
        return new SrsScheduler() {
            @Override
            public void resetItems(ArrayList elementIds) {
                kanjiDatabase.resetElements(elementIds);
            }

            @Override
            public void updateCard(Long rowId, int skillId, int repetitions, float quality, int easiness) {
                kanjiDatabase.recordAnswer(rowId, skillId, repetitions, quality, easiness);
            }

            @Override
            public ArrayList findCardsForSkill(int skillId, ArrayList elementIds) {
                ArrayList<ReviewCard> cards = new ArrayList<>();
                Cursor cursor = kanjiDatabase.queryByIds(skillId, elementIds);
                // A null cursor gives back an empty list instead of throwing.
                if (cursor == null) {
                    return cards;
                }
                try {
                    // Rewinding to -1 makes the first moveToNext land on row 0. Each row becomes a
                    // ReviewCard whose active flag comes from isRowActive on that row. The finally
                    // block closes the cursor even if building a card throws.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        RadicalProgress row = new RadicalProgress(cursor);
                        cards.add(new ReviewCard(row.getRowId(), row.getRadicalId(), row.getRepetitions(),
                                row.getAnswerQuality(), row.getEasinessFactor(), isRowActive(cursor)));
                    }
                } finally {
                    cursor.close();
                }
                return cards;
            }

            @Override
            public long createCardForItem(long elementId, int skillId) {
                // Inserts a new row with fixed starting values and returns the id that
                // insertElement gives back.
                return kanjiDatabase.insertElement(elementId, skillId, 0, 2.5F, 0, 0, 0, 0.0f, 0);
            }
        };
    }
}
