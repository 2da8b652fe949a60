/*
 * Derives a review interval in days that is never below 1, optionally stretched by the whole days
 * since the last migration.
 */
package quiz.progress;

public abstract class IntervalCalculator {
    // Extends the interval by the elapsed days, at most by the given ratio of the interval.
    public static int calculateInterval(int currentInterval,
                                        Long lastMigration,
                                        long now,
                                        boolean extendIntervals,
                                        float extensionRatio) {
        int normalizedInterval = Math.max(1, currentInterval);
        if (!extendIntervals || lastMigration == null) {
            return normalizedInterval;
        }

        long elapsed = now - lastMigration;
        if (elapsed <= 0L) {
            return normalizedInterval;
        }
        // Only whole days count: 23 hours gives 0 and leaves the interval unchanged.
        int daysSince = (int) (elapsed / (24L * 60L * 60L * 1000L));
        if (daysSince <= 0) {
            return normalizedInterval;
        }
        // Example: interval 10 and ratio 0.5 give an extension of 5, so the result is 13 after 3
        // days and is capped at 15 after 8 days. The long sum is then clamped to
        // Integer.MAX_VALUE.
        int extension = Math.max(0, Math.round(normalizedInterval * ratio(extensionRatio)));
        long adjusted = (long) normalizedInterval + Math.min(daysSince, extension);
        if (adjusted > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.max(1L, adjusted);
    }

    /**
     * NaN, both infinities and negative values all become 0, which turns extension off.
     */
    public static float ratio(float ratio) {
        if (Float.isNaN(ratio) || Float.isInfinite(ratio)) return 0f;
        return Math.max(0f, ratio);
    }
}
