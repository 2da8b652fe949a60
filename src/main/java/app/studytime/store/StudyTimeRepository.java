/*
 * Reads and writes one StudyTimeSnapshot as the stored study-time state.
 */
package app.studytime.store;

public interface StudyTimeRepository {

    StudyTimeSnapshot load();

    void save(StudyTimeSnapshot snapshot);
}
