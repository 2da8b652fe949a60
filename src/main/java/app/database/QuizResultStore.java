/*
 * Keeps answer statistics for quizzes in two tables. counter_quiz_results holds running right and
 * wrong counts for each quiz type, counter, vocabulary, count value and phrase.
 * counter_quiz_answer_events logs each single answer with its time. recordResult writes to both
 * tables and then drops events older than thirty days. loadStats reads both back into a map keyed
 * by AnswerStats.makeKey: all-time totals first, then last-week counts merged on top. Call open()
 * first, because every method uses the database field.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.vocabulary.AnswerStats;

import java.util.HashMap;

public final class QuizResultStore {

    /**
     * Thirty days in milliseconds (2,592,000,000). Events older than this are deleted after each
     * recorded answer.
     */
    private static final long MONTH_MS = 30L * 24L * 60L * 60L * 1000L;
    /**
     * Seven days in milliseconds (604,800,000), the window in which loadRecent counts answers.
     */
    private static final long WEEK_MS = 7L * 24L * 60L * 60L * 1000L;

    public final Context context;
    public SQLiteDatabase database;

    public QuizResultStore(Context context) {
        this.context = context;
    }

    public void close() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public QuizResultStore open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    /**
     * The order matters. loadTotals puts fresh entries with zero recent counts, and loadRecent
     * then merges into them. Run in reverse, the totals pass would overwrite the recent counts
     * with zeros.
     */
    public HashMap loadStats(String quizType, boolean allVocabularies) {
        HashMap stats = new HashMap();
        loadTotals(stats, quizType, allVocabularies);
        loadRecent(stats, quizType, allVocabularies);
        return stats;
    }

    public void recordResult(String quizType,
                      long counterId,
                      long vocabularyId,
                      long countValueId,
                      long phraseId,
                      boolean wasRight) {
        // Looks up the tally row for this exact quiz type, counter, vocabulary, count value and
        // phrase. The limit "1" keeps only the first match.
        Cursor cursor = database.query(
                "counter_quiz_results",
                null,
                "quiz_type=? AND counter_id=? AND vocabulary_id=? AND count_value_id=? AND phrase_id=?",
                new String[]{
                        quizType,
                        String.valueOf(counterId),
                        String.valueOf(vocabularyId),
                        String.valueOf(countValueId),
                        String.valueOf(phraseId)
                },
                null,
                null,
                null,
                "1");

        long now = System.currentTimeMillis();
        // With a match, only the matching count goes up by one. For example, right 3, wrong 1 plus
        // a wrong answer gives right 3, wrong 2. Without a match, a new row starts at 1/0 or 0/1
        // and gets the same timestamp.
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            int rightCount = cursor.getInt(cursor.getColumnIndexOrThrow("right_count"));
            int wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow("wrong_count"));

            ContentValues values = new ContentValues();
            values.put("right_count", wasRight ? rightCount + 1 : rightCount);
            values.put("wrong_count", wasRight ? wrongCount : wrongCount + 1);
            values.put("last_answer_at", now);
            database.update("counter_quiz_results", values, "_id=?", new String[]{String.valueOf(id)});
        } else {
            ContentValues values = new ContentValues();
            values.put("quiz_type", quizType);
            values.put("counter_id", counterId);
            values.put("vocabulary_id", vocabularyId);
            values.put("count_value_id", countValueId);
            values.put("phrase_id", phraseId);
            values.put("right_count", wasRight ? 1 : 0);
            values.put("wrong_count", wasRight ? 0 : 1);
            values.put("last_answer_at", now);
            database.insert("counter_quiz_results", null, values);
        }

        if (cursor != null) {
            cursor.close();
        }

        // The event takes the same timestamp as the tally. The event does not store phraseId, so
        // loadRecent groups answers to different phrases together.
        insertEvent(quizType, counterId, vocabularyId, countValueId, wasRight, now);
        // Prunes only the event log. Tally rows in counter_quiz_results are kept whatever their
        // age.
        deleteAnswersBefore(now - MONTH_MS);
    }

    /**
     * Phrase is never part of the grouping, so rows that differ only by phrase are summed. When
     * allVocabularies is true, vocabulary is dropped too and reported as 0. For example, two rows
     * with right counts 2 and 5 give 7, and last_answer_at is the later of their two times. Each
     * group replaces any map entry with the same key.
     */
    public final void loadTotals(HashMap stats, String quizType, boolean allVocabularies) {
        String vocabularySelect = allVocabularies ? "0 AS vocabulary_id" : "vocabulary_id";
        String groupBy = allVocabularies ? "counter_id, count_value_id" : "counter_id, vocabulary_id, count_value_id";
        String sql = "SELECT counter_id, " + vocabularySelect + ", count_value_id, "
                + "SUM(right_count) AS right_count, SUM(wrong_count) AS wrong_count, MAX(last_answer_at) AS last_answer_at "
                + "FROM counter_quiz_results WHERE quiz_type=? GROUP BY " + groupBy;

        // When the query gives no cursor, the method returns and the map is left untouched.
        Cursor cursor = database.rawQuery(sql, new String[]{quizType});
        if (cursor == null) {
            return;
        }

        try {
            while (cursor.moveToNext()) {
                long counterId = cursor.getLong(cursor.getColumnIndexOrThrow("counter_id"));
                long vocabularyId = cursor.getLong(cursor.getColumnIndexOrThrow("vocabulary_id"));
                long countValueId = cursor.getLong(cursor.getColumnIndexOrThrow("count_value_id"));
                int rightCount = cursor.getInt(cursor.getColumnIndexOrThrow("right_count"));
                int wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow("wrong_count"));
                long lastAnswerAt = cursor.getLong(cursor.getColumnIndexOrThrow("last_answer_at"));
                stats.put(
                        AnswerStats.makeKey(counterId, vocabularyId, countValueId),
                        new AnswerStats(rightCount, wrongCount, lastAnswerAt, 0, 0));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts answers from the last seven days, grouped and keyed exactly like loadTotals so the
     * keys line up. For example, events right, wrong, right inside the window give recent_right 2
     * and recent_wrong 1.
     */
    public final void loadRecent(HashMap stats, String quizType, boolean allVocabularies) {
        long since = System.currentTimeMillis() - WEEK_MS;
        String vocabularySelect = allVocabularies ? "0 AS vocabulary_id" : "vocabulary_id";
        String groupBy = allVocabularies ? "counter_id, count_value_id" : "counter_id, vocabulary_id, count_value_id";
        String sql = "SELECT counter_id, " + vocabularySelect + ", count_value_id, "
                + "SUM(CASE WHEN is_right=1 THEN 1 ELSE 0 END) AS recent_right, "
                + "SUM(CASE WHEN is_right=0 THEN 1 ELSE 0 END) AS recent_wrong "
                + "FROM counter_quiz_answer_events WHERE quiz_type=? AND answered_at>=? GROUP BY " + groupBy;

        // The cutoff comes from the clock at call time. Because the test is >=, an answer exactly
        // seven days old still counts.
        Cursor cursor = database.rawQuery(sql, new String[]{quizType, String.valueOf(since)});
        if (cursor == null) {
            return;
        }

        try {
            while (cursor.moveToNext()) {
                long counterId = cursor.getLong(cursor.getColumnIndexOrThrow("counter_id"));
                long vocabularyId = cursor.getLong(cursor.getColumnIndexOrThrow("vocabulary_id"));
                long countValueId = cursor.getLong(cursor.getColumnIndexOrThrow("count_value_id"));
                int recentRight = cursor.getInt(cursor.getColumnIndexOrThrow("recent_right"));
                int recentWrong = cursor.getInt(cursor.getColumnIndexOrThrow("recent_wrong"));
                String key = AnswerStats.makeKey(counterId, vocabularyId, countValueId);
                AnswerStats existing = (AnswerStats) stats.get(key);
                // A key seen only in the recent window gets an entry with zero totals and a last
                // answer time of 0. Otherwise the entry is replaced by what withLevelAndPriority
                // returns for the recent counts.
                if (existing == null) {
                    existing = new AnswerStats(0, 0, 0L, recentRight, recentWrong);
                } else {
                    existing = existing.withLevelAndPriority(recentRight, recentWrong);
                }
                stats.put(key, existing);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Logs one answer. is_right is stored as 1 or 0, the two values loadRecent's CASE checks for.
     */
    public final void insertEvent(String quizType,
                             long counterId,
                             long vocabularyId,
                             long countValueId,
                             boolean wasRight,
                             long answeredAt) {
        ContentValues values = new ContentValues();
        values.put("quiz_type", quizType);
        values.put("counter_id", counterId);
        values.put("vocabulary_id", vocabularyId);
        values.put("count_value_id", countValueId);
        values.put("is_right", wasRight ? 1 : 0);
        values.put("answered_at", answeredAt);
        database.insert("counter_quiz_answer_events", null, values);
    }

    /**
     * Deletes every event strictly older than the given time in milliseconds.
     */
    public final void deleteAnswersBefore(long answeredBefore) {
        database.delete(
                "counter_quiz_answer_events",
                "answered_at<?",
                new String[]{String.valueOf(answeredBefore)});
    }
}
