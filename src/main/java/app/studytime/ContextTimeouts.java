/*
 * Maps each study context to its inactivity timeout in milliseconds. The tracker uses this value
 * both to cap a credited segment and to pause after that long without signals. A null or unknown
 * context falls back to the LESSON value, 55 seconds.
 */
package app.studytime;

/**
 * Timeouts centralisés par contexte.
 */
public abstract class ContextTimeouts {
    public static long timeoutMsFor(ContextType context) {
        if (context == null) {
            return 55000L; // fallback = LESSON
        }

        switch (context) {
            case LESSON:
                return 55000L;
            case QUIZ:
                return 16000L;
            case FLASHCARDS:
                return 23000L;
            case READING:
                return 90000L;
            case DIALOGUE:
                return 40000L;
            case LISTENING:
                return 60000L;
            default:
                return 55000L; // sécurité
        }
    }
}
