package app.studytime;

/**
 * Listener appelé quand un total est enregistré pour un jour donné.
 */
public interface DayTotalListener {
    /**
     * Shared do-nothing listener. The tracker uses it when it is given null.
     */
    DayTotalListener NO_OP = new DayTotalListener() {
        @Override public void onTotalSaved(String day, long deltaMs) { }
    };

    void onTotalSaved(String day, long deltaMs);
}
