/*
 * Bundles everything one review run needs: the context, the question deck, the module's tracking
 * object and result store, session parameters, timing and a cancellation check. The tracking
 * object and store are held as Object, and each factory method pins them to the classes
 * ReviewScheduler casts to for its module type. Building tasks through the factories therefore
 * keeps those casts valid.
 */
package app.review;

import android.content.Context;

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
import app.quiz4.QuestionDeck;

public class ReviewTask {

    /**
     * Polled by ReviewScheduler once per deck question while building the batch, and once more
     * before results are saved.
     */
    public interface CancellationSignal2 {
        boolean isCancelled();
    }

    /**
     * Selects the module-specific branch in every ReviewScheduler switch; each factory sets it to
     * match its tracking and store types.
     */
    public enum ModuleType {
        KANA,
        KANJI,
        RADICALS,
        PHRASES,
        VOCABULARY
    }

    public final Context context;
    public final QuestionDeck session;
    /**
     * module is the tracking object for the module's cards and store receives result rows;
     * ReviewScheduler casts both according to moduleType, so a mismatch throws ClassCastException
     * when they are used.
     */
    public final Object module;
    public final Object store;
    public final ModuleType moduleType;
    public final int sessionOffset;
    public final int skillLevel;
    public final int sessionType;
    public final int questionType;
    public final int timeout;
    /**
     * Their difference is compared with a per-answer minimum to decide whether a result hash is
     * written.
     */
    public final long startTime;
    public final long endTime;
    /**
     * Key under which the ids of unanswered questions are saved for a later session.
     */
    public final String taskName;
    public final CancellationSignal2 cancellation;

    /**
     * The public constructor does not check that module and store match moduleType; the factories
     * below enforce it through their parameter types.
     */
    public ReviewTask(Context context, QuestionDeck session, Object module, Object store, ModuleType moduleType, int sessionOffset, int skillLevel, int sessionType, int questionType, int timeout, long startTime, long endTime, String taskName, CancellationSignal2 cancellation) {
        this.context = context;
        this.session = session;
        this.module = module;
        this.store = store;
        this.moduleType = moduleType;
        this.sessionOffset = sessionOffset;
        this.skillLevel = skillLevel;
        this.sessionType = sessionType;
        this.questionType = questionType;
        this.timeout = timeout;
        this.startTime = startTime;
        this.endTime = endTime;
        this.taskName = taskName;
        this.cancellation = cancellation;
    }

    public static ReviewTask ofKana(Context context, QuestionDeck session, KanaTrackingDb module, KanaResultDao store, int sessionOffset, int skillLevel, int sessionType, int questionType, int timeout, long startTime, long endTime, String taskName, CancellationSignal2 cancellation) {
        return new ReviewTask(context, session, module, store, ModuleType.KANA, sessionOffset, skillLevel, sessionType, questionType, timeout, startTime, endTime, taskName, cancellation);
    }

    public static ReviewTask ofKanji(Context context, QuestionDeck session, KanjiTrackingQuery module, KanjiResultStore store, int sessionOffset, int skillLevel, int sessionType, int questionType, int timeout, long startTime, long endTime, String taskName, CancellationSignal2 cancellation) {
        return new ReviewTask(context, session, module, store, ModuleType.KANJI, sessionOffset, skillLevel, sessionType, questionType, timeout, startTime, endTime, taskName, cancellation);
    }

    /**
     * Radicals pair RadicalDao with KanjiResultDao as the result store.
     */
    public static ReviewTask ofRadicals(Context context, QuestionDeck session, RadicalDao module, KanjiResultDao store, int sessionOffset, int skillLevel, int sessionType, int questionType, int timeout, long startTime, long endTime, String taskName, CancellationSignal2 cancellation) {
        return new ReviewTask(context, session, module, store, ModuleType.RADICALS, sessionOffset, skillLevel, sessionType, questionType, timeout, startTime, endTime, taskName, cancellation);
    }

    public static ReviewTask ofVocabulary(Context context, QuestionDeck session, VocabularyTrackingDao module, VocabularyResultDao store, int sessionOffset, int skillLevel, int sessionType, int questionType, int timeout, long startTime, long endTime, String taskName, CancellationSignal2 cancellation) {
        return new ReviewTask(context, session, module, store, ModuleType.VOCABULARY, sessionOffset, skillLevel, sessionType, questionType, timeout, startTime, endTime, taskName, cancellation);
    }

    public static ReviewTask ofPhrases(Context context, QuestionDeck session, PhrasesTrackingDb module, PhrasesResultDb store, int sessionOffset, int skillLevel, int sessionType, int questionType, int timeout, long startTime, long endTime, String taskName, CancellationSignal2 cancellation) {
        return new ReviewTask(context, session, module, store, ModuleType.PHRASES, sessionOffset, skillLevel, sessionType, questionType, timeout, startTime, endTime, taskName, cancellation);
    }

    public CancellationSignal2 getReviewerSession() {
        return cancellation;
    }

    public Context getContext() {
        return context;
    }

    public int getSessionType() {
        return sessionType;
    }

    public int getSkillLevel() {
        return skillLevel;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getSessionOffset() {
        return sessionOffset;
    }

    public int getTimeout() {
        return timeout;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public Object getModule() {
        return module;
    }

    public Object getStore() {
        return store;
    }

    public QuestionDeck getSessionHandle() {
        return session;
    }

    public String getTaskName() {
        return taskName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
