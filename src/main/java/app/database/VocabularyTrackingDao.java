/*
 * Specializes SrsRepository for the vocabulary_tracking table, keyed by the motId column. It adds
 * thin wrappers around the inherited openDatabase, close and queryByElementId.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

public class VocabularyTrackingDao extends SrsRepository {

    public VocabularyTrackingDao(Context context) {
        super(context);
    }

    @Override
    public String tableName() {
        return "vocabulary_tracking";
    }

    @Override
    public String idColumn() {
        return "motId";
    }

    public void closeDatabase() {
        close();
    }

    @SuppressLint("Recycle")
    public Cursor findByMotId(long id, int mode) {
        return queryByElementId(id, mode);
    }

    public VocabularyTrackingDao open2() {
        // Stores the handle in the inherited database field and returns this for chaining.
        database = openDatabase();
        return this;
    }
}
