/*
 * Builds and maintains an FTS4 full-text index over the vocabulary table, kept in sync by three
 * triggers, and tracks an install-state flag in SharedPreferences. createFts drops and rebuilds
 * the virtual table as an external-content table, trying tokenizers from most to least specific,
 * then adds insert, delete and update triggers. populateIndex refills it from the base table and
 * then runs analyze and optimize; it returns silently if createFts has not made the table.
 * ensureIndex only reconciles the stored flag with the table's presence, or drops everything when
 * told not to install. With romaji search on, the triggers and the bulk fill pass mot_romaji
 * through the same SQL normalizer, so stored and searched text agree.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Statements:
 * - mot_romaji target of normalization (strip _ · ・ ʼ ’ ' — – - spaces, then lower)
 * - Install-state stored in SharedPreferences("vocabulary_module_prefs"):
 *   KEY = "vocabulary_fts_index_installation" → 0 (absent), 1 (present), 2 (to be re-read from the DB)
 */
public abstract class FtsIndexManager {

    private static final String TAG = "FTS";

    // ============================== Index Installation ==============================

    /**
     * Records the FTS state, optionally dropping the index.
     *
     * @param installIfMissing if true → store whether the FTS table is present (1) or not (0) ;
     *                         if false → drop FTS table + triggers and mark state = 0 (absent).
     */
    public static void ensureIndex(Context ctx, SQLiteDatabase db, boolean installIfMissing) {
        // With a null context or database nothing is checked and no state is recorded.
        if (ctx == null || db == null) return;

        // Presence is read once, before anything changes, so both branches below act on the state
        // at entry.
        final boolean tablePresent = SqliteSchemaUtils.tableExists(db, "vocabulary_fts");
        final int stored = getInstallState(ctx);

        // A stored state of 2 is replaced by the actual presence of the table.
        if (stored == 2) setInstallState(ctx, tablePresent ? 1 : 0);

        if (!installIfMissing) {
            // Drop the whole composite index (removes triggers).
            if (!tablePresent) {
                setInstallState(ctx, 0);
                return;
            }
            // started is true only when this call opened the transaction; inside a caller's
            // transaction the drop joins it and commit or rollback is left to the caller.
            boolean started = false;
            try {
                if (!db.inTransaction()) { db.beginTransaction(); started = true; }
                dropFts(db);
                if (started) db.setTransactionSuccessful();
            } finally {
                // Ending without setTransactionSuccessful rolls back, so a failure in dropFts
                // undoes any triggers already dropped in a transaction this call owns.
                if (started && db.inTransaction()) {
                    try { db.endTransaction(); } catch (Exception ignore) {}
                }
            }
            setInstallState(ctx, 0);
            return;
        }

        // Only records presence and never creates the table: an existing table stores 1, a missing
        // one 0. This write also overrides the state-2 replacement above.
        setInstallState(ctx, tablePresent ? 1 : 0);
    }

    // =============================== FTS Lifecycle ==============================

    /**
     * Recreates FTS table + triggers (does NOT feed data).
     * Tokenizers are tried in order until one is accepted.
     */
    public static void createFts(SQLiteDatabase db, boolean romajiSearch) {
        // Dropping first makes IF NOT EXISTS below always create a fresh table with the chosen
        // tokenizer and clears old triggers.
        dropFts(db);

        // The clauses run from most to least specific; null means no tokenize clause at all,
        // leaving SQLite's default tokenizer.
        final String[] tokenizeClauses = new String[] {
            "unicode61 'remove_diacritics=1'",
            "unicode61",
            "simple",
            null
        };

        // last holds the latest rejection and is reset on success, so only a failure of every
        // clause rethrows.
        SQLException last = null;
        for (String tk : tokenizeClauses) {
            try {
                // content= makes an external-content table that indexes the vocabulary rows
                // without holding its own copy of them, so each docid must equal the matching
                // vocabulary rowid, which every insert below keeps.
                String sql =
                    "CREATE VIRTUAL TABLE IF NOT EXISTS " + "vocabulary_fts" + " USING fts4("
                  + "  mot_fr, mot_en, mot_trad, mot_romaji,"
                  + "  content=" + "vocabulary";
                if (tk != null) {
                    sql += ", tokenize=" + tk;
                    Log.i(TAG, "Try FTS create with: tokenize=" + tk);
                } else {
                    Log.i(TAG, "Try FTS create with: <no tokenize>");
                }
                sql += ")";
                db.execSQL(sql);
                last = null;
                Log.i(TAG, "FTS created with tokenize=" + (tk != null ? tk : "<default>"));
                break;
            } catch (SQLException e) {
                last = e;
                Log.w(TAG, "FTS create rejected for clause " + tk + " -> " + e.getMessage());
            }
        }
        // If every tokenizer was rejected, the last error propagates and no triggers are created.
        if (last != null) throw last;

        String newRomaji = "new.mot_romaji";
        if (romajiSearch) {
            newRomaji = normalizeRomajiSql("new.mot_romaji");
        }

        db.execSQL(
            "CREATE TRIGGER IF NOT EXISTS vocabulary_ai AFTER INSERT ON " + "vocabulary" + " BEGIN"
          + "   INSERT INTO " + "vocabulary_fts"
          + "(docid, mot_fr, mot_en, mot_trad, mot_romaji)"
          + "   VALUES (new.rowid, new.mot_fr, new.mot_en, new.mot_trad, " + newRomaji + ");" + "END;"
        );
        // Runs BEFORE the delete so the row is still in vocabulary while FTS4 removes its index
        // entries, which an external-content table reads from there.
        db.execSQL(
            "CREATE TRIGGER IF NOT EXISTS vocabulary_ad BEFORE DELETE ON " + "vocabulary" + " BEGIN"
          + "   DELETE FROM " + "vocabulary_fts" + " WHERE docid = old.rowid;"
          + "END;"
        );
        // Fires only when one of the four indexed columns is updated, and re-indexes that row as a
        // delete followed by an insert under the same docid.
        db.execSQL(
            "CREATE TRIGGER IF NOT EXISTS vocabulary_au BEFORE UPDATE OF mot_fr, mot_en, mot_trad, mot_romaji ON "
                            + "vocabulary" + " BEGIN"
          + "   DELETE FROM " + "vocabulary_fts" + " WHERE docid = old.rowid;"
          + "  INSERT INTO " + "vocabulary_fts"
          + "(docid, mot_fr, mot_en, mot_trad, mot_romaji)"
          + "   VALUES (new.rowid, new.mot_fr, new.mot_en, new.mot_trad, " + newRomaji + ");" + "END;"
        );
    }

