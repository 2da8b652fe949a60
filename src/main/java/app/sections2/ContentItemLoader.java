/*
 * Reads every lesson row from the lessons cursor and indexes the custom dialogues of the passed
 * list by id. For each lesson in cursor order it emits a LessonItem only when a custom dialogue
 * exists at the lesson id plus 10000. Each row gets its own header, titled with the dialogue's
 * theme for premium or samurai users and with a fixed free label otherwise. The sort direction is
 * not used.
 */
package app.sections2;

import android.content.Context;
import android.database.Cursor;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.learning.KanjiLearningHeader;
import app.learning.LessonItem;
import app.db.model.Lesson2;
import app.common.items.BaseItem2;
import app.database.LessonsDao;
import app.dialogues2.Dialogue;
import app.prefs.AppPreferences;

/**
 * Builds one row per lesson that has a matching custom dialogue, each under its own header.
 */
public class ContentItemLoader implements SectionBuilder {
    public final LessonsDao lessonsDao;

    public ContentItemLoader(LessonsDao lessonsDao) {
        this.lessonsDao = lessonsDao;
    }

    @Override
    public List load(List list, Context context, boolean sortAscending) {
        ArrayList<Lesson2> lessons = new ArrayList<>();
        // The cursor is closed only after at least one row was read, and the lessons list keeps
        // the cursor's row order.
        Cursor allLessons = this.lessonsDao.getAllLessons();
        if (allLessons != null && allLessons.moveToFirst()) {
            do {
                lessons.add(new Lesson2(allLessons));
            } while (allLessons.moveToNext());
            allLessons.close();
        }
        HashMap customDialogues = new HashMap();
        Iterator dialogueIterator = list.iterator();
        while (dialogueIterator.hasNext()) {
            Dialogue currentDialogue = (Dialogue) dialogueIterator.next();
            if (currentDialogue.isCustom()) {
                // Non-custom dialogues are ignored, and if two custom dialogues share an id the
                // later one replaces the earlier in the map.
                customDialogues.put(currentDialogue.getId(), currentDialogue);
            }
        }
        ArrayList<BaseItem2> items = new ArrayList<>();
        // hasPremium is false for samurai users, so the check below needs both flags to tell a
        // free user apart.
        boolean hasPremium = JaSenseiApplication.isPremium(context) && !JaSenseiApplication.isSamuraiUnlimited(context);
        boolean samurai = JaSenseiApplication.isSamuraiUnlimited(context);
        Iterator lessonIterator = lessons.iterator();
        while (lessonIterator.hasNext()) {
            Lesson2 lesson = (Lesson2) lessonIterator.next();
            // Custom dialogues of a lesson are stored under the lesson id offset by 10000
            long idLessonId = lesson.getId() + 10000L;
            // For example, lesson 7 looks up key 10007, and a lesson with no matching custom
            // dialogue produces no row.
            Dialogue dialogue = (Dialogue) customDialogues.get(idLessonId);
            if (dialogue != null) {
                String title = dialogue.getTheme(AppPreferences.getLanguage(context));
                if (!hasPremium && !samurai) {
                    // Free users see this fixed label in place of the dialogue's theme.
                    title = context.getString(R.string.free_contet);
                }
                KanjiLearningHeader kanjiLearningHeader = new KanjiLearningHeader(title, context);
                kanjiLearningHeader.setSubtitle(title);
                kanjiLearningHeader.setTitleColor(R.color.ja_white_always);
                kanjiLearningHeader.setBackgroundColor(R.color.ja_header_blue);
                // The row key is the offset id as a string, for example "10007", not the lesson's
                // own id.
                items.add(new LessonItem(String.valueOf(idLessonId), dialogue, kanjiLearningHeader, lesson));
            }
        }
        return items;
    }

}
