package app.lesson;

/**
 * Receives the lesson that was selected and its position.
 */
public interface LessonSelectionListener {
    /**
     * lessonId is a boxed Long, so it may be null; position is primitive.
     */
    void onSelectLesson(Long lessonId, int position);
}