    /** Drop FTS table + all triggers for it. */
    public static void dropFts(SQLiteDatabase db) {
        // The triggers belong to vocabulary, not to the FTS table, so dropping the table alone
        // would leave them in place.
        db.execSQL("DROP TRIGGER IF EXISTS vocabulary_ai");
        db.execSQL("DROP TRIGGER IF EXISTS vocabulary_au");
        db.execSQL("DROP TRIGGER IF EXISTS vocabulary_ad");
        db.execSQL("DROP TABLE IF EXISTS " + "vocabulary_fts");
    }

    /** Feed FTS with current rows from the base table (wipe + insert), then analyze and optimize. */
    public static void populateIndex(SQLiteDatabase db, boolean romajiSearch) {
        if (!SqliteSchemaUtils.tableExists(db, "vocabulary_fts")) return;

        // Wiping first lets a rerun refill the index without duplicate docids.
        db.execSQL("DELETE FROM " + "vocabulary_fts");

        // Uses the same normalization as the triggers, so bulk-loaded rows and later
        // trigger-inserted rows store romaji alike.
        String romajiExpr = "mot_romaji";
        if (romajiSearch) {
            romajiExpr = normalizeRomajiSql("mot_romaji");
        }

        String sql =
            "INSERT INTO " + "vocabulary_fts" + " (docid, mot_fr, mot_en, mot_trad, mot_romaji)"
          + "  SELECT rowid, mot_fr, mot_en, mot_trad, " + romajiExpr
          + " FROM " + "vocabulary";

        db.execSQL(sql);
        analyze(db);
        // Optimize runs after the bulk insert, which left the index spread over many segments.
        optimize(db);
    }

    // =============================== Maintenance ===============================

    public static void analyze(SQLiteDatabase db) {
        if (!SqliteSchemaUtils.tableExists(db, "vocabulary_fts")) return;
        db.execSQL("ANALYZE " + "vocabulary_fts");
    }

    public static void optimize(SQLiteDatabase db) {
        if (!SqliteSchemaUtils.tableExists(db, "vocabulary_fts")) return;
        // Inserting the word 'optimize' into the column named after the table is the FTS4 command
        // that merges the index segments into one.
        db.execSQL("INSERT INTO " + "vocabulary_fts" + "(" + "vocabulary_fts" + ") VALUES('optimize')");
    }

    // ============================ State & helpers =============================

    /** Read STATE (0/1/2) from SharedPreferences, not the DB. */
    public static int getInstallState(Context ctx) {
        // A null context or an absent key both read as 0, absent.
        if (ctx == null) return 0;
        final SharedPreferences sp = app.prefs.AppPreferences.getPreferences(ctx, "vocabulary_module_prefs");
        return (sp == null) ? 0 : sp.getInt("vocabulary_fts_index_installation", 0);
    }

    /** Persist STATE (0/1/2) in SharedPreferences, not the DB. */
    public static void setInstallState(Context ctx, int newState) {
        if (ctx == null) return;
        final SharedPreferences sp = app.prefs.AppPreferences.getPreferences(ctx, "vocabulary_module_prefs");
        if (sp == null) return;
        // apply writes asynchronously, so the new state is visible in memory at once but may not
        // be on disk yet.
        sp.edit().putInt("vocabulary_fts_index_installation", newState).apply();
    }

    /** SQL normalizer for romaji (strip separators + lower). */
    public static String normalizeRomajiSql(String expr) {
        // Each REPLACE removes one separator character and LOWER runs last; for example
        // 'Ohayo-Gozaimasu' becomes 'ohayogozaimasu'. The '''' in the SQL is an escaped single
        // quote.
        return "LOWER( "
             + "REPLACE( "
             + " REPLACE( "
             + "  REPLACE( "
             + "   REPLACE( "
             + "    REPLACE( "
             + "     REPLACE( "
             + "      REPLACE( "
             + "       REPLACE( "
             + "        REPLACE( "
             + "         REPLACE( "
             + "          REPLACE( "
             + expr + ", '_',''), '·',''), '・',''), 'ʼ',''), '’',''), '''',''), '—',''), '–',''), '-',''), '　',''), ' ',''"
             + "  ) )";
    }
}
