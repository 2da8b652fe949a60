/*
 * Three levels of user activity sent with each signal; the shown tracker code uses the level only
 * in debug traces and credits the same time for each.
 */
package app.studytime;

public enum ActivityStrength {
    ACTIVITY_WEAK,
    ACTIVITY_MEDIUM,
    ACTIVITY_STRONG;

    private ActivityStrength() {
    }

    public static ActivityStrength[] getAll() {
        return new ActivityStrength[] {
                ActivityStrength.ACTIVITY_WEAK,
                ActivityStrength.ACTIVITY_MEDIUM,
                ActivityStrength.ACTIVITY_STRONG
        };
    }
}
