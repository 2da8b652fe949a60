/*
 * Supplies the interval scaling that the scheduler calls, with the noise clamped into 0 to 1 and
 * NaN or infinity treated as 0.
 */
package quiz.progress;

/**
 * Scales an interval by a clamped factor; returns 1 when disabled or below the minimum interval.
 */
public abstract class IntervalFuzz {
    public static int fuzzInterval(int interval, boolean fuzzing_enabled, float deviceNoise01, int minInterval) {
        if (!fuzzing_enabled) return 1;

        int preciseInterval = Math.max(1, interval);
        int safeMinInterval = Math.max(1, minInterval);
        float boundedDeviceNoise01 = clampUnit(deviceNoise01);

        if (preciseInterval < safeMinInterval) return 1;

        // The factor is at most 1, so the result never exceeds the interval. For example, 20 with
        // noise 0.35 and minimum 16 gives round(7.0) = 7.
        return Math.max(1, Math.round(preciseInterval * boundedDeviceNoise01));
    }

    public static float clampUnit(float v) {
        if (Float.isNaN(v) || Float.isInfinite(v)) return 0f;
        if (v < 0f) return 0f;
        if (v > 1f) return 1f;
        return v;
    }
}
