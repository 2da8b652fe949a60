/*
 * Finishes a quiz review session for one of five study modules: it snapshots the answered
 * questions from the deck, reschedules each due card with a spaced-repetition calculation, marks
 * right and wrong items, and records a result row. runReviewSession drives the path in a fixed
 * order. It reads module preferences, builds a ReviewBatch and processes answers; then, unless the
 * task is cancelled, it saves or clears pending items, marks items, inserts the log row and may
 * attach a hash. Most module-specific steps are switches on ReviewTask.ModuleType that cast the
 * task's untyped module or store to the class its factory paired with that type. CardState carries
 * the scheduling fields read from one database row.
 */
package app.review;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.database.KanaResultDao;
import app.database.KanaTrackingDb;
import app.database.KanjiResultDao;
import app.database.KanjiResultStore;
import app.database.KanjiTrackingQuery;
import app.database.PhrasesResultDb;
import app.database.PhrasesTrackingDb;
import app.database.RadicalDao;
import app.database.VocabularyResultDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.ReviewProgress;
import app.export.DataExporter;
import app.kana.RepetitionCard;
import app.kanji.RadicalProgress;
import app.kanji2.KanjiProgress;
import app.prefs.AppPreferences;
import quiz.progress.SessionStore;
import quiz.progress.SpacedRepetitionScheduler;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;
import srs.PhraseTracking;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds no instance state; every method is static except runReview.
 */
public class ReviewScheduler {

    /**
     * Immutable snapshot of one card's scheduling data from a tracking row; staticInterval and
     * nextDueTs are null when the row lacks the column or holds SQL NULL.
     */
    public static final class CardState {
        public final long cardId;
        public final int repetitions;
        public final float easinessFactor;
        public final int intervalDays;
        public final Integer staticInterval;
        public final Long nextDueTs;

        public CardState(long cardId, int repetitions, float easinessFactor, int intervalDays, Integer staticInterval, Long nextDueTs) {
            this.cardId = cardId;
            this.repetitions = repetitions;
            this.easinessFactor = easinessFactor;
            this.intervalDays = intervalDays;
            this.staticInterval = staticInterval;
            this.nextDueTs = nextDueTs;
        }

        /**
         * The accessors are static and take the state as an argument, so a null state throws
         * NullPointerException.
         */
        public static long getCardId(CardState state) {
            return state.cardId;
        }

        public static int getRepetitionCount(CardState state) {
            return state.repetitions;
        }

        public static float getEasinessFactor(CardState state) {
            return state.easinessFactor;
        }

        public static int getIntervalDays(CardState state) {
            return state.intervalDays;
        }

        public static Long getNextDueTs(CardState state) {
            return state.nextDueTs;
        }

        public static Integer getStaticInterval(CardState state) {
            return state.staticInterval;
        }
    }

    /**
     * Result of one scan over the deck: the three counts come straight from the deck, while the
     * lists are built in buildReviewBatch and stored as given, not copied.
     */
    public static final class ReviewBatch {
        public final int correctCount;
        public final int incorrectCount;
        public final int answeredCount;
        /**
         * Log of counted answers in deck order, each entry ending with a pipe; see
         * buildReviewBatch for the entry format.
         */
        public final String answerLog;
        /**
         * Ids of counted answered questions that were correct; wrongItems holds the incorrect
         * ones.
         */
        public final ArrayList correctItems;
        public final ArrayList wrongItems;
        /**
         * Ids of unanswered questions, which runReviewSession writes to SessionStore so they are
         * kept for a later session.
         */
        public final ArrayList pendingItems;
        /**
         * The Question objects whose ids went into correctItems or wrongItems; processAnswers
         * reschedules these.
         */
        public final ArrayList sessionItems;

