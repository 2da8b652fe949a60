/*
 * Computes the next review of an item from an answer quality of 0 to 5, where a grade below 3
 * resets progress. calculateReview clamps the inputs, updates the easiness first and derives the
 * new repetition count, then computes an interval from both. It passes the interval through
 * HashFuzz, keyed on the item's ids, stamp and repetition, and clamps it to 1 through 3650. The
 * results go into a Hashtable as strings under new_interval, new_ef and new_repetition.
 */
package quiz.progress;

import java.util.Hashtable;

public class SpacedRepetitionScheduler {

    private static final float MIN_EF = 1.3f;

    private static final float MAX_EF = 2.75f;

    /**
     * Passes fuzz off at 5 percent, so the hash fuzz never changes the interval here.
     */
    public Hashtable calculate(int repetition, float ef, int q, int pastInterval, int id, long stamp, int vocabId, Long past, long r) {
        return calculateReview(repetition, ef, q, pastInterval, id, stamp, vocabId, past, r, false, 5);
    }

    public final Hashtable calculateReview(int repetition, float ef, int q, int pastInterval, int id, long stamp, int vocabId, Long past, long r, boolean ff, int ft) {
        Hashtable result = new Hashtable();

        int quality = clampQuality(q);
        int safeRepetition = repetition < 0 ? 0 : repetition;
        int safeInterval = clampInterval(pastInterval);

        float currentEf = clampEasiness(ef);
        // The updated easiness, not the stored one, is what computeInterval uses.
        float nextEf = updateEasiness(currentEf, quality);

        int nextRepetition = nextRepetition(quality, safeRepetition);
        int newInterval = computeInterval(quality, nextRepetition, safeInterval, nextEf, past, r);
        // HashFuzz acts only when ff is true and the interval is at least 7, and it caps the
        // percent at 15.
        int fuzzedInterval = HashFuzz.applyHashFuzz(newInterval, id, stamp, vocabId, nextRepetition, ff, ft);

        result.put("new_interval", String.valueOf(clampInterval(fuzzedInterval)));
        result.put("new_ef", String.valueOf(nextEf));
        result.put("new_repetition", String.valueOf(nextRepetition));

        return result;
    }

    public final int computeInterval(int quality, int nextRepetition, int pastInterval, float ef, Long past, long r) {
        if (quality < 3) {
            // With fuzzing disabled, fuzzInterval returns 1, so any grade below 3 gives an
            // interval of 1 whatever the past interval was.
            return clampInterval(IntervalFuzz.fuzzInterval(pastInterval, false, 0.35f, 16));
        }

        int newInterval = 1;
        switch (nextRepetition) {
            case 1:
                newInterval = 1;
                break;
            case 2:
                newInterval = 2;
                break;
            case 3:
                newInterval = 3;
                break;
            default:
                // From the fourth successful repetition on, the calculator result is scaled by the
                // new easiness. For example, 10 at ef 2.36 rounds to 24.
                int fuzzedMaxInterval = IntervalCalculator.calculateInterval(pastInterval, past, r, false, 0.5f);
                newInterval = Math.round(fuzzedMaxInterval * ef);
                break;
        }

        return clampInterval(newInterval);
    }

    public final int nextRepetition(int q, int repetition) {
        return q >= 3 ? repetition + 1 : 0;
    }

    public final float updateEasiness(float ef, int q) {
        // With ef 2.5, a grade of 5 adds 0.1 to give 2.6, a grade of 3 subtracts 0.14 to give
        // 2.36, and a grade of 0 subtracts 0.8 to give 1.7, before the clamp to 1.3 through 2.75.
        float newEf = (float) (ef + (0.1d - ((5 - q) * (0.08d + (5 - q) * 0.02d))));
        if (Float.isNaN(newEf) || Float.isInfinite(newEf)) {
            newEf = MIN_EF;
        }
        if (newEf < MIN_EF) {
            return MIN_EF;
        }
        if (newEf > MAX_EF) {
            return MAX_EF;
        }
        return newEf;
    }

    public final int clampInterval(int interval) {
        if (interval < 1) return 1;
        return Math.min(interval, 3650);
    }

    public final int clampQuality(int q) {
        if (q > 5) return 5;
        return q < 0 ? 0 : q;
    }

    public final float clampEasiness(float ef) {
        // A NaN or infinite stored easiness falls back to the minimum of 1.3.
        if (Float.isNaN(ef) || Float.isInfinite(ef)) {
            return MIN_EF;
        }
        if (ef < MIN_EF) {
            return MIN_EF;
        }
        if (ef > MAX_EF) {
            return MAX_EF;
        }
        return ef;
    }
}
