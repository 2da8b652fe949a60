/*
 * Chooses which lesson to show on a resume card. Lessons come from a LessonSource and are sorted
 * by order then id; completed ids come from a CompletedLessonStore and the last opened id from a
 * LastLessonStore. The chosen LessonItem becomes a LessonCard with a resolver-supplied title and
 * an image path built from its id. The public constructor wires database and preference backed
 * parts sharing one application context, and the stores are read afresh on each pickResumeCard
 * call.
 */
package app.lessons2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.dorrevio.android.jasensei.R;

import app.database.LessonsDao;
import app.database.QuizAnswerDao;
import app.db.model.Lesson2;
import app.db.model.QuizAttempt;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LessonResumeSelector {

    /**
     * Delegates to compareLessons, so sorting puts null entries last and orders the rest by order,
     * then by id.
     */
    public static final Comparator<LessonItem> lessonOrder = (first, second) -> compareLessons(
            first, second);

    public final LessonSource lessonSource;
    public final LastLessonStore lastLessonStore;
    public final LessonTitleResolver titleResolver;
    public final CompletedLessonStore completedStore;

    /**
     * The application context is kept rather than the given one, and the language is read once
     * here, so a later language change needs a new selector.
     */
    public LessonResumeSelector(Context context) {
        Context appContext = context.getApplicationContext();
        String language = AppPreferences.getLanguage(appContext);
        this.lessonSource = new DatabaseLessonSource(appContext, language);
        this.lastLessonStore = new PreferenceLastLessonStore(appContext);
        this.titleResolver = (item) -> resolveTitle(appContext, item);
        this.completedStore = new DatabaseCompletedStore(appContext);
    }

    public static String headerImagePath(long lessonId) {
        return "img/lessons/headers/" + levelCode(lessonId) + ".jpg";
    }

    public static String levelCode(long lessonId) {
        // Ids of 10 and above get one zero after the prefix and smaller ids get two, so 7 becomes
        // LEVOC007 and 12 becomes LEVOC012.
        String prefix = lessonId >= 10 ? "LEVOC0" : "LEVOC00";
        return prefix + lessonId;
    }

    public static String lessonTitle(Context context, LessonItem item) {
        if (item == null) {
            return "";
        }
        String title = item.getTitle();
        // A blank title falls back to an order-only label; without a context, the English literal
        // is used instead of the string resource.
        if (title == null || title.trim().isEmpty()) {
            if (context != null) {
                return context.getString(R.string.today_lesson_card_title_order_only,
                        item.getOrder());
            }
            return "Lesson " + item.getOrder();
        }
        if (context != null) {
            return context.getString(R.string.today_lesson_card_title_format, item.getOrder(),
                    title);
        }
        return "Lesson " + item.getOrder() + " - " + title;
    }

    public static int compareLessons(LessonItem first, LessonItem second) {
        if (first == null && second == null) {
            return 0;
        }
        if (first == null) {
            return 1;
        }
        if (second == null) {
            return -1;
        }
        // Order decides first; the id only breaks ties, giving a fixed order for lessons that
        // share an order.
        int orderCompare = Integer.compare(first.getOrder(), second.getOrder());
        if (orderCompare != 0) {
            return orderCompare;
        }
        return Long.compare(first.getId(), second.getId());
    }

    public static LessonItem findById(List<LessonItem> lessons, long lessonId) {
        // Non-positive ids never match, so the -1 that the last-lesson store returns for a missing
        // value yields null.
        if (lessons == null || lessonId <= 0) {
            return null;
        }
        for (LessonItem lesson : lessons) {
            if (lesson != null && lesson.getId() == lessonId) {
                return lesson;
            }
        }
        return null;
    }

    public static LessonItem findLastCompleted(List<LessonItem> lessons, Set<Long> completedIds) {
        if (lessons == null || lessons.isEmpty() || completedIds == null
                || completedIds.isEmpty()) {
            return null;
        }
        // Overwritten on each hit, so on a sorted list this ends as the completed lesson with the
        // highest order.
        LessonItem last = null;
        for (LessonItem lesson : lessons) {
            if (lesson == null) {
                continue;
            }
            if (completedIds.contains(lesson.getId())) {
                last = lesson;
            }
        }
        return last;
    }

    public static LessonItem findNext(List<LessonItem> lessons, LessonItem current) {
        if (lessons == null || lessons.isEmpty() || current == null) {
            return null;
        }
        for (int i = 0; i < lessons.size(); i++) {
            LessonItem lesson = lessons.get(i);
            if (lesson == null) {
                continue;
            }
            // Matches by id, not reference, and returns the entry right after it; when the match
            // is the last entry there is no next and the result is null.
            if (lesson.getId() == current.getId()) {
                int nextIndex = i + 1;
                if (nextIndex < lessons.size()) {
                    return lessons.get(nextIndex);
                }
                return null;
            }
        }
        return null;
    }

    public static String resolveTitle(Context context, LessonItem item) {
        return lessonTitle(context, item);
    }

    /**
     * Returns null only when no lessons load. Example: ids 10, 20, 30 in order, completed {10,
     * 20}, last opened 20: 20 is done, the latest completed is 20, so the card shows 30 with
     * position 2.
     */
    public LessonCard pickResumeCard() {
        List<LessonItem> lessons = loadSortedLessons();
        if (lessons.isEmpty()) {
            return null;
        }
        Set<Long> completed = completedStore == null ? new HashSet<>()
                : completedStore.getCompletedIds();
        long lastLessonId = lastLessonStore == null ? -1 : lastLessonStore.getLastLessonId();
        // Prefer the last opened lesson unless it is done, then the lesson after the
        // latest completed one, then that completed lesson, else the first lesson.
        LessonItem candidate = findById(lessons, lastLessonId);
        if (candidate != null && !completed.contains(candidate.getId())) {
            return toCard(candidate, 1);
        }
        LessonItem latestCompleted = findLastCompleted(lessons, completed);
        if (latestCompleted != null) {
            LessonItem next = findNext(lessons, latestCompleted);
            if (next != null) {
                return toCard(next, 2);
            }
            // The latest completed lesson is last in the list, so it is shown again with position
            // 4.
            return toCard(latestCompleted, 4);
        }
        // Nothing completed and no usable last lesson: the first sorted lesson gets position 3.
        return toCard(lessons.get(0), 3);
    }

    /**
     * Copies the position argument onto the card unchanged and builds the image path from the id;
     * a null item gives a null card.
     */
    public final LessonCard toCard(LessonItem item, int position) {
        if (item == null) {
            return null;
        }
        return new LessonCard(
                item.getId(),
                item.getOrder(),
                titleOf(item),
                headerImagePath(item.getId()),
                position,
                item.isCompleted()
        );
    }

    public final String titleOf(LessonItem item) {
        if (item == null) {
            return "";
        }
        // A resolver result that is null or blank is ignored, and the title is then built without
        // a context, using the English literal form.
        if (titleResolver != null) {
            String resolved = titleResolver.titleFor(item);
            if (resolved != null && !resolved.trim().isEmpty()) {
                return resolved;
            }
        }
        return lessonTitle(null, item);
    }

    public final List<LessonItem> loadSortedLessons() {
        // Sorting a fresh copy leaves the source's list untouched; a missing source or null result
        // gives an empty list.
        List<LessonItem> lessons = new ArrayList<>();
        if (lessonSource != null) {
            List<LessonItem> loaded = lessonSource.loadLessons();
            if (loaded != null) {
                lessons.addAll(loaded);
            }
        }
        Collections.sort(lessons, lessonOrder);
        return lessons;
    }

    public interface LessonSource {
        List<LessonItem> loadLessons();
    }

    public static final class DatabaseLessonSource implements LessonSource {

        public final Context context;
        public final String language;

        public DatabaseLessonSource(Context context, String language) {
            this.context = context;
            // A null language falls back to en; titles come from the lesson keywords in this
            // language.
            this.language = language == null ? "en" : language;
        }

        @Override
        public List<LessonItem> loadLessons() {
            LessonsDao dao = null;
            Cursor cursor = null;
            try {
                dao = new LessonsDao(context).open();
                cursor = dao.getAllLessons();
                List<LessonItem> lessons = new ArrayList<>();
                if (cursor != null) {
                    // Moves before the first row so the loop reads every row from the start
                    // regardless of where the cursor was left.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        Lesson2 lesson = new Lesson2(cursor);
                        LessonItem item = new LessonItem(
                                lesson.getId(),
                                lesson.getOrder(),
                                lesson.getKeywords(language),
                                lesson.getPremium() == 1
                        );
                        lessons.add(item);
                    }
                }
                return lessons;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (dao != null) {
                    dao.notifyChanged();
                }
            }
        }
    }

    public interface LastLessonStore {
        long getLastLessonId();
    }

    public static final class PreferenceLastLessonStore implements LastLessonStore {

        public final Context context;

        public PreferenceLastLessonStore(Context context) {
            this.context = context;
        }

        @Override
        public long getLastLessonId() {
            // A null preferences object, empty value or unparsable first field all give -1, which
            // the selector treats as no last lesson.
            SharedPreferences prefs = AppPreferences.getPreferences(context,
                    "lessons_module_prefs");
            if (prefs == null) {
                return -1;
            }
            // The stored value starts with the lesson id, followed by '|'-separated fields.
            String data = prefs.getString("last_page_postision", "");
            if (data == null || data.trim().isEmpty()) {
                return -1;
            }
            // Example: 12|3|x gives 12, while |5 leaves an empty first field that fails to parse
            // and gives -1.
            String[] parts = data.split("\\|");
            if (parts.length == 0) {
                return -1;
            }
            try {
                return Long.parseLong(parts[0]);
            } catch (NumberFormatException ex) {
                return -1;
            }
        }
    }

    public interface LessonTitleResolver {
        String titleFor(LessonItem item);
    }

    public static final class DatabaseCompletedStore implements CompletedLessonStore {

        public final Context context;

        public DatabaseCompletedStore(Context context) {
            this.context = context;
        }

        @Override
        public Set<Long> getCompletedIds() {
            QuizAnswerDao dao = null;
            Cursor cursor = null;
            // Every lesson id found among the stored answers counts as completed, with duplicates
            // collapsed by the set.
            Set<Long> completed = new HashSet<>();
            try {
                dao = new QuizAnswerDao(context).open();
                cursor = dao.getAllAnswers();
                if (cursor != null) {
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        QuizAttempt attempt = new QuizAttempt(cursor);
                        completed.add(attempt.getLessonId());
                    }
                }
                return completed;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (dao != null) {
                    dao.resetDatabase();
                }
            }
        }
    }

    public interface CompletedLessonStore {
        Set<Long> getCompletedIds();
    }
}
