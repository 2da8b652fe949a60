package quiz.progress;

/**
 * Stable ±fuzzPercent interval fuzz for long-term SRS intervals.
 */
public abstract class HashFuzz
{

    /**
	 * Applies a hash-based fuzz to the provided interval.
	 * Uses Java bitwise ops (no Math.abs), so negative intermediates are fine and deterministic.
	 *
	 * Returns the interval unchanged when fuzzing does not apply.
	 */
    public static int applyHashFuzz(
            int newInterval,
            int au_id,
            long creationStamp,
            int owner_id,
            int nextRepetition,
            boolean fuzzingEnabled,
            int fuzzPercent
    ) {
        int fuzzedNewInterval = newInterval;

        if (fuzzingEnabled && newInterval >= 7) {
            int fuzzPct = clampFuzzPercent(fuzzPercent);
            if (fuzzPct <= 0) return fuzzedNewInterval;

            double u = hashToUnit(au_id, creationStamp, owner_id, nextRepetition);

            // Defensive guard for NaN/Infinity if u is ever invalid.
            if (Double.isNaN(u) || Double.isInfinite(u) || u < 0.0 || u >= 1.0) {
                u = 0.5; // neutral
            }

            double ft = fuzzPct / 100.0;

            // ±fuzzPct window: fuzzedIntervalDouble = interval * (1 - ft + u*(2*ft))
            double fm = 1.0 - ft + (u * (2.0 * ft));
            if (Double.isNaN(fm) || Double.isInfinite(fm) || fm <= 0.0) {
                fm = 1.0;
            }

            fuzzedNewInterval = Math.max(1, (int) Math.round(newInterval * fm));
        }

        return fuzzedNewInterval;
    }

    // Stable deterministic 32-bit hash mapped to [0, 1) using FNV-1a-style mixing.
    public static double hashToUnit(int au_id, long creationStamp, int owner_id, int nextRepetition) {
        long h = 2166136261L; // FNV offset basis
        h = combineHash(h, au_id);
        h = combineHash(h, creationStamp);
        h = combineHash(h, (creationStamp >>> 32));
        h = combineHash(h, owner_id);
        h = combineHash(h, nextRepetition);

        // Final avalanche mix (deterministic, cheap)
        h = mix(h);

        long positive = h & 0xFFFFFFFFL; // [0, 2^32 - 1]
        return (double) positive / 4294967296.0;
    }

    // Murmur3-style 32-bit finalizer. Values are masked to 32 bits after each step.
    public static long mix(long h) {
        h &= 0xFFFFFFFFL;
        h ^= (h >>> 16);
        h = (h * 0x85EBCA6BL) & 0xFFFFFFFFL;
        h ^= (h >>> 13);
        h = (h * 0xC2B2AE35L) & 0xFFFFFFFFL;
        h ^= (h >>> 16);
        return h & 0xFFFFFFFFL;
    }

    public static long combineHash(long h, long value) {
        h &= 0xFFFFFFFFL;
        long v = value & 0xFFFFFFFFL;
        h ^= v;
        // FNV prime method (guaranteed to stay within 32-bit because of masking)
        h = (h * 16777619L) & 0xFFFFFFFFL;
        return h & 0xFFFFFFFFL;
    }

    public static int clampFuzzPercent(int fuzzPercent) {
        if (fuzzPercent < 0) return 0;
        if (fuzzPercent > 15) return 15;
        return fuzzPercent;
    }
}
