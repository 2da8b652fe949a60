package app.studytime;

/**
 * Abstraction de l’horloge et des jours.
 */
public interface StudyClock {
    /** Temps écoulé (ms) */
    long getElapsedMs();

    /** Temps mur */
    long getWallTimeMs();

    /** Clé du jour local pour l’instant donné. */
    String dayKeyFor(long wallTimeMs);
}
