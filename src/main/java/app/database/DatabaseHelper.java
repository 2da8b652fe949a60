package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.db.DataImporter;
import app.db.FtsIndexManager;
import app.seed.DialogueSeed;
import app.storage.ExternalStorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ja_data";

    /**
     * Raising this makes SQLiteOpenHelper run its upgrade callback on the next open.
     */
    private static final int DATABASE_VERSION = 91;
    /**
     * Used as a directory name under external storage in importCounters, not as a file suffix.
     */
    public final String TABLE_TEMP_SUFFIX;
    public Context context;
    public SQLiteDatabase database;

    public static DatabaseHelper instance;

    public AtomicInteger openCounter = new AtomicInteger();

    public DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        TABLE_TEMP_SUFFIX = ".temp";

        // Enable write-ahead logging.
        setWriteAheadLoggingEnabled(true);

        this.context = ctx;
    }

    /**
     * Any rows returned are discarded. The cursor is closed so it is not left open.
     */
    public static void executeRawQuery(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) cursor.close();
    }

    /**
     * Uses the application context so the singleton does not hold an Activity alive. All callers
     * share one helper, one handle and one counter.
     */
    public static synchronized DatabaseHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    private static final String ASSET_SITUATIONS = "data/situations/";

    /**
     * A missing or unreadable asset is only logged. Lines already run stay applied, and the loop
     * moves to the next file.
     */
    public final void importSituations(SQLiteDatabase db) {
        String[] files = {
                "db_situations.jpg",
        };

        for (String file : files) {
            BufferedReader bufferedReader = null;
            try {
                String name = file;
                InputStream inputStream = context.getAssets().open(ASSET_SITUATIONS + name);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 2048);

                String mLine;
                // Each line is run as one complete SQL statement, so a statement in the asset must
                // not span lines. An SQL error is not caught here and stops the import, with
                // earlier lines kept unless the caller rolls back.
                while ((mLine = bufferedReader.readLine()) != null) {
                    db.execSQL(mLine);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                        System.gc();
                    } catch (IOException ignored) {
                        // continue
                    }
                }
            }
        }
    }

    private static final String ASSET_COUNTERS = "data/counters/";

    public final void importCounters(SQLiteDatabase db) {

        ExternalStorageManager fm = new ExternalStorageManager(context);
        // Example: an external path of /x gives /x/.temp/db_counters_enriched.jpg. This must be
        // where extractAssetZip writes the script.
        String dbPath = fm.getExternalPath() + "/" + TABLE_TEMP_SUFFIX + "/db_counters_enriched.jpg";
        extractAssetZip(ASSET_COUNTERS + "db_counters_enriched.zip", fm);


        executeSqlScript(db, dbPath);

        // The extracted script is deleted after it has run, so it does not stay in external
        // storage.
        File extractedTempFile = new File(dbPath);
        if (extractedTempFile.exists() && extractedTempFile.isFile()) {
            extractedTempFile.delete();
        }
    }

    private static final String ASSET_CUTUREBOOK = "data/dalrenix/";

    public final void importDalrenix(SQLiteDatabase db) {
        String[] files = {
                "db_dalrenix",
        };

        for (String file : files) {
            BufferedReader bufferedReader = null;
            try {
                String name = file;
                InputStream inputStream = context.getAssets().open(ASSET_CUTUREBOOK + name);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 2048);

                String mLine;
                while ((mLine = bufferedReader.readLine()) != null) {
                    db.execSQL(mLine);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                        System.gc();
                    } catch (IOException ignored) {
                        // continue
                    }
                }
            }
        }
    }

    private static final String ASSET_GRAMMAR = "data/grammar/";

    public final void importGrammar(SQLiteDatabase db) {
        String[] files = {
                "db_grammar.jpg",
        };

        for (String file : files) {
            BufferedReader bufferedReader = null;
            try {
                String name = file;
                InputStream inputStream = context.getAssets().open(ASSET_GRAMMAR + name);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 2048);

                String mLine;
                while ((mLine = bufferedReader.readLine()) != null) {
                    db.execSQL(mLine);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                        System.gc();
                    } catch (IOException ignored) {
                        // continue
                    }
                }
            }
        }
    }

    private static final String ASSET_VERBS = "data/verbs/";

    public final void importVerbs(SQLiteDatabase db) {
        String[] files = {
                "db_verbs_flections.jpg",
        };

        for (String file : files) {
            BufferedReader bufferedReader = null;
            try {
                String name = file;
                InputStream inputStream = context.getAssets().open(ASSET_VERBS + name);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 2048);

                String mLine;
                while ((mLine = bufferedReader.readLine()) != null) {
                    db.execSQL(mLine);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                        System.gc();
                    } catch (IOException ignored) {
                        // continue
                    }
                }
            }
        }
    }

    /**
     * The install state is reset to 0 whether the import succeeds or throws IOException. Any other
     * exception propagates without resetting it.
     */
    public final void runDataImport(SQLiteDatabase db) {
        try {
            DataImporter.importData(db, context, null);
            FtsIndexManager.setInstallState(context, 0);
        } catch (IOException ex) {
            ex.printStackTrace();
            FtsIndexManager.setInstallState(context, 0);
        }
    }

    /**
     * Every successful call raises openCounter by one. The handle is shared, so callers must not
     * close it themselves.
     */
    public synchronized SQLiteDatabase openDatabase() {
        int openCounterValue = openCounter.incrementAndGet();
        try {
            if (database == null || !database.isOpen()) {
                // A count above 1 with no open handle means the handle was closed while other
                // users still counted it.
                if (openCounterValue > 1) {
                    // The counter says the database should already be open.
                    Log.w("DatabaseHelper", "openDatabase() detected inconsistent state openCounter=" + openCounterValue + " databaseState=" + (database == null ? "null" : "closed"));
                }
                // Goes through the shared instance, so getInstance must have run first.
                database = instance.getWritableDatabase();
            }
            if (database == null || !database.isOpen()) {
                throw new IllegalStateException("openDatabase() failed to obtain an open database handle");
            }
            return database;
        } catch (RuntimeException e) {
            // Undoes the increment from a failed open so the count still matches successful
            // openDatabase calls. It is clamped at 0 if it drifts below.
            if (openCounter.decrementAndGet() < 0) {
                openCounter.set(0);
                Log.w("DatabaseHelper", "openDatabase() rollback detected negative openCounter");
            }
            throw e;
        }
    }

    public final boolean migrateKanjiReadings(SQLiteDatabase db) {
        final String KANJI_TABLE = "kanji";
        final String TMP_KANJI_USER_STATE = KANJI_TABLE + "_user_state_before_readings_migration";
        final String COL_ID = "_id";
        final String COL_RIGHT = "right";
        final String COL_WRONG = "wrong";
        final String COL_FAVORITE = "favorite";

        // Only a kanji table still holding on_yomi or kun_yomi is migrated. After one run the
        // rebuilt table lacks both columns, so later calls return false and leave the data
        // untouched.
        boolean hasDeprecatedYomiColumns = hasColumn(db, KANJI_TABLE, "on_yomi") || hasColumn(db, KANJI_TABLE, "kun_yomi");
        if (!hasDeprecatedYomiColumns) {
            return false;
        }
        db.execSQL("DROP TABLE IF EXISTS `" + TMP_KANJI_USER_STATE + "`");
        db.execSQL("CREATE TEMP TABLE `" + TMP_KANJI_USER_STATE + "` (`" + COL_ID + "` INTEGER PRIMARY KEY, `" + COL_RIGHT + "` INTEGER NOT NULL, `" + COL_WRONG + "` INTEGER NOT NULL, `" + COL_FAVORITE + "` INTEGER NOT NULL)");

        // Keeps the right, wrong and favorite counts per _id before the table is dropped. The temp
        // table lives only on this connection.
        db.execSQL("INSERT OR REPLACE INTO `" + TMP_KANJI_USER_STATE + "` (`" + COL_ID + "`, `" + COL_RIGHT + "`, `" + COL_WRONG + "`, `" + COL_FAVORITE + "`) SELECT `" + COL_ID + "`, `" + COL_RIGHT + "`, `" + COL_WRONG + "`, `" + COL_FAVORITE + "` FROM `" + KANJI_TABLE + "`");

        // New table schema creation
        db.execSQL("DROP TABLE IF EXISTS `kanji`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `kanji` (`_id` INTEGER PRIMARY KEY," +
                "`unicode_hex` TEXT NOT NULL," +
                "`kanji` TEXT  NOT NULL COLLATE UNICODE," +
                "`strokes` INTEGER NOT NULL," +
                "`bushu` INTEGER NOT NULL ," +
                "`radical_id` INTEGER NOT NULL ," +
                "`radicals` TEXT NOT NULL ," +
                "`radstropos` TEXT NOT NULL ," +
                "`variant` TEXT NOT NULL COLLATE UNICODE," +
                "`frequency` INTEGER NOT NULL ," +
                "`grade` INTEGER NOT NULL," +
                "`JLPT` INTEGER NOT NULL," +
                "`kanken` INTEGER NOT NULL," +
                "`skip` TEXT NOT NULL," +
                "`jin` INTEGER NOT NULL," +
                "`hyo` INTEGER NOT NULL," +
                "`zhsim` TEXT NOT NULL COLLATE UNICODE," +
                "`zhtrad` TEXT NOT NULL COLLATE UNICODE," +
                "`pinyin` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +
                "`hangul` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +
                "`hangul_roman` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +
                "`vietnamese` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +
                "`translation_fr` TEXT NOT NULL COLLATE UNICODE," +
                "`translation_en` TEXT NOT NULL COLLATE UNICODE," +
                "`translation_trad` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +
                "`tmc` INTEGER NOT NULL," +
                "`right` INTEGER NOT NULL," +
                "`wrong` INTEGER NOT NULL," +
                "`favorite` INTEGER NOT NULL," +
                "`drawing` TEXT NOT NULL," +
                "`H` TEXT NOT NULL," +
                "`N` TEXT NOT NULL," +
                "`V` TEXT NOT NULL," +
                "`E` TEXT NOT NULL," +
                "`K` TEXT NOT NULL," +
                "`L` TEXT NOT NULL," +
                "`O` TEXT NOT NULL," +
                "`DB` TEXT NOT NULL," +
                "`DC` TEXT NOT NULL," +
                "`DF` TEXT NOT NULL," +
                "`DG` TEXT NOT NULL," +
                "`DH` TEXT NOT NULL," +
                "`DJ` TEXT NOT NULL," +
                "`DK` TEXT NOT NULL," +
                "`DM` TEXT NOT NULL," +
                "`DON` TEXT NOT NULL," +
                "`DR` TEXT NOT NULL," +
                "`DS` TEXT NOT NULL," +
                "`DT` TEXT NOT NULL," +
                "`HWA` TEXT NOT NULL," +
                "`HWB` TEXT NOT NULL);" +
                "CREATE INDEX IF NOT EXISTS idx_id ON `kanji` (`_id`);" +
                "CREATE INDEX IF NOT EXISTS idx_unicode_hex ON `kanji` (`unicode_hex`);" +
                "CREATE INDEX IF NOT EXISTS idx_radical_id ON `kanji` (`radical_id`);" +
                "CREATE INDEX IF NOT EXISTS idx_jlpt ON `kanji` (`JLPT`);" +
                "CREATE INDEX IF NOT EXISTS idx_grade ON `kanji` (`grade`);" +
                "CREATE INDEX IF NOT EXISTS idx_kanken ON `kanji` (`kanken`);" +
                "CREATE INDEX IF NOT EXISTS idx_kanji ON `kanji` (`kanji`);"
        );

        // The restore below is an UPDATE, so it only reaches rows that exist once this import has
        // run. An _id missing from the new data loses its saved state.
        importKanji(db);

        // Restore user-specific states from the temporary table
        db.execSQL("UPDATE `" + KANJI_TABLE + "` SET `" +
                COL_RIGHT + "` = (SELECT `" + COL_RIGHT + "` FROM `" + TMP_KANJI_USER_STATE + "` WHERE `" + TMP_KANJI_USER_STATE + "`.`" + COL_ID + "` = `" + KANJI_TABLE + "`.`" + COL_ID + "`), `" +
                COL_WRONG + "` = (SELECT `" + COL_WRONG + "` FROM `" + TMP_KANJI_USER_STATE + "` WHERE `" + TMP_KANJI_USER_STATE + "`.`" + COL_ID + "` = `" + KANJI_TABLE + "`.`" + COL_ID + "`), `" +
                COL_FAVORITE + "` = (SELECT `" + COL_FAVORITE + "` FROM `" + TMP_KANJI_USER_STATE + "` WHERE `" + TMP_KANJI_USER_STATE + "`.`" + COL_ID + "` = `" + KANJI_TABLE + "`.`" + COL_ID + "`) " +
                "WHERE `" + COL_ID + "` IN (SELECT `" + COL_ID + "` FROM `" + TMP_KANJI_USER_STATE + "`)");

        // Dropped again so the next migration starts without leftover saved state.
        db.execSQL("DROP TABLE IF EXISTS `" + TMP_KANJI_USER_STATE + "`");

        return true;
    }

    public final void rebuildDialogues(SQLiteDatabase db) {
        final String TABLE_DIALOGUES = "dialogues";

        // --- 1. Sécurité & Initialisation ---
        boolean alreadyInTransaction = db.inTransaction();
        // Joins a transaction the caller already holds instead of nesting one. In that case this
        // method neither commits nor ends it, so the caller's commit or rollback also covers the
        // drop and reseed below.
        if (!alreadyInTransaction) {
            db.beginTransaction();
        }

        try {
            // --- 2. Sauvegarde des données utilisateur ---
            // On utilise un Map pour stocker les données.
            Map<Long, ContentValues> favoritesCache = new HashMap<>();

            Cursor cursor = null;
            try {
                // On ne sélectionne que ce qui nous intéresse
                String[] columns = {"_id", "favorite", "last_opened", "trophy_level"};
                // The dialogues table must already exist with these four columns. A missing column
                // makes getColumnIndexOrThrow throw before anything is dropped.
                cursor = db.query(TABLE_DIALOGUES, columns, null, null, null, null, null);

                while (cursor != null && cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    int fav = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
                    long lastOpened = cursor.getLong(cursor.getColumnIndexOrThrow("last_opened"));
                    int trophy = cursor.getInt(cursor.getColumnIndexOrThrow("trophy_level"));

                    ContentValues v = new ContentValues(3);
                    v.put("favorite", fav);
                    v.put("last_opened", lastOpened);
                    v.put("trophy_level", trophy);
                    // Progress is keyed by _id, so it only survives if the seed reuses the same
                    // ids for the same dialogues.
                    favoritesCache.put(id, v);
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            // --- 3. Recréation de la table ---
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIALOGUES);

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DIALOGUES + " (_id INTEGER PRIMARY KEY autoincrement," +
                    "titre_en TEXT not null COLLATE UNICODE," +
                    "titre_fr TEXT not null COLLATE UNICODE," +
                    "titre_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +
                    "theme_en TEXT not null COLLATE UNICODE," +
                    "theme_fr TEXT not null COLLATE UNICODE," +
                    "theme_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +
                    "phrases TEXT DEFAULT '' NOT NULL," +
                    "favorite INTEGER DEFAULT 0 NOT NULL," +
                    "last_opened INTEGER DEFAULT 0 NOT NULL," +
                    "trophy_level INTEGER DEFAULT 0 NOT NULL," +
                    "audio_duree INTEGER DEFAULT 0 NOT NULL," +
                    "nbr_mots INTEGER DEFAULT 0 NOT NULL);");

            // --- 4. Injection des dialogues ---
            for (String sql : DialogueSeed.dialogueInserts) {
                db.execSQL(sql);
            }

            // --- 5. Restauration des progrès utilisateur ---
            for (Map.Entry<Long, ContentValues> entry : favoritesCache.entrySet()) {
                String[] selectionArgs = {String.valueOf(entry.getKey())};
                // Updates only ids the seed recreated. Cached ids with no matching row are dropped
                // without error. Seeded rows with no cached entry keep the column defaults of 0.
                db.update(TABLE_DIALOGUES, entry.getValue(), "_id = ?", selectionArgs);
            }

            // --- 6. Validation ---
            if (!alreadyInTransaction) {
                db.setTransactionSuccessful();
            }

        } finally {
            // Ends only a transaction this method opened. If an exception skipped
            // setTransactionSuccessful, ending it rolls back the drop, so the old dialogues and
            // progress stay.
            if (!alreadyInTransaction && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

}
