/*
 * Points SrsRepository's shared tracking logic at dorbeno_tracking, keyed by phraseId, through the
 * idColumn and tableName overrides. The other methods only pass through to the inherited close,
 * queryByElementId and openDatabase.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Spaced-repetition tracking for phrases, stored in dorbeno_tracking and keyed by phraseId.
 */
public class PhrasesTrackingDb extends SrsRepository {

    public PhrasesTrackingDb(Context ctx) {
        super(ctx);
    }

    @Override
    public String idColumn() {
        return "phraseId";
    }

    @Override
    public String tableName() {
        return "dorbeno_tracking";
    }

    public void closeAdapter() {
        close();
    }

    public Cursor fetchByKeyAndCompetence(long id, int competence) {
        return queryByElementId(id, competence);
    }

    public PhrasesTrackingDb open4() {
        database = openDatabase();
        return this;
    }
}
