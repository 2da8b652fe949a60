/*
 * Tracks a single deadline against a pluggable clock and reports whether it is still in the
 * future. The default constructor reads the system clock. Every tracker starts with a deadline 900
 * days ahead, which setDeadline can replace.
 */
package app.model2;

public class TimeTracker {
    public interface TimeProvider {
        long now();
    }

    public final TimeProvider provider;
    public long deadline;

    public TimeTracker() {
        this(System::currentTimeMillis);
    }

    public TimeTracker(TimeProvider timeProvider) {
        if (timeProvider == null) {
            throw new IllegalArgumentException("timeProvider must not be null");
        }
        this.provider = timeProvider;
        // 900 * 24 * 60 * 60 stays within int (77,760,000) before the long multiply by 1000,
        // giving 77,760,000,000 ms.
        this.deadline = timeAfter(900 * 24 * 60 * 60 * 1000L);
    }

    public long timeAfter(long durationMillis) {
        long currentTime = provider.now();

        try {
            // addExact throws instead of wrapping. For example, now = Long.MAX_VALUE - 10 plus 100
            // ms returns Long.MAX_VALUE rather than a negative time.
            return Math.addExact(currentTime, durationMillis);
        } catch (ArithmeticException overflow) {
            // Saturate on overflow.
            return durationMillis >= 0 ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
    }

    public boolean isActive() {
        return deadline > provider.now();
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }
}
