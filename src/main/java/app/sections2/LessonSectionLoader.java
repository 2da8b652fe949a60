/*
 * Builds the list in two parts from two cursors. The first part is a row for each non-custom
 * dialogue read from the dialogue DAO, all under one general header. The second is a row for each
 * lesson whose id plus 10000 matches a custom dialogue of the passed list, all under one lessons
 * header. Descending order reverses the whole combined list rather than each part.
 */
package app.sections2;

import android.content.Context;
import android.database.Cursor;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.learning.DialogueListItem;
import app.learning.KanjiLearningHeader;
import app.learning.LessonItem;
import app.db.model.Lesson2;
import app.common.items.BaseItem2;
import app.database.DialogueDao;
import app.database.LessonsDao;
import app.dialogues2.Dialogue;

/**
 * Builds the rows for the non-custom dialogues read from the dialogue table under a general header,
 * followed by the custom dialogues that belong to a lesson under the lessons header.
 */
public class LessonSectionLoader implements SectionBuilder {
    public final DialogueDao dialogueDao;
    public final LessonsDao lessonsDao;

    public LessonSectionLoader(DialogueDao dialogueDao, LessonsDao lessonsDao) {
        this.dialogueDao = dialogueDao;
        this.lessonsDao = lessonsDao;
    }

    @Override
    public List load(List list, Context context, boolean sortAscending) {
        ArrayList<BaseItem2> items = new ArrayList<>();
        // The general rows come from this cursor, not from the passed list, and the cursor is
        // closed below whether or not it had rows.
        Cursor favoriteDialogues = this.dialogueDao.getFavoriteDialogues();
        ArrayList<Dialogue> dialogues = new ArrayList<>();
        if (favoriteDialogues != null && favoriteDialogues.moveToFirst()) {
            do {
                dialogues.add(new Dialogue(favoriteDialogues));
            } while (favoriteDialogues.moveToNext());
        }
        if (favoriteDialogues != null) {
            favoriteDialogues.close();
        }
        HashMap customDialogues = new HashMap();
        Iterator dialogueIterator = list.iterator();
        while (dialogueIterator.hasNext()) {
            Dialogue currentDialogue = (Dialogue) dialogueIterator.next();
            // Only the custom dialogues of the passed list are used here, and only for the lesson
            // lookup; a duplicate id keeps the later dialogue.
            if (currentDialogue.isCustom()) {
                customDialogues.put(currentDialogue.getId(), currentDialogue);
            }
        }
        KanjiLearningHeader generalHeader = new KanjiLearningHeader(context.getString(R.string.general), context);
        generalHeader.setSubtitle(context.getString(R.string.general));
        generalHeader.setTitleColor(R.color.ja_white_always);
        generalHeader.setBackgroundColor(R.color.ja_header_blue);
        Iterator storedIterator = dialogues.iterator();
        while (storedIterator.hasNext()) {
            Dialogue storedDialogue = (Dialogue) storedIterator.next();
            // Custom dialogues from the cursor are skipped, so they only appear through the lesson
            // part.
            if (!storedDialogue.isCustom()) {
                items.add(new DialogueListItem(String.valueOf(storedDialogue.getId()), storedDialogue, generalHeader));
            }
        }
        Cursor allLessons = this.lessonsDao.getAllLessons();
        // The lessons header is created only when the lessons cursor has at least one row, and it
        // is shared by every lesson row.
        if (allLessons != null && allLessons.moveToFirst()) {
            KanjiLearningHeader lessonsHeader = new KanjiLearningHeader(context.getString(R.string.module_name_lessons), context);
            lessonsHeader.setSubtitle(context.getString(R.string.module_name_lessons));
            lessonsHeader.setTitleColor(R.color.ja_white_always);
            lessonsHeader.setBackgroundColor(R.color.ja_header_blue);
            do {
                Lesson2 lesson = new Lesson2(allLessons);
                // Custom dialogues of a lesson are stored under the lesson id offset by 10000
                long idLessonId = lesson.getId() + 10000L;
                // For example, lesson 3 looks up key 10003, and that string also becomes the row
                // key.
                Dialogue dialogue = (Dialogue) customDialogues.get(idLessonId);
                if (dialogue != null) {
                    items.add(new LessonItem(String.valueOf(idLessonId), dialogue, lessonsHeader, lesson));
                }
            } while (allLessons.moveToNext());
            allLessons.close();
        }
        if (!sortAscending) {
            // Reversing the whole list puts the lesson rows first and the general rows after, each
            // in reverse order, and each row keeps its own header.
            Collections.reverse(items);
        }
        return items;
    }

}
