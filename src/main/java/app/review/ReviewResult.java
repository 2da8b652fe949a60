package app.review;

/**
 * What a review session leaves behind: the id of the result row it stored (0 or less when none
 * was stored) and a second row id, -1 when there is none.
 */
public class ReviewResult {

    public final long resultId;
    public final long linkedId;

    public ReviewResult(long resultId, long linkedId) {
        this.resultId = resultId;
        this.linkedId = linkedId;
    }

    public long getResultId() {
        return resultId;
    }

    public long getLinkedId() {
        return linkedId;
    }
}