        public ReviewBatch(int correctCount, int incorrectCount, int answeredCount, String answerLog, ArrayList correctItems, ArrayList wrongItems, ArrayList pendingItems, ArrayList sessionItems) {
            this.correctCount = correctCount;
            this.incorrectCount = incorrectCount;
            this.answeredCount = answeredCount;
            this.answerLog = answerLog;
            this.correctItems = correctItems;
            this.wrongItems = wrongItems;
            this.pendingItems = pendingItems;
            this.sessionItems = sessionItems;
        }

        public String getAnswerLog() {
            return answerLog;
        }

        public ArrayList getCorrectItems() {
            return correctItems;
        }

        public ArrayList getWrongItems() {
            return wrongItems;
        }

        public ArrayList getSessionItems() {
            return sessionItems;
        }

        public int getCorrectCount() {
            return correctCount;
        }

        public int getIncorrectCount() {
            return incorrectCount;
        }

        public int getAnsweredCount() {
            return answeredCount;
        }

        public ArrayList getPendingItems() {
            return pendingItems;
        }
    }

    /**
     * Instance entry point that delegates to the static runReviewSession.
     */
    public ReviewResult runReview(ReviewTask task) {
        return runReviewSession(task);
    }

    /**
     * Returns ReviewResult(0, -1) when the task is cancelled at the check below; otherwise the
     * first value is whatever insertReviewLog returned and the second is again -1.
     */
    public static ReviewResult runReviewSession(ReviewTask task) {
        ReviewResult result = new ReviewResult(0L, -1L);
        boolean repetitiveMode;

        SharedPreferences prefs = AppPreferences.getPreferences(task.getContext().getApplicationContext(), getPrefsName(task.getModuleType()));
        // Any nonzero stored value turns on repetitive mode, in which processAnswers returns
        // without rescheduling any card; a missing key reads as 0, meaning off.
        repetitiveMode = prefs.getInt(getRepetitiveModeKey(task.getModuleType()), 0) != 0;

        ReviewBatch questions = buildReviewBatch(task);
        // Rescheduling happens before the cancellation check below, so cancelling only skips the
        // saving, marking and logging steps inside the if.
        processAnswers(questions.getSessionItems(), task, repetitiveMode);

        if (!task.getReviewerSession().isCancelled()) {
            // Pending state is keyed by the task name; an empty pending list deletes the stored
            // entry instead of writing an empty one.
            SessionStore session = new SessionStore(task.getContext(), task.getTaskName());
            if (questions.getPendingItems().size() > 0)
                session.writeList(questions.getPendingItems());
            else
                session.delete();

            // The aimed level comes from the module's own key, falling back to
            // getDefaultSkillLevel, and is passed to both marking calls.
            int aimed = prefs.getInt(getSkillAimedKey(task.getModuleType()), getDefaultSkillLevel(task.getModuleType()));
            markLearnedItems(task, questions.getCorrectItems(), aimed);
            markRepetitionItems(task, questions.getWrongItems(), aimed);

            String numbers = questions.getAnswerLog();

            // Drop the trailing "|" separator
            if (numbers.length() > 0) numbers = numbers.substring(0, numbers.length() - 1);

            // The returned value ties the hash below to this log row; a value of 0 or less skips
            // hashing but is still returned in the result.
            long counter = insertReviewLog(task, questions.getCorrectCount(), questions.getIncorrectCount(), questions.getAnsweredCount(), task.getSessionOffset(), task.getSkillLevel(), task.getSessionType(), task.getTimeout(), numbers);

            if (counter > 0) {
                DataExporter exporter = new DataExporter(task.getContext());

                // A hash is stored only if the session lasted longer than the per-answer minimum
                // times the number of answers. Example: kana with 8 correct and 2 wrong needs
                // endTime minus startTime above 10 * 900 = 9000, so 9500 passes and 9000 does not.
                if (task.getEndTime() - task.getStartTime() > (long) (questions.getCorrectCount() + questions.getIncorrectCount()) * getSessionLength(task.getModuleType()) &&
                        task.getStore() != null && task.getContext() != null) {
                    saveNextDue(task, counter, exporter.buildHash(counter, questions.getCorrectCount(), questions.getIncorrectCount()));
                }
            }

            result = new ReviewResult(counter, -1L);
        }
        return result;
    }

