package app.executor;

/**
 * How urgent the work of an executor is.
 */
public enum ThreadPriority {
    LOW_POWER,
    HIGH_SPEED
}
