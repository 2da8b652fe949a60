/*
 * Immutable answer record for one item: right and wrong counts, a timestamp, a level and a
 * priority, plus a colon-joined key builder for lookups. Changes are made by building a new
 * instance.
 */
package app.vocabulary;

public final class AnswerStats {
    public final int right, wrong, priority, level;
    public final long timestamp;

    public AnswerStats(int right, int wrong, long timestamp, int level, int priority) {
        this.right = right;
        this.wrong = wrong;
        this.timestamp = timestamp;
        this.level = level;
        this.priority = priority;
    }

    /**
     * Joins the ids in order with colons, e.g. 3, 7 and 12 give "3:7:12".
     */
    public static String makeKey(long vocabularyId, long counterId, long valueId) {
        return vocabularyId + ":" + counterId + ":" + valueId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPriority() {
        return priority;
    }

    public int getTotal() {
        return right + wrong;
    }

    public int getWrong() {
        return wrong;
    }

    /**
     * Keeps the counts and timestamp and replaces only level and priority.
     */
    public AnswerStats withLevelAndPriority(int answerLevel, int answerPriority) {
        return new AnswerStats(right, wrong, timestamp, answerLevel, answerPriority);
    }
}
