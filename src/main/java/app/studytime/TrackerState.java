/*
 * States of the study tracker: IDLE counts nothing, ACTIVE credits time, and PAUSED keeps the
 * context without counting.
 */
package app.studytime;

public enum TrackerState {
    IDLE,
    ACTIVE,
    PAUSED;

    private TrackerState() {
    }

    public static TrackerState[] getAll() {
        return new TrackerState[] {
                TrackerState.IDLE,
                TrackerState.ACTIVE,
                TrackerState.PAUSED
        };
    }
}
