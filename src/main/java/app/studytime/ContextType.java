/*
 * The six study contexts a bridge can enter, exit, pause or signal in; the tracker holds at most
 * one as current, and each has its own timeout.
 */
package app.studytime;

public enum ContextType {
    LESSON,
    QUIZ,
    FLASHCARDS,
    DIALOGUE,
    READING,
    LISTENING;

    private ContextType() {
    }

    public static ContextType[] getAll() {
        return new ContextType[] {
                ContextType.LESSON,
                ContextType.QUIZ,
                ContextType.FLASHCARDS,
                ContextType.DIALOGUE,
                ContextType.READING,
                ContextType.LISTENING
        };
    }
}