    /**
     * Copies the deck's question list while holding its lock, so the scan cannot see concurrent
     * changes, then sorts the questions into unanswered, correct and wrong. The counts in the
     * batch come from the deck itself, not from this scan.
     */
    public static ReviewBatch buildReviewBatch(ReviewTask task) {
        QuestionDeck questionReviewer = task.getSessionHandle();
        int sessionType = task.getSessionType();
        int questionType = task.getQuestionType();
        int correctCount = questionReviewer.getCorrectCount();
        int incorrectCount = questionReviewer.getIncorrectCount();
        int answeredCount = questionReviewer.getAnsweredCount();
        ArrayList learnedIds = new ArrayList();
        ArrayList wrongIds = new ArrayList();
        ArrayList answeredIds = new ArrayList();
        ArrayList unansweredIds = new ArrayList();
        ArrayList reviewedQuestions = new ArrayList();
        List questions = null;

        synchronized (questionReviewer.getQuestions()) {
            questions = new ArrayList(questionReviewer.getQuestions());
        }

        String numbers = "";

        for (Question question : (List<Question>) questions) {
            // Cancellation does not break the loop; the remaining questions are skipped, leaving a
            // partial batch.
            if (!task.getReviewerSession().isCancelled()) {
                if (!question.isAnswered()) {
                    // Pending ids are converted to Integer through their string form, so an id
                    // outside int range throws NumberFormatException; duplicates are not filtered
                    // on this branch.
                    unansweredIds.add(Integer.parseInt(String.valueOf(question.getLastReview())));
                } else if (question.isAnswered() && !answeredIds.contains(question.getLastReview())) {
                    answeredIds.add(question.getLastReview());

                    // Eligibility depends only on the task's module, session and question types,
                    // never on the question, so within one task either every answered question is
                    // counted or none is; a skipped one still stays in answeredIds.
                    if (!isQuestionEligible(task.getModuleType(), sessionType, questionType)) continue;

                    if (question.isCorrect())
                        learnedIds.add(question.getLastReview());
                    else
                        wrongIds.add(question.getLastReview());

                    String isCorrect = question.isCorrect() ? "1" : "0";
                    // Example: id 42 answered correctly, then id 7 answered wrongly, gives
                    // 42-1|7-0|.
                    numbers += question.getLastReview() + "-" + isCorrect + "|";
                    reviewedQuestions.add(question);
                }
            }
        }
        return new ReviewBatch(correctCount, incorrectCount, answeredCount, numbers, learnedIds, wrongIds, unansweredIds, reviewedQuestions);
    }

    /**
     * Expects the cursor to be positioned on a row. The two optional columns are read generically;
     * id, repetitions, easiness and interval come from the module's own progress class built on
     * the same cursor.
     */
    public static CardState createCardState(ReviewTask.ModuleType moduleType, Cursor fetched) {
        Integer staticInterval = getIntOrNull(fetched, "interval_static");
        Long nextDueTs = getLongOrNull(fetched, "next_due_ts");
        switch (moduleType) {
            case KANA:
                RepetitionCard repetitionCard = new RepetitionCard(fetched);
                return new CardState(
                        repetitionCard.getRowId(),
                        repetitionCard.getRepetitions(),
                        repetitionCard.getEaseFactor(),
                        repetitionCard.getInterval(),
                        staticInterval,
                        nextDueTs
                );
            case KANJI:
                KanjiProgress kanjiProgress = new KanjiProgress(fetched);
                return new CardState(
                        kanjiProgress.getId(),
                        kanjiProgress.getRepetitions(),
                        kanjiProgress.getEasiness(),
                        kanjiProgress.getInterval(),
                        staticInterval,
                        nextDueTs
                );
            case RADICALS:
                RadicalProgress radicalProgress = new RadicalProgress(fetched);
                return new CardState(
                        radicalProgress.getRowId(),
                        radicalProgress.getRepetitions(),
                        radicalProgress.getEasinessFactor(),
                        radicalProgress.getInterval(),
                        staticInterval,
                        nextDueTs
                );
            case PHRASES:
                PhraseTracking phraseTracking = new PhraseTracking(fetched);
                return new CardState(
                        phraseTracking.getId(),
                        phraseTracking.getRepetitions(),
                        phraseTracking.getEaseFactor(),
                        phraseTracking.getInterval(),
                        staticInterval,
                        nextDueTs
                );
            case VOCABULARY:
                ReviewProgress reviewProgress = new ReviewProgress(fetched);
                return new CardState(
                        reviewProgress.getRecordId(),
                        reviewProgress.getRepetitions(),
                        reviewProgress.getEaseFactor(),
                        reviewProgress.getInterval(),
                        staticInterval,
                        nextDueTs
                );
            default:
                throw new IllegalStateException("Unsupported module: " + moduleType);
        }
    }

