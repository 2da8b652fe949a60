/*
 * Fixes the inherited forwarding to ContextType.READING, so each activity and context signal from
 * this tracker is reported as reading.
 */
package app.mode;

import app.studytime.ContextType;
import app.studytime.StudyTimeFacade;

public final class ReadingModeTracker extends ModeTracker {

    public ReadingModeTracker(

            StudyTimeFacade tracker

    ) {
        super(

                tracker,
                ContextType.READING

        );
    }
}
