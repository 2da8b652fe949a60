/*
 * Implemented by CountersDao, LessonPagesDao and LessonsDao to clear language-specific data.
 */
package app.reset;

public interface Resettable {
	void reset();
}