    /**
     * Returns null both when the column is absent from the cursor (index -1) and when its value is
     * SQL NULL, so either case stays distinct from a stored 0.
     */
    public static Integer getIntOrNull(Cursor fetched, String columnName) {
        int index = fetched.getColumnIndex(columnName);
        if (index < 0 || fetched.isNull(index)) {
            return null;
        }
        return fetched.getInt(index);
    }

    /**
     * Same null rules as getIntOrNull, for 64-bit values such as the due timestamp.
     */
    public static Long getLongOrNull(Cursor fetched, String columnName) {
        int index = fetched.getColumnIndex(columnName);
        if (index < 0 || fetched.isNull(index)) {
            return null;
        }
        return fetched.getLong(index);
    }

    /**
     * A card with no due timestamp is never due, so processAnswers leaves it untouched; a due time
     * equal to now counts as due.
     */
    public static boolean isDue(CardState state, long now) {
        return CardState.getNextDueTs(state) != null && CardState.getNextDueTs(state) <= now;
    }

    /**
     * Close errors are swallowed so that, when called from a finally block, it cannot replace an
     * exception already in flight.
     */
    public static void closeCursor(Cursor fetched) {
        if (fetched != null) {
            try {
                fetched.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Picks the starting interval in this order: a positive static interval, then a positive
     * stored interval, else one derived from repetitions. Example: static null, interval 0, 3
     * repetitions and easiness 2.5 give round(7.5) = 8.
     */
    public static int getStartRepetition(CardState data) {
        if (CardState.getStaticInterval(data) != null && CardState.getStaticInterval(data) > 0) {
            return CardState.getStaticInterval(data);
        }
        if (CardState.getIntervalDays(data) > 0) {
            return CardState.getIntervalDays(data);
        }
        return calculateInterval(CardState.getRepetitionCount(data), CardState.getEasinessFactor(data));
    }

    /**
     * For the first four modules only 1 passes through and every other value becomes 0. Phrases
     * passes the value through unchanged.
     */
    public static int toAnswerType(ReviewTask.ModuleType moduleType, int questionType) {
        switch (moduleType) {
            case KANA:
                return questionType == 1 ? 1 : 0;
            case KANJI:
                return questionType == 1 ? 1 : 0;
            case RADICALS:
                return questionType == 1 ? 1 : 0;
            case VOCABULARY:
                return questionType == 1 ? 1 : 0;
            case PHRASES:
            default:
                return questionType;
        }
    }

    /**
     * Distinct code per module, passed to the scheduler as qualityType; it is separate from the
     * task's own questionType.
     */
    public static int getQuestionType(ReviewTask.ModuleType moduleType) {
        switch (moduleType) {
            case KANA:
                return 1;
            case KANJI:
                return 2;
            case RADICALS:
                return 3;
            case VOCABULARY:
                return 4;
            case PHRASES:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * processAnswers skips a card with a null or empty cursor only where this is true, which is
     * every module except phrases.
     */
    public static boolean hasDueQueries(ReviewTask.ModuleType moduleType) {
        return moduleType != ReviewTask.ModuleType.PHRASES;
    }

    /**
     * Uses fixed steps 1, 2 and 3 for zero, one and two repetitions, then repetitions times the
     * easiness factor, rounded. Negative repetitions act as 0.
     */
    public static int calculateInterval(int repetitions, float easinessFactor) {
        int baseInterval = Math.max(0, repetitions);
        if (baseInterval <= 0) return 1;
        if (baseInterval == 1) return 2;
        if (baseInterval == 2) return 3;
        float boundedEf = easinessFactor;
        // NaN or infinite easiness falls back to the floor, and any value below 1.3 is raised to
        // it. Example: 4 repetitions with easiness 1.0 becomes 1.3, and 4 * 1.3 = 5.2 rounds to 5.
        if (Float.isNaN(boundedEf) || Float.isInfinite(boundedEf)) {
            boundedEf = 1.3f;
        }
        boundedEf = Math.max(1.3f, boundedEf);
        // The outer max keeps the result at least 1.
        return Math.max(1, Math.round(baseInterval * boundedEf));
    }

    /**
     * Question type 1 is allowed in every session type except in dorbeno. Type 0 is allowed
     * only in the listed session types, and every other combination is rejected.
     */
    public static boolean isQuestionEligible(ReviewTask.ModuleType moduleType, int sessionType,
                                             int questionType) {
        switch (moduleType) {
            case KANA:
                if (questionType == 0) {
                    return sessionType == 0 || sessionType == 3;
                }
                return questionType == 1;
            case KANJI:
                if (questionType == 0) {
                    return sessionType == 0 || sessionType == 1;
                }
                return questionType == 1;
            case RADICALS:
                if (questionType == 0) {
                    return sessionType == 0 || sessionType == 1;
                }
                return questionType == 1;
            case VOCABULARY:
                if (questionType == 0) {
                    return sessionType == 0 || sessionType == 1 || sessionType == 2;
                }
                return questionType == 1;
            case PHRASES:
                if (questionType == 0 || questionType == 1) {
                    return sessionType == 0 || sessionType == 1;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Every module yields 0; this is the fallback for the aimed skill level when the preference is
     * unset.
     */
    public static int getDefaultSkillLevel(ReviewTask.ModuleType moduleType) {
        switch (moduleType) {
            case KANA:
                return 0;
            case KANJI:
                return 0;
            case RADICALS:
                return 0;
            case VOCABULARY:
                return 0;
            case PHRASES:
                return 0;
            default:
                throw new IllegalStateException("Unsupported module: " + moduleType);
        }
    }

    // Due time is the interval in days from now, moved earlier by the configured window but never before now
    public static long computeDueTime(Context context, int intervalDays, long now) {
        // Example: interval 0 is raised to 1 day, 86,400,000 ms; with a 3,600,000 ms window the
        // due time is now + 82,800,000. A window longer than the interval yields now.
        long nextTs = now + (long) Math.max(1, intervalDays) * 24L * 60L * 60L * 1000L;
        long window = AppPreferences.getSrsEarlyWindowMs(context);
        return Math.max(now, nextTs - window);
    }

    /**
     * Returns at once in repetitive mode. For each counted question with an Integer answer
     * quality, it loads the card row. Only if that card is due does it compute new repetitions,
     * easiness and interval and save them with a due time.
     */
    public static void processAnswers(ArrayList questionsRes, ReviewTask task, boolean repetitiveMode) {
        if (repetitiveMode) return;

        SpacedRepetitionScheduler scheduler = new SpacedRepetitionScheduler();
        int sessionType = task.getSessionType();
        int questionType = task.getQuestionType();
        long nowMs = System.currentTimeMillis();
        int qualityType = getQuestionType(task.getModuleType());

        for (Question question : (ArrayList<Question>) questionsRes) {
            if (question == null) continue;
            Object id = question.getLastReview();
            // Questions without an id or a properties map are skipped silently.
            if (id == null || question.getProperties() == null) continue;
            if (!isQuestionEligible(task.getModuleType(), sessionType, questionType)) continue;

            Object quality = question.getProperties().get("srs_answerQuality");

            // Questions whose quality is missing or not an Integer are not rescheduled.
            if (quality instanceof Integer) {
                int answerType = toAnswerType(task.getModuleType(), questionType);
                // A fresh cursor is opened per question; the finally below closes it on every
                // path, including each continue.
                Cursor fetchU = queryDueCursor(task, question.getLastReview(), answerType);
                try {
                    if (hasDueQueries(task.getModuleType()) && (fetchU == null || !fetchU.moveToFirst())) {
                        continue;
                    }
                    CardState data = createCardState(task.getModuleType(), fetchU);
                    // Cards not yet due keep their stored schedule even though the answer was
                    // graded.
                    if (!isDue(data, nowMs)) continue;
                    try {
                        int startRepetition = getStartRepetition(data);
                        // The scheduler returns its results as strings in a Hashtable; the three
                        // keys read below must be present and numeric.
                        Hashtable<String, String> calculation = scheduler.calculate(
                                CardState.getRepetitionCount(data),
                                CardState.getEasinessFactor(data),
                                (int) quality,
                                startRepetition,
                                qualityType,
                                question.getLastReview(),
                                answerType,
                                CardState.getNextDueTs(data),
                                nowMs);
                        // A non-numeric value throws NumberFormatException, which is caught below
                        // so that only this card is skipped and the loop goes on.
                        int repetitions = Integer.valueOf(calculation.get("new_repetition"));
                        float ef = Float.valueOf(calculation.get("new_ef"));
                        int interval = Integer.valueOf(calculation.get("new_interval"));

                        // The application context is passed for the preference lookup of the early
                        // window inside computeDueTime.
                        long dueTime = computeDueTime(task.getContext().getApplicationContext(), interval, nowMs);

                        saveReviewAnswer(task, CardState.getCardId(data), (int) quality, repetitions, ef, interval, dueTime);
                    } catch (NumberFormatException exc) {
                        System.out.println("NumberFormatException");
                    }
                } finally {
                    closeCursor(fetchU);
                }
            }
        }
    }

    /**
     * Writes the new schedule through the module's tracking object, passing the same interval
     * value for both interval arguments. The cast matches the type the ReviewTask factory paired
     * with the module, and a mismatched task throws ClassCastException.
     */
    public static void saveReviewAnswer(ReviewTask task, long cardId, int quality,
                                        int repetitions, float easinessFactor, int interval, long dueTime) {
        int intervalDays = interval;
        switch (task.getModuleType()) {
            case KANA:
                KanaTrackingDb kanaDb = (KanaTrackingDb) task.getModule();
                kanaDb.applyServerUpdate(cardId, quality, repetitions, easinessFactor, intervalDays, intervalDays, dueTime);
                break;
            case KANJI:
                KanjiTrackingQuery kanjiDb = (KanjiTrackingQuery) task.getModule();
                kanjiDb.applyServerUpdate(cardId, quality, repetitions, easinessFactor, intervalDays, intervalDays, dueTime);
                break;
            case RADICALS:
                RadicalDao radicalDb = (RadicalDao) task.getModule();
                radicalDb.applyServerUpdate(cardId, quality, repetitions, easinessFactor, intervalDays, intervalDays, dueTime);
                break;
            case PHRASES:
                PhrasesTrackingDb phraseDb = (PhrasesTrackingDb) task.getModule();
                phraseDb.applyServerUpdate(cardId, quality, repetitions, easinessFactor, intervalDays, intervalDays, dueTime);
                break;
            case VOCABULARY:
                VocabularyTrackingDao vocabDb = (VocabularyTrackingDao) task.getModule();
                vocabDb.applyServerUpdate(cardId, quality, repetitions, easinessFactor, intervalDays, intervalDays, dueTime);
                break;
            default:
                throw new IllegalStateException("Unsupported module: " + task.getModuleType());
        }
    }

    /**
     * Each module reads its own preferences file; the key helpers below select entries within it.
     */
    public static String getPrefsName(ReviewTask.ModuleType moduleType) {
        switch (moduleType) {
            case KANA:
                return "kana_module_prefs";
            case KANJI:
                return "kanji_module_prefs";
            case RADICALS:
                return "radicals_module_prefs";
            case VOCABULARY:
                return "vocabulary_module_prefs";
            case PHRASES:
                return "dorbeno_module_prefs";
            default:
                throw new IllegalStateException("Unsupported module: " + moduleType);
        }
    }

    /**
     * Only radicals use a prefixed key; the other modules share the plain key name, kept apart by
     * their separate preferences files.
     */
    public static String getRepetitiveModeKey(ReviewTask.ModuleType moduleType) {
        switch (moduleType) {
            case KANA:
            case KANJI:
                return "repetitive_mode";
            case RADICALS:
                return "radicals_repetitive_mode";
            case VOCABULARY:
                return "repetitive_mode";
            case PHRASES:
                return "repetitive_mode";
            default:
                throw new IllegalStateException("Unsupported module: " + moduleType);
        }
    }

    /**
     * Same pattern as getRepetitiveModeKey: a prefixed key for radicals, the plain key elsewhere.
     */
    public static String getSkillAimedKey(ReviewTask.ModuleType moduleType) {
        switch (moduleType) {
            case KANA:
            case KANJI:
                return "skill_aimed";
            case RADICALS:
                return "radicals_skill_aimed";
            case VOCABULARY:
                return "skill_aimed";
            case PHRASES:
                return "skill_aimed";
            default:
                throw new IllegalStateException("Unsupported module: " + moduleType);
        }
    }

    /**
     * processAnswers passes the question's getLastReview value here with the answer type from
     * toAnswerType. The caller owns the returned cursor and must close it, which processAnswers
     * does through closeCursor.
     */
    public static Cursor queryDueCursor(ReviewTask task, long lastReviewTs, int answerType) {
        switch (task.getModuleType()) {
            case KANA:
                KanaTrackingDb kanaDb = (KanaTrackingDb) task.getModule();
                return kanaDb.fetchByKeyAndCompetence(lastReviewTs, answerType);
            case KANJI:
                KanjiTrackingQuery kanjiDb = (KanjiTrackingQuery) task.getModule();
                return kanjiDb.getTracking(lastReviewTs, answerType);
            case RADICALS:
                RadicalDao radicalDb = (RadicalDao) task.getModule();
                return radicalDb.getRadicalsForKanji(lastReviewTs, answerType);
            case PHRASES:
                PhrasesTrackingDb phraseDb = (PhrasesTrackingDb) task.getModule();
                return phraseDb.fetchByKeyAndCompetence(lastReviewTs, answerType);
            case VOCABULARY:
                VocabularyTrackingDao vocabDb = (VocabularyTrackingDao) task.getModule();
                return vocabDb.findByMotId(lastReviewTs, answerType);
            default:
                throw new IllegalStateException("Unsupported module: " + task.getModuleType());
        }
    }

    /**
     * Passes the ids of correct counted answers and the aimed skill level to the module's tracking
     * object.
     */
    public static void markLearnedItems(ReviewTask task, ArrayList ids, int aimed) {
        switch (task.getModuleType()) {
            case KANA:
                ((KanaTrackingDb) task.getModule()).markRightAnswers(ids, aimed);
                break;
            case KANJI:
                ((KanjiTrackingQuery) task.getModule()).markRightAnswers(ids, aimed);
                break;
            case RADICALS:
                ((RadicalDao) task.getModule()).markRightAnswers(ids, aimed);
                break;
            case PHRASES:
                ((PhrasesTrackingDb) task.getModule()).markRightAnswers(ids, aimed);
                break;
            case VOCABULARY:
                ((VocabularyTrackingDao) task.getModule()).markRightAnswers(ids, aimed);
                break;
            default:
                throw new IllegalStateException("Unsupported module: " + task.getModuleType());
        }
    }

    /**
     * Counterpart of markLearnedItems for the ids of wrong answers; runReviewSession calls it
     * right after marking the correct ids.
     */
    public static void markRepetitionItems(ReviewTask task, ArrayList ids, int aimed) {
        switch (task.getModuleType()) {
            case KANA:
                ((KanaTrackingDb) task.getModule()).markWrongAnswers(ids, aimed);
                break;
            case KANJI:
                ((KanjiTrackingQuery) task.getModule()).markWrongAnswers(ids, aimed);
                break;
            case RADICALS:
                ((RadicalDao) task.getModule()).markWrongAnswers(ids, aimed);
                break;
            case PHRASES:
                ((PhrasesTrackingDb) task.getModule()).markWrongAnswers(ids, aimed);
                break;
            case VOCABULARY:
                ((VocabularyTrackingDao) task.getModule()).markWrongAnswers(ids, aimed);
                break;
            default:
                throw new IllegalStateException("Unsupported module: " + task.getModuleType());
        }
    }

    /**
     * Minimum time per answer, used in the hash condition: 1200 for phrases and 900 otherwise.
     */
    public static int getSessionLength(ReviewTask.ModuleType moduleType) {
        return moduleType == ReviewTask.ModuleType.PHRASES ? 1200 : 900;
    }

    /**
     * Inserts one result row and returns what the store's insertResult returns; runReviewSession
     * treats a value above 0 as the new row id. Radicals write through KanjiResultDao, the store
     * type ofRadicals pairs with that module.
     */
    public static long insertReviewLog(ReviewTask task, int correctCount, int incorrectCount, int answeredCount, int sessionOffset, int skillLevel, int sessionType, int timeout, String answerLog) {
        switch (task.getModuleType()) {
            case KANA:
                return ((KanaResultDao) task.getStore()).insertResult(correctCount, incorrectCount, answeredCount, sessionOffset, skillLevel, sessionType, timeout, answerLog);
            case KANJI:
                return ((KanjiResultStore) task.getStore()).insertResult(correctCount, incorrectCount, answeredCount, sessionOffset, skillLevel, sessionType, timeout, answerLog);
            case RADICALS:
                return ((KanjiResultDao) task.getStore()).insertResult(correctCount, incorrectCount, answeredCount, sessionOffset, skillLevel, sessionType, timeout, answerLog);
            case PHRASES:
                return ((PhrasesResultDb) task.getStore()).insertResult(correctCount, incorrectCount, answeredCount, sessionOffset, skillLevel, sessionType, timeout, answerLog);
            case VOCABULARY:
                return ((VocabularyResultDao) task.getStore()).insertResult(correctCount, incorrectCount, answeredCount, sessionOffset, skillLevel, sessionType, timeout, answerLog);
            default:
                throw new IllegalStateException("Unsupported module: " + task.getModuleType());
        }
    }

    /**
     * Stores the hash on result row idReview through updateHash; runReviewSession calls it only
     * after insertReviewLog returned a positive id.
     */
    public static void saveNextDue(ReviewTask task, long idReview, String hash) {
        switch (task.getModuleType()) {
            case KANA:
                ((KanaResultDao) task.getStore()).updateHash(idReview, hash);
                break;
            case KANJI:
                ((KanjiResultStore) task.getStore()).updateHash(idReview, hash);
                break;
            case RADICALS:
                ((KanjiResultDao) task.getStore()).updateHash(idReview, hash);
                break;
            case PHRASES:
                ((PhrasesResultDb) task.getStore()).updateHash(idReview, hash);
                break;
            case VOCABULARY:
                ((VocabularyResultDao) task.getStore()).updateHash(idReview, hash);
                break;
            default:
                throw new IllegalStateException("Unsupported module: " + task.getModuleType());
        }
    }
}
