/*
 * Builds and maintains the app's single SQLite database: creating the schema, filling it on first
 * install, and migrating content on version upgrades. On creation, createTables defines every
 * table with IF NOT EXISTS, then onCreate2 runs seed statement arrays and asset imports in a fixed
 * order. Some assets are read straight from the APK one statement per line; others are zips that
 * extractAssetZip unpacks under the external path, which an import reads line by line, often as
 * the VALUES of an INSERT OR REPLACE, then deletes. On upgrade, the same table creation runs, the
 * kanji table may be rebuilt, dialogues are reseeded, and vocabulary is reinstalled, with user
 * progress columns carried across by _id. Callers share one handle through openDatabase2 or
 * getDatabase, each matched by one closeDatabase2, with openCounter tracking how many uses are
 * still outstanding.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.content.TempFileCache;
import app.db.DataImporter;
import app.db.FtsIndexManager;
import app.db.PhrasesImporter;
import app.dictionary.VocabWord;
import app.seed.AdjectiveData;
import app.seed.BaseTables;
import app.seed.CounterSeedData;
import app.seed.DialogueSeed;
import app.seed.IndexTables;
import app.seed.KanjiWordTables;
import app.seed.ListSeedData;
import app.seed.NumberData;
import app.seed.ReadingSeedData;
import app.seed.ReadingTables;
import app.seed.TrackingTables;
import app.seed.KanjiListSeed;
import app.seed.VerbSeeds;
import app.storage.ExternalStorageManager;
import app.storage.Unzipper;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class pour la gestion de la base de donnees SQLite
 *
 * Opens the app database and fills tables from zipped assets, which are extracted to a .temp
 * folder on external storage and read one SQL line at a time.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper. A different name makes the helper open a separate
     * database file, where onCreate runs again from an empty schema and no existing user data is
     * carried over.
     */
    private static final String DATABASE_NAME = "ja_data";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value here
     * makes the next getWritableDatabase call run onUpgrade with the stored value as oldVersion.
     * reinstallVocabularyForUpdate branches on that oldVersion at 53 and 54, so those thresholds
     * must keep working when this number grows.
     */
    private static final int DATABASE_VERSION = 91;
    /**
     * Set to ".temp" in the constructor and used by importCounters as the folder part of the
     * extracted file's path. It must match the "/.temp" literal that extractAssetZip and the other
     * import methods build, so changing one means changing all of them.
     */
    public final String TABLE_TEMP_SUFFIX;
    /**
     * Context for assets, ExternalStorageManager, ModuleCatalog and the importer calls;
     * getInstance passes the application context, so the singleton does not keep an activity
     * alive.
     */
    public Context context;
    /**
     * The shared handle that openDatabase2 hands out and closeDatabase2 closes, both under this
     * object's lock; null or closed means the next open fetches a new one from
     * getWritableDatabase.
     */
    public SQLiteDatabase database;

    /**
     * Set once by getInstance. openDatabase2 calls getWritableDatabase on this field rather than
     * on this object, so getInstance must have run before the first open.
     */
    public static DatabaseHelper instance;

    /**
     * Number of openDatabase2 or getDatabase calls not yet given back by closeDatabase2. Example:
     * two opens raise it to 2; the first close brings it to 1 and the handle stays open; the
     * second brings it to 0 and closes the handle.
     */
    public AtomicInteger openCounter = new AtomicInteger();

    /**
     * Only registers the name and version with SQLiteOpenHelper; no file is opened here. Creation
     * or upgrade happens on the first getWritableDatabase call, inside openDatabase2.
     */
    public DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        TABLE_TEMP_SUFFIX = ".temp";

        // Enable write-ahead logging.
        setWriteAheadLoggingEnabled(true);

        // Kept after super so the import methods can reach assets and external storage later, when
        // SQLiteOpenHelper calls onCreate or onUpgrade.
        this.context = ctx;
    }

    public static void executeRawQuery(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
        }
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each build a helper. Once
     * instance is set, later calls return it and ignore the Context they pass.
     */
    public static synchronized DatabaseHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    private static final String ASSET_SITUATIONS = "data/situations/";

    /**
     * Reads the situations asset as text and passes each line to execSQL, so each line must hold
     * one complete SQL statement. An asset that cannot be opened or read is printed and skipped,
     * while an SQL error from execSQL is not caught here and propagates to the caller, aborting
     * onCreate.
     */
    public final void importSituations(SQLiteDatabase db) {
        String[] files = {
                "db_situations.jpg",
        };

        // Each file gets its own reader and its own try, so a missing file stops only that file
        // and the loop moves on to the next entry.
        for (String file : files) {
            BufferedReader bufferedReader = null;
            try {
                String name = file;
                // The asset is read as lines of SQL text whatever its extension, decoded with the
                // platform default charset by InputStreamReader, with a 2048-character buffer.
                InputStream inputStream = context.getAssets().open(ASSET_SITUATIONS + name);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 2048);

                String mLine;
                while ((mLine = bufferedReader.readLine()) != null) {
                    // No transaction is opened here. Called from onCreate2, the statements join
                    // the transaction SQLiteOpenHelper holds for onCreate; a caller outside one
                    // would commit each statement on its own.
                    db.execSQL(mLine);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the BufferedReader also closes the InputStreamReader and the asset
                // stream beneath it; a failure to close is ignored.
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

    /**
     * Extracts the counters zip into the temp folder, runs the extracted file through
     * executeSqlScript, then deletes it. Because it goes through executeSqlScript, this file may
     * hold statements spread over several lines and lines starting with --, unlike the
     * line-per-statement imports. A failed extraction throws IllegalStateException before any SQL
     * runs.
     */
    public final void importCounters(SQLiteDatabase db) {

        ExternalStorageManager fm = new ExternalStorageManager(context);
        // Must name the file the zip contains, inside the folder extractAssetZip writes to:
        // external path, then "/", then TABLE_TEMP_SUFFIX, then the file name.
        String dbPath = fm.getExternalPath() + "/" + TABLE_TEMP_SUFFIX + "/db_counters_enriched.jpg";
        extractAssetZip(ASSET_COUNTERS + "db_counters_enriched.zip", fm);


        // executeSqlScript catches and prints read errors itself, so control reaches the delete
        // below even when the extracted file could not be read.
        executeSqlScript(db, dbPath);

        // The isFile check keeps a folder with the same name from being removed; only a regular
        // extracted file is deleted.
        File extractedTempFile = new File(dbPath);
        if (extractedTempFile.exists() && extractedTempFile.isFile()) {
            extractedTempFile.delete();
        }
    }

    private static final String ASSET_CUTUREBOOK = "data/dalrenix/";

    /**
     * Same line-per-statement asset import as importSituations, reading db_dalrenix from the
     * data/dalrenix folder; this asset name has no extension.
     */
    public final void importCultureBook(SQLiteDatabase db) {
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

    /**
     * Line-per-statement import of the grammar asset. onCreate2 runs it after the dialogue seed
     * statements and before the IndexTables and list seed statements.
     */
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

    /**
     * Line-per-statement import of the verb flections asset; onCreate2 runs it right before the
     * VerbSeeds statements.
     */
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
     * Hands the database to DataImporter.importData with a null third argument, then sets
     * FtsIndexManager's install state to 0 whether the import returned normally or threw
     * IOException. An unchecked exception from the importer skips both calls and propagates to the
     * caller, which in onCreate rolls back the whole install.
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
     * Counts one use and returns the shared writable handle, fetching it from getWritableDatabase
     * only when there is none or it has been closed. The counter goes up before any work, so if
     * fetching throws, the catch takes that count back and rethrows; a caller that gets an
     * exception has no use to give back and must not call closeDatabase2. Example: counter 0 and
     * handle null: the counter becomes 1, the handle is fetched and returned.
     */
    public synchronized SQLiteDatabase openDatabase2() {
        int openCounterValue = openCounter.incrementAndGet();
        try {
            if (database == null || !database.isOpen()) {
                // A count above 1 with no open handle means earlier users still hold a count while
                // the handle was closed some other way; this is only logged, and a fresh handle is
                // fetched for everyone.
                if (openCounterValue > 1) {
                    // The counter says the database should already be open.
                    Log.w("DatabaseHelper", "openDatabase() detected inconsistent state openCounter=" + openCounterValue + " databaseState=" + (database == null ? "null" : "closed"));
                }
                // getWritableDatabase opens the file, which runs onConfigure, and runs onCreate or
                // onUpgrade when the stored version differs from DATABASE_VERSION, so the first
                // open can take as long as the whole install.
                database = instance.getWritableDatabase();
            }
            // Checked again so that a null or closed result turns into an exception that the catch
            // below answers with a counter rollback.
            if (database == null || !database.isOpen()) {
                throw new IllegalStateException("openDatabase() failed to obtain an open database handle");
            }
            return database;
        } catch (RuntimeException e) {
            // The floor at zero keeps a rollback that follows extra closes from leaving the
            // counter negative, which would make the next open start from a wrong count.
            if (openCounter.decrementAndGet() < 0) {
                openCounter.set(0);
                Log.w("DatabaseHelper", "openDatabase() rollback detected negative openCounter");
            }
            throw e;
        }
    }

    /**
     * Returns the shared handle, counted like openDatabase2: each call is one use that
     * closeDatabase2 gives back.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return openDatabase2();
    }

    /**
     * Tables added since oldVersion are created, the kanji table is migrated to the readings
     * tables, and the dialogues and vocabulary are reinstalled with the user's progress kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // createTables only uses IF NOT EXISTS, so here it adds tables and indexes that are
        // missing and leaves existing tables, their rows and their columns as they are.
        createTables(db);
        // migrateKanjiReadings returns true only when it rebuilt the kanji table; the readings,
        // examples, segments and kanji_words imports then run, in the same order onCreate2 uses.
        // On a database already migrated, all four are skipped.
        if (migrateKanjiReadings(db)) {
            importKanjiReadings(db);
            importKanjiReadingExamples(db);
            importKanjiReadingExampleSegments(db);
            importKanjiWords(db);
        }
        // Runs on every upgrade whatever oldVersion is, so the dialogue content always comes from
        // the current DialogueSeed after an update.
        rebuildDialogues(db);
        // oldVersion is passed on because it decides how the words to reactivate are found.
        reinstallVocabularyForUpdate(db, oldVersion);
    }

    /**
     * Full paths from the assets root, unlike the folder prefixes above that each import joins
     * with a file name; importAfterCounters reads them in array order.
     */
    private static final String[] ASSET_MODULE_TABLES = {
            "data/kana/db_kana.jpg",
            "data/particles/db_particles.jpg",
            "data/kanji/db_radicals_listes.jpg",
            "data/learning_tips/db_learning_tips.jpg",
    };

    /**
     * Fills the module tables that no other step fills (kana, particles, radicals lists, learning tips),
     * one SQL statement per line of each asset. A missing asset is only logged.
     */
    public final void importAfterCounters(SQLiteDatabase db) {
        // Each path opens its own stream inside its own try. A read error skips the rest of that
        // file only, and the lines already executed before the error stay in the database.
        for (String file : ASSET_MODULE_TABLES) {
            BufferedReader bufferedReader = null;
            try {
                InputStream inputStream = context.getAssets().open(file);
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
     * phrases_words links phrases to words, so the phrases are installed first.
     */
    public final void importBeforePhraseWords(SQLiteDatabase db) {
        try {
            // The null third argument is passed through unchanged. An IOException from the
            // installer is printed and onCreate2 continues to loadPhrasesWords without those
            // phrases.
            PhrasesImporter.install(db, context, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the kanji table when it still has on_yomi or kun_yomi and reports whether it did.
     * right, wrong and favorite are copied per _id into a temp table, kanji is dropped and
     * recreated with the current layout, importKanji refills it, the three values are written back
     * by _id and the temp table is dropped. With neither column present it returns false and
     * changes nothing, so repeated upgrades leave user counts alone.
     */
    public final boolean migrateKanjiReadings(SQLiteDatabase db) {
        final String KANJI_TABLE = "kanji";
        final String TMP_KANJI_USER_STATE = KANJI_TABLE + "_user_state_before_readings_migration";
        final String COL_ID = "_id";
        final String COL_RIGHT = "right";
        final String COL_WRONG = "wrong";
        final String COL_FAVORITE = "favorite";

        // Either column is enough to trigger the rebuild, so a table that lost only one of them is
        // still migrated.
        boolean hasDeprecatedYomiColumns = hasColumn(db, KANJI_TABLE, "on_yomi") || hasColumn(db, KANJI_TABLE, "kun_yomi");
        if (!hasDeprecatedYomiColumns) {
            return false;
        }
        // Dropped first so a copy left from an earlier run on the same connection does not make
        // the CREATE below fail.
        db.execSQL("DROP TABLE IF EXISTS `" + TMP_KANJI_USER_STATE + "`");
        // TEMP keeps the copy out of the database file and it lives only for this connection. Its
        // three value columns are NOT NULL, so a kanji row holding NULL in right, wrong or
        // favorite makes the copy statement below fail and aborts the upgrade.
        db.execSQL("CREATE TEMP TABLE `" + TMP_KANJI_USER_STATE + "` (`" + COL_ID + "` INTEGER PRIMARY KEY, `" + COL_RIGHT + "` INTEGER NOT NULL, `" + COL_WRONG + "` INTEGER NOT NULL, `" + COL_FAVORITE + "` INTEGER NOT NULL)");

        // INSERT OR REPLACE on the _id primary key keeps exactly one saved row per kanji.
        db.execSQL("INSERT OR REPLACE INTO `" + TMP_KANJI_USER_STATE + "` (`" + COL_ID + "`, `" + COL_RIGHT + "`, `" + COL_WRONG + "`, `" + COL_FAVORITE + "`) SELECT `" + COL_ID + "`, `" + COL_RIGHT + "`, `" + COL_WRONG + "`, `" + COL_FAVORITE + "` FROM `" + KANJI_TABLE + "`");

        // New table schema creation
        db.execSQL("DROP TABLE IF EXISTS `kanji`");
        // Must stay identical to the kanji definition in createTables: new installs get that one
        // and migrated installs get this one, and importKanji inserts the same column list into
        // both.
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
                "`HWB` TEXT NOT NULL);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `kanji` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_unicode_hex ON `kanji` (`unicode_hex`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_radical_id ON `kanji` (`radical_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_jlpt ON `kanji` (`JLPT`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_grade ON `kanji` (`grade`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanken ON `kanji` (`kanken`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji ON `kanji` (`kanji`);");

        // Refills the new table from the zipped asset; a failed extraction throws here, so the
        // restore never runs and onUpgrade's transaction rolls back the drop. After it, the UPDATE
        // writes right, wrong and favorite back only for _id values in the temp copy, so kanji
        // that are new in the asset keep the values the asset gave them. Example: a kanji with _id
        // 5 and right 3 before the migration has right 3 again afterward.
        importKanji(db);

        // Restore user-specific states from the temporary table
        db.execSQL("UPDATE `" + KANJI_TABLE + "` SET `" +
                COL_RIGHT + "` = (SELECT `" + COL_RIGHT + "` FROM `" + TMP_KANJI_USER_STATE + "` WHERE `" + TMP_KANJI_USER_STATE + "`.`" + COL_ID + "` = `" + KANJI_TABLE + "`.`" + COL_ID + "`), `" +
                COL_WRONG + "` = (SELECT `" + COL_WRONG + "` FROM `" + TMP_KANJI_USER_STATE + "` WHERE `" + TMP_KANJI_USER_STATE + "`.`" + COL_ID + "` = `" + KANJI_TABLE + "`.`" + COL_ID + "`), `" +
                COL_FAVORITE + "` = (SELECT `" + COL_FAVORITE + "` FROM `" + TMP_KANJI_USER_STATE + "` WHERE `" + TMP_KANJI_USER_STATE + "`.`" + COL_ID + "` = `" + KANJI_TABLE + "`.`" + COL_ID + "`) " +
                "WHERE `" + COL_ID + "` IN (SELECT `" + COL_ID + "` FROM `" + TMP_KANJI_USER_STATE + "`)");

        db.execSQL("DROP TABLE IF EXISTS `" + TMP_KANJI_USER_STATE + "`");

        // true tells onUpgrade to load the readings tables and kanji_words for the rebuilt table.
        return true;
    }

    /**
     * Replaces the dialogues table with the DialogueSeed rows while keeping each dialogue's
     * favorite, last_opened and trophy_level by _id. The save, drop, create, inserts and restore
     * run in one transaction, so a failure part way leaves the old table and values in place. A
     * dialogue whose _id is no longer inserted by the seed loses its saved values, because its
     * update matches no row.
     */
    public final void rebuildDialogues(SQLiteDatabase db) {
        final String TABLE_DIALOGUES = "dialogues";

        // --- 1. Sécurité & Initialisation ---
        boolean alreadyInTransaction = db.inTransaction();
        // Inside onUpgrade a transaction is already open, so this method joins it and neither
        // commits nor ends a transaction it did not begin.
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
                // The query runs before the drop, so the saved values come from the old rows. A
                // table lacking one of these four columns makes the query throw and aborts the
                // rebuild before anything is dropped.
                cursor = db.query(TABLE_DIALOGUES, columns, null, null, null, null, null);

                while (cursor != null && cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    int fav = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
                    long lastOpened = cursor.getLong(cursor.getColumnIndexOrThrow("last_opened"));
                    int trophy = cursor.getInt(cursor.getColumnIndexOrThrow("trophy_level"));

                    // The _id goes into the map key, not into these values, so the update later
                    // never rewrites _id. _id is the primary key, so each dialogue fills one
                    // entry.
                    ContentValues v = new ContentValues(3);
                    v.put("favorite", fav);
                    v.put("last_opened", lastOpened);
                    v.put("trophy_level", trophy);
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
                // The restore below matches on _id, so it relies on the seed giving each dialogue
                // the same _id it had before the rebuild.
                db.execSQL(sql);
            }

            // --- 5. Restauration des progrès utilisateur ---
            for (Map.Entry<Long, ContentValues> entry : favoritesCache.entrySet()) {
                String[] selectionArgs = {String.valueOf(entry.getKey())};
                // One update per saved dialogue, with the id as a bound argument and the saved
                // values passed as ContentValues rather than built into SQL text.
                db.update(TABLE_DIALOGUES, entry.getValue(), "_id = ?", selectionArgs);
            }

            // --- 6. Validation ---
            if (!alreadyInTransaction) {
                // Marked successful only when this method began the transaction; when it joined
                // the caller's, the caller decides whether to commit.
                db.setTransactionSuccessful();
            }

        } finally {
            // An exception thrown above arrives here without setTransactionSuccessful, so
            // endTransaction rolls back the drop and the inserts together. The inTransaction check
            // keeps endTransaction from being called when no transaction is left to end.
            if (!alreadyInTransaction && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }


    /**
     * Extracts the kanji_words file into the temp folder, clears the table and inserts each line
     * as the VALUES of an INSERT OR REPLACE with five columns, then deletes the file. If the file
     * cannot be opened, FileReader throws before the delete, the exception is printed, and the old
     * rows stay. Called from onCreate2 or onUpgrade, the clear and the inserts commit or roll back
     * together with the rest of the install.
     */
    public final void importKanjiWords(SQLiteDatabase db) {
        app.storage.ExternalStorageManager mStorage = new app.storage.ExternalStorageManager(context);
        String filePath = mStorage.getExternalPath() + "/.temp/db_kanji_words.jpg";
        extractAssetZip("data/kanji/db_kanji_words.zip", mStorage);
        java.io.BufferedReader streamReader = null;
        java.io.Reader inputStreamReader = null;
        // The table is cleared only once the extracted file has been opened
        try {
            inputStreamReader = new java.io.FileReader(filePath);
            streamReader = new java.io.BufferedReader(inputStreamReader, 2048);
            db.delete("kanji_words", null, null);
            String sSQL = null;
            while ((sSQL = streamReader.readLine()) != null) {
                // Each line must hold exactly five values in parentheses, in the order _id,
                // kanji_id, vocabulary_id, rank_for_kanji, score_category; for example a line (10,
                // 5, 200, 1, 0) inserts one row with _id 10.
                db.execSQL("INSERT OR REPLACE INTO `kanji_words` (`_id`, `kanji_id`, `vocabulary_id`, `rank_for_kanji`, `score_category`) VALUES " + sSQL);
            }
        } catch (java.io.IOException e1) {
            e1.printStackTrace();
        } finally {
            // Both readers are closed one after the other; the BufferedReader wraps the
            // FileReader, and closing a reader that is already closed has no further effect.
            if (inputStreamReader != null) try {
                inputStreamReader.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (streamReader != null)
                try {
                streamReader.close();
                System.gc();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        // Deleted whether or not the import succeeded; the next extraction writes the file again
        // from the zip.
        java.io.File f = new java.io.File(filePath);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    /**
     * Extracts the lesson pages file and runs each line as a complete SQL statement, then deletes
     * the file. Nothing is cleared first, so the statements in the file decide what happens to
     * rows already in lessons_pages.
     */
    public final void importLessonPages(SQLiteDatabase db) {
        app.storage.ExternalStorageManager mStorage = new app.storage.ExternalStorageManager(context);
        String filePath = mStorage.getExternalPath() + "/.temp/db_lessons_pages.jpg";
        extractAssetZip("data/lessons/db_lessons_pages.zip", mStorage);
        java.io.BufferedReader streamReader = null;
        java.io.Reader inputStreamReader = null;
        try {
            inputStreamReader = new java.io.FileReader(filePath);
            streamReader = new java.io.BufferedReader(inputStreamReader, 2048);
            String sSQL = null;
            while ((sSQL = streamReader.readLine()) != null) {
                db.execSQL("" + sSQL);
            }
        } catch (java.io.IOException e1) {
            e1.printStackTrace();
        } finally {
            if (inputStreamReader != null) try {
                inputStreamReader.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (streamReader != null)
                try {
                streamReader.close();
                System.gc();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        java.io.File f = new java.io.File(filePath);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    /**
     * Same extract, run and delete steps as importLessonPages, for the lesson quiz file; onCreate2
     * runs it right after the pages.
     */
    public final void importLessonQuiz(SQLiteDatabase db) {
        app.storage.ExternalStorageManager mStorage = new app.storage.ExternalStorageManager(context);
        String filePath = mStorage.getExternalPath() + "/.temp/db_lessons_quiz.jpg";
        extractAssetZip("data/lessons/db_lessons_quiz.zip", mStorage);
        java.io.BufferedReader streamReader = null;
        java.io.Reader inputStreamReader = null;
        try {
            inputStreamReader = new java.io.FileReader(filePath);
            streamReader = new java.io.BufferedReader(inputStreamReader, 2048);
            String sSQL = null;
            while ((sSQL = streamReader.readLine()) != null) {
                db.execSQL("" + sSQL);
            }
        } catch (java.io.IOException e1) {
            e1.printStackTrace();
        } finally {
            if (inputStreamReader != null) try {
                inputStreamReader.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (streamReader != null)
                try {
                streamReader.close();
                System.gc();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        java.io.File f = new java.io.File(filePath);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Optimisations d'écriture Massive
        executeRawQuery(db, "PRAGMA synchronous=NORMAL");
        executeRawQuery(db, "PRAGMA journal_mode=WAL");
    }

    /**
     * SQLiteOpenHelper calls this inside one transaction when the file has no version yet. Any
     * exception, including the IllegalStateException from a failed zip extraction, rolls back the
     * whole install and leaves the version unset, so the next open starts again from an empty
     * database. The finally logs the elapsed time on both paths.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        android.util.Log.d("DatabaseHelper", "Début de la création initiale. Surcharge des PRAGMA pour la vitesse.");
        long startAll = System.nanoTime();
        try {
            createTables(db);
            onCreate2(db);
        } finally {
            // The nanoTime difference divided by 1e9 gives seconds; for example 42,500,000,000 ns
            // is logged as 42.5s.
            android.util.Log.d("DatabaseHelper", "Fin onCreate installaton de la DB. Temps total : " + (System.nanoTime() - startAll) / 1_000_000_000.0 + "s");
        }
    }


    /**
     * Defines every base table with CREATE TABLE IF NOT EXISTS, so it runs on each install and
     * each upgrade: tables that exist keep their rows and columns, and only missing ones are
     * added. A column added to a statement here therefore reaches new installs only; an existing
     * table needs its own change, as migrateKanjiReadings and rebuildDialogues make for kanji and
     * dialogues.
     */
    public void createTables(SQLiteDatabase database)
    {
        // login, ville and pays have no default and must be given on insert; classement, the
        // points columns and session_end default to 0.
        database.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY autoincrement, "
                +"login TEXT NOT NULL,ville TEXT NOT NULL, pays TEXT NOT NULL, classement INTEGER DEFAULT 0, "
                +"points INTEGER DEFAULT 0, pts_lecture INTEGER DEFAULT 0, "
                +"pts_ecriture INTEGER DEFAULT 0, pts_expr_orale INTEGER DEFAULT 0, "
                +"pts_expr_ecrite INTEGER DEFAULT 0, pts_compr_orale INTEGER DEFAULT 0, "
                +"pts_compr_ecrite INTEGER DEFAULT 0, pts_culture INTEGER DEFAULT 0, "
                +"pts_contribution INTEGER DEFAULT 0, "
                +"date_inscription DATETIME, "
                +"session_end INTEGER DEFAULT 0"
                +");");

        // Every column except _id is TEXT NOT NULL, counts included, so values are stored and
        // compared as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS statistiques (_id INTEGER PRIMARY KEY autoincrement, "
                +"login TEXT NOT NULL,classement TEXT NOT NULL, niveau_ceinture TEXT NOT NULL, "
                +"points TEXT NOT NULL, hiragana_appris TEXT NOT NULL, katakana_appris TEXT NOT NULL, "
                +"kanji_apprus TEXT NOT NULL, mots_appris TEXT NOT NULL, derniere_miseajour TEXT NOT NULL"
                +");");

        // elementId defaults to 0 when omitted; categorie, note and synchro must be given.
        database.execSQL("CREATE TABLE IF NOT EXISTS user_personal_notes (_id INTEGER PRIMARY KEY autoincrement, "
                +"categorie TEXT NOT NULL,elementId INTEGER DEFAULT 0, note TEXT NOT NULL,synchro INTEGER not null);");

        // All four columns are required, and derniere_update is stored as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS sync_version (_id INTEGER PRIMARY KEY autoincrement,"
                +"username TEXT not null,"
                +"categorie TEXT not null,"
                +"version INTEGER not null,"
                +"derniere_update TEXT not null);");

        // module_id defaults to 0; the locale, date and version columns are TEXT NOT NULL and must
        // be supplied on each insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS language_packs_installation (_id INTEGER PRIMARY KEY autoincrement, "
                +"module_id INTEGER DEFAULT 0,"
                +"locale TEXT NOT NULL, "
                +"latest_file_date TEXT NOT NULL, "
                +"latest_file_app_version TEXT NOT NULL, "
                +"latest_installation_date TEXT NOT NULL, "
                +"latest_update_check TEXT NOT NULL"
                +");");

        //==============================================================================================================================================
        // LESSONS
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_new (_id INTEGER PRIMARY KEY autoincrement,"
                +"titre_fr TEXT not null COLLATE UNICODE,"
                +"titre_en TEXT not null COLLATE UNICODE,"
                +"titre_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"introduction_fr TEXT not null COLLATE UNICODE,"
                +"introduction_en TEXT not null COLLATE UNICODE,"
                +"introduction_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"detail_fr TEXT not null COLLATE UNICODE,"
                +"detail_en TEXT not null COLLATE UNICODE,"
                +"detail_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"keywords_fr TEXT not null COLLATE NOCASE,"
                +"keywords_en TEXT not null COLLATE NOCASE,"
                +"keywords_trad TEXT DEFAULT '' not null COLLATE NOCASE,"
                +"grade INTEGER not null,"
                +"synthese INTEGER not null,"
                +"ordre INTEGER not null,"
                +"premium INTEGER not null"
                +");");

        // Filled by importLessonPages; leconId, langue and numero carry no index or foreign key in
        // this definition.
        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_pages (_id INTEGER PRIMARY KEY autoincrement,"
                +"leconId INTEGER not null,"
                +"langue TEXT not null,"
                +"titre TEXT not null COLLATE UNICODE,"
                +"texte TEXT not null COLLATE UNICODE,"
                +"numero INTEGER not null"
                +");");

        // The *_trad columns default to an empty value, so inserts that list only the other
        // columns still satisfy their NOT NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_exercices (_id INTEGER PRIMARY KEY autoincrement,"
                +"leconId INTEGER not null,"
                +"langue TEXT not null,"
                +"enonce TEXT not null,"
                +"correction TEXT not null,"
                +"enonce_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"correction_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"etat INTEGER not null"
                +");");

        // Each of the six choices has fr, en and trad text; reponse is a plain integer with no
        // range check in the schema.
        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_quiz_questions (_id INTEGER PRIMARY KEY autoincrement, "
                +"leconId INTEGER not null,"
                +"num_quest INTEGER not null,"
                +"question_fr TEXT not null,"
                +"question_en TEXT not null,"
                +"question_trad TEXT DEFAULT '' not null,"
                +"choix_1_fr TEXT not null,"
                +"choix_1_en TEXT not null,"
                +"choix_1_trad TEXT DEFAULT '' not null,"
                +"choix_2_fr TEXT not null,"
                +"choix_2_en TEXT not null,"
                +"choix_2_trad TEXT DEFAULT '' not null,"
                +"choix_3_fr TEXT not null,"
                +"choix_3_en TEXT not null,"
                +"choix_3_trad TEXT DEFAULT '' not null,"
                +"choix_4_fr TEXT not null,"
                +"choix_4_en TEXT not null,"
                +"choix_4_trad TEXT DEFAULT '' not null,"
                +"choix_5_fr TEXT not null,"
                +"choix_5_en TEXT not null,"
                +"choix_5_trad TEXT DEFAULT '' not null,"
                +"choix_6_fr TEXT not null,"
                +"choix_6_en TEXT not null,"
                +"choix_6_trad TEXT DEFAULT '' not null,"
                +"reponse INTEGER not null"
                +");");

        // DATETIME gives date_insertion NUMERIC affinity in SQLite, so a text date that does not
        // look like a number is stored as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_quiz_reponses (_id INTEGER PRIMARY KEY autoincrement, "
                +"leconId INTEGER not null,"
                +"passage INTEGER not null,"
                +"reponses TEXT not null,"
                +"points INTEGER not null,"
                +"points_max INTEGER not null,"
                +"date_insertion DATETIME not null"
                +");");

        // leconId is UNIQUE, so there is at most one pending result per lesson: a second plain
        // INSERT for the same lesson fails, while INSERT OR REPLACE swaps the old row for the new
        // one.
        database.execSQL("CREATE TABLE IF NOT EXISTS lessons_quiz_pending_results (_id INTEGER PRIMARY KEY autoincrement, "
                +"leconId INTEGER not null UNIQUE,"
                +"reponses TEXT not null,"
                +"points INTEGER not null,"
                +"points_max INTEGER not null,"
                +"date_insertion DATETIME not null,"
                +"hash TEXT"
                +");");

        //==============================================================================================================================================
        // SITUATIONS
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS situations (_id INTEGER PRIMARY KEY autoincrement,"
                +"intitule_fr TEXT not null,"
                +"intitule_en TEXT not null,"
                +"intitule_trad TEXT DEFAULT '' NOT NULL, "
                +"script_facile TEXT not null,"
                +"script_moyen TEXT not null,"
                +"script_difficile TEXT not null,"
                +"voc_page_facile_fr TEXT not null,"
                +"voc_page_moyen_fr TEXT not null,"
                +"voc_page_difficile_fr TEXT not null,"
                +"voc_page_facile_en TEXT not null,"
                +"voc_page_moyen_en TEXT not null,"
                +"voc_page_difficile_en TEXT not null,"
                +"voc_page_facile_trad TEXT DEFAULT '' NOT NULL, "
                +"voc_page_moyen_trad TEXT DEFAULT '' NOT NULL, "
                +"voc_page_difficile_trad TEXT DEFAULT '' NOT NULL, "
                +"premium INTEGER not null,"
                +"favorite INTEGER not null"
                +");");

        // Every column is required; niveau is stored as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS situations_quiz_questions (_id INTEGER PRIMARY KEY autoincrement,"
                +"situationId INTEGER not null,"
                +"reponse_juste INTEGER not null,"
                +"niveau TEXT not null"
                +");");

        // All columns are required, including date_insert, which has NUMERIC affinity through its
        // DATETIME type.
        database.execSQL("CREATE TABLE IF NOT EXISTS situations_quiz_reponses (_id INTEGER PRIMARY KEY autoincrement,"
                +"situationId INTEGER not null,"
                +"niveau TEXT not null,"
                +"nbr_quest INTEGER not null,"
                +"nbr_rep_justes INTEGER not null,"
                +"points INTEGER not null,"
                +"max_points INTEGER not null,"
                +"date_insert DATETIME not null"
                +");");

        //==============================================================================================================================================
        // CULTURE BOOK
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS dalrenix (_id INTEGER PRIMARY KEY autoincrement, "
                +"titre_fr TEXT NOT NULL,"
                +"titre_en TEXT NOT NULL, "
                +"titre_trad TEXT DEFAULT '' NOT NULL, "
                +"texte_situation_fr TEXT NOT NULL, "
                +"texte_situation_en TEXT NOT NULL, "
                +"texte_situation_trad TEXT DEFAULT '' NOT NULL, "
                +"titre_explication_fr TEXT NOT NULL, "
                +"titre_explication_en TEXT NOT NULL, "
                +"titre_explication_trad TEXT DEFAULT '' NOT NULL, "
                +"texte_explication_fr TEXT NOT NULL, "
                +"texte_explication_en TEXT NOT NULL, "
                +"texte_explication_trad TEXT DEFAULT '' NOT NULL, "
                +"keywords_fr TEXT DEFAULT '' NOT NULL, "
                +"keywords_en TEXT DEFAULT '' NOT NULL, "
                +"keywords_trad TEXT DEFAULT '' NOT NULL, "
                +"ordre INTEGER NOT NULL, "
                +"free INTEGER NOT NULL"
                +");");


        // personnage_id and audio are declared "TEXT INTEGER"; SQLite gives any declared type
        // containing INT integer affinity, so both columns hold integers and default to 0.
        database.execSQL("CREATE TABLE IF NOT EXISTS phrases (_id INTEGER PRIMARY KEY autoincrement,"
                +"kanji_analyse TEXT not null,"
                +"romaji TEXT DEFAULT '' not null,"
                +"alt_level TEXT not null,"
                +"meaning_en TEXT not null COLLATE UNICODE,"
                +"meaning_fr TEXT not null COLLATE UNICODE,"
                +"meaning_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"comment_en TEXT not null COLLATE UNICODE,"
                +"comment_fr TEXT not null COLLATE UNICODE,"
                +"comment_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"format TEXT not null,"
                +"personnage_id TEXT INTEGER DEFAULT 0,"
                +"personnage_nom_en TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"personnage_nom_fr TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"personnage_nom_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"ref_gram TEXT not null,"
                +"ref_voc TEXT not null,"
                +"theme_en TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"theme_fr TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"theme_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"audio TEXT INTEGER DEFAULT 0,"
                +"source TEXT not null"

                +");");

        database.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `phrases` (`_id`);");

        // The phrases of the user's personal list (PhraseDao.setFavorite).
        database.execSQL("CREATE TABLE IF NOT EXISTS phrases_favorites (phrase_id INTEGER PRIMARY KEY);");

        // pid and wid are plain integers with no foreign key; their indexes are created at the end
        // of onCreate2, after loadPhrasesWords has filled the table.
        database.execSQL("CREATE TABLE IF NOT EXISTS phrases_words (_id INTEGER PRIMARY KEY autoincrement,"
                +"pid INTEGER not null,"
                +"wid INTEGER not null,"
                +"p INTEGER not null"
                +");");

        // Reference layout for the other *_listes tables defined below: the nom_* columns use
        // UNICODE collation, nom_trad defaults to an empty value, and every other column must be
        // given on insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS dorbeno_listes (_id INTEGER PRIMARY KEY autoincrement,"
                +"cloud_id TEXT not null,"
                +"nom_en TEXT not null COLLATE UNICODE,"
                +"nom_fr TEXT not null COLLATE UNICODE,"
                +"nom_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                +"categorie INTEGER not null,"
                +"groupe TEXT not null,"
                +"elements TEXT not null,"
                +"nbr_elements INTEGER not null,"
                +"visible INTEGER not null,"
                +"synchro INTEGER not null,"
                +"ordre INTEGER not null,"
                +"etat INTEGER not null"
                +");");

        // Reference layout for the *_tracking tables defined below: next_due_ts and
        // interval_static are the only columns allowed to be NULL, and etat defaults to 1.
        // onCreate2 later indexes next_due_ts on this table and on each of those copies.
        database.execSQL("CREATE TABLE IF NOT EXISTS dorbeno_tracking (_id INTEGER PRIMARY KEY autoincrement,"
                +"phraseId INTEGER not null,"
                +"competence INTEGER not null,"
                +"repetitions INTEGER not null,"
                +"facteur_facilite INTEGER not null,"
                +"qualite_reponse INTEGER not null,"
                +"total_justes INTEGER not null,"
                +"total_faux INTEGER not null,"
                +"pourcentage_justes INTEGER not null,"
                +"intervalle INTEGER not null,"
                +"next_due_ts INTEGER,"
                +"interval_static INTEGER,"
                +"derniere_repetition DATETIME not null,"
                +"derniere_update_intervalle DATETIME not null,"
                +"synchro INTEGER not null,"
                +"etat INTEGER not null DEFAULT 1"
                +");");

        // Reference layout for the *_results tables defined below: hash is the only column without
        // NOT NULL, and date_insert takes NUMERIC affinity from its DATETIME type.
        database.execSQL("CREATE TABLE IF NOT EXISTS dorbeno_results (_id INTEGER PRIMARY KEY autoincrement,"
                +"right INTEGER not null,"
                +"wrong INTEGER not null,"
                +"total INTEGER not null,"
                +"source INTEGER not null,"
                +"destination INTEGER not null,"
                +"answering_mode INTEGER not null,"
                +"difficulty INTEGER not null,"
                +"questions_answers TEXT not null,"
                +"date_insert DATETIME not null,"
                +"hash TEXT"
                + ");");

        // mot_trad uses NOCASE, which folds only ASCII case, while the other mot_* columns use
        // UNICODE. reinstallVocabularyForUpdate reads and sets m_vc = 1 on this table.
        database.execSQL("CREATE TABLE IF NOT EXISTS vocabulary (_id INTEGER PRIMARY KEY autoincrement,"
                + "mot_kanji TEXT not null COLLATE UNICODE,"
                + "mot_romaji TEXT not null COLLATE UNICODE,"
                + "mot_kana TEXT not null COLLATE UNICODE,"
                + "mot_fr TEXT not null COLLATE UNICODE,"
                + "mot_en TEXT not null COLLATE UNICODE,"
                + "mot_trad TEXT DEFAULT '' not null COLLATE NOCASE,"
                + "nature TEXT not null,"
                + "info TEXT not null,"
                + "commentaire_en TEXT not null,"
                + "commentaire_fr TEXT not null,"
                + "commentaire_trad TEXT DEFAULT '' not null,"
                + "jlpt INTEGER not null,"
                + "niv INTEGER not null,"
                + "kjtl TEXT not null,"
                + "m_vb INTEGER not null,"
                + "m_a INTEGER not null,"
                + "m_vc INTEGER not null,"
                + "im INTEGER not null"
                + ");");


        // Same layout and rules as dorbeno_listes, including the UNICODE collation on the nom_*
        // columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS vocabulary_listes (_id INTEGER PRIMARY KEY autoincrement,"
                + "cloud_id TEXT not null,"
                + "nom_en TEXT not null COLLATE UNICODE,"
                + "nom_fr TEXT not null COLLATE UNICODE,"
                + "nom_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "categorie INTEGER not null,"
                + "groupe TEXT not null,"
                + "elements TEXT not null,"
                + "nbr_elements INTEGER not null,"
                + "visible INTEGER not null,"
                + "synchro INTEGER not null,"
                + "ordre INTEGER not null,"
                + "etat INTEGER not null"
                + ");");

        // Same layout as dorbeno_tracking, with motId as the element id. The NULL, default and
        // affinity rules given there hold here too.
        database.execSQL("CREATE TABLE IF NOT EXISTS vocabulary_tracking (_id INTEGER PRIMARY KEY autoincrement,"
                + "motId INTEGER not null,"
                + "competence INTEGER not null,"
                + "repetitions INTEGER not null,"
                + "facteur_facilite INTEGER not null,"
                + "qualite_reponse INTEGER not null,"
                + "total_justes INTEGER not null,"
                + "total_faux INTEGER not null,"
                + "pourcentage_justes INTEGER not null,"
                + "intervalle INTEGER not null,"
                + "next_due_ts INTEGER,"
                + "interval_static INTEGER,"
                + "derniere_repetition DATETIME not null,"
                + "derniere_update_intervalle DATETIME not null,"
                + "synchro INTEGER not null,"
                + "etat INTEGER not null DEFAULT 1"
                + ");");

        // Same columns and rules as dorbeno_results: hash is the only nullable column.
        database.execSQL("CREATE TABLE IF NOT EXISTS vocabulary_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "total INTEGER not null,"
                + "source INTEGER not null,"
                + "destination INTEGER not null,"
                + "answering_mode INTEGER not null,"
                + "difficulty INTEGER not null,"
                + "questions_answers TEXT not null,"
                + "date_insert DATETIME not null,"
                + "hash TEXT"
                + ");");

        // "right" is double-quoted here, as in numbers_results and adjectifs; commentaire_fr and
        // commentaire_en have no default and must be given on each insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS numbers (_id INTEGER PRIMARY KEY autoincrement,"
                + "groupe TEXT not null,"
                + "valeur INTEGER not null,"
                + "kanji TEXT not null,"
                + "kana TEXT not null,"
                + "romaji TEXT not null,"
                + "commentaire_fr TEXT not null,"
                + "commentaire_en TEXT not null,"
                + "\"right\" INTEGER not null,"
                + "wrong INTEGER not null,"
                + "favorite INTEGER not null"
                + ");");

        // Same columns and rules as dorbeno_results. "right" is quoted as in numbers.
        database.execSQL("CREATE TABLE IF NOT EXISTS numbers_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "\"right\" INTEGER not null,"
                + "wrong INTEGER not null,"
                + "total INTEGER not null,"
                + "source INTEGER not null,"
                + "destination INTEGER not null,"
                + "answering_mode INTEGER not null,"
                + "difficulty INTEGER not null,"
                + "questions_answers TEXT not null,"
                + "date_insert DATETIME not null,"
                + "hash TEXT"
                + ");");

        //==============================================================================================================================================
        // COUNTERS
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS counters (_id INTEGER PRIMARY KEY autoincrement,"
                + "kanji TEXT not null,"
                + "kana TEXT not null,"
                + "romaji TEXT not null,"
                + "code TEXT not null,"
                + "categorie_fr TEXT not null,"
                + "categorie_en TEXT not null,"
                + "categorie_trad TEXT DEFAULT '' not null,"
                + "famille_fr TEXT not null,"
                + "famille_en TEXT not null,"
                + "famille_trad TEXT DEFAULT '' not null,"
                + "kanji_numeric TEXT not null,"
                + "romaji_numeric TEXT not null,"
                + "commentaire_fr TEXT not null,"
                + "commentaire_en TEXT not null,"
                + "commentaire_trad TEXT DEFAULT '' not null,"
                + "phrases TEXT not null,"
                + "exemples_fr TEXT not null,"
                + "exemples_en TEXT not null,"
                + "exemples_trad TEXT DEFAULT '' not null,"
                + "exercices TEXT not null,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "favorite INTEGER not null"
                + ");");

        // Called from here so that both onCreate and onUpgrade get the counter detail tables and
        // their indexes, all with IF NOT EXISTS.
        createCounterTables(database);

        //==============================================================================================================================================
        // PARTICLES
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS particles (_id INTEGER PRIMARY KEY autoincrement,"
                +"kana TEXT not null,"
                +"romaji TEXT not null,"
                +"detail_fr TEXT not null,"
                +"detail_en TEXT not null,"
                +"detail_trad TEXT DEFAULT '' not null,"
                +"premium INTEGER DEFAULT '' not null,"
                +"right INTEGER not null,"
                +"wrong INTEGER not null,"
                +"favorite INTEGER not null"
                +");");

        // ordre gives the order of a particle's usages; particleId has no index in this schema.
        database.execSQL("CREATE TABLE IF NOT EXISTS particles_usages (_id INTEGER PRIMARY KEY autoincrement,"
                +"particleId INTEGER not null,"
                +"usage_en TEXT not null,"
                +"usage_fr TEXT not null,"
                +"usage_trad TEXT DEFAULT '' not null,"
                +"ordre INTEGER not null"
                +");");

        //==============================================================================================================================================
        // VERBS
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS verbs_flections (_id INTEGER PRIMARY KEY autoincrement,"
                + "ordre INTEGER not null,"
                + "code TEXT not null COLLATE UNICODE,"
                + "cat_en TEXT not null COLLATE UNICODE,"
                + "cat_fr TEXT not null COLLATE UNICODE,"
                + "cat_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "form_en TEXT not null COLLATE UNICODE,"
                + "form_fr TEXT not null COLLATE UNICODE,"
                + "form_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "tense_en TEXT not null COLLATE UNICODE,"
                + "tense_fr TEXT not null COLLATE UNICODE,"
                + "tense_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "level_en TEXT not null COLLATE UNICODE,"
                + "level_fr TEXT not null COLLATE UNICODE,"
                + "level_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "meaning_en TEXT not null COLLATE UNICODE,"
                + "meaning_fr TEXT not null COLLATE UNICODE,"
                + "meaning_trad TEXT DEFAULT '' not null COLLATE UNICODE,"
                + "gram_id TEXT not null,"
                + "essential INTEGER not null"
                + ");");

        // groupe and niveau are integers in this table, while adjectifs stores groupe as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS verbes (_id INTEGER PRIMARY KEY autoincrement,"
                + "groupe INTEGER not null,"
                + "kanji TEXT not null COLLATE UNICODE,"
                + "kana TEXT not null COLLATE UNICODE,"
                + "romaji TEXT not null COLLATE UNICODE,"
                + "sens_fr TEXT not null COLLATE UNICODE,"
                + "sens_en TEXT not null COLLATE UNICODE,"
                + "niveau INTEGER not null,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "favorite INTEGER not null"
                + ");");

        // Unlike the *_results layout, each row carries one inflection_code and a text list of
        // wrong_word_ids; wrong_word_ids and sync_tag default to empty values and hash may be
        // NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS verbs_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "inflection_code TEXT not null,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "wrong_word_ids TEXT DEFAULT '' not null,"
                + "date_insert DATETIME not null,"
                + "sync_tag TEXT DEFAULT '' not null,"
                + "hash TEXT"
                + ");");

        //==============================================================================================================================================
        // ADJECTIFS
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS adjectifs (_id INTEGER PRIMARY KEY autoincrement,"
                + "groupe TEXT not null,"
                + "kanji TEXT not null,"
                + "kana TEXT not null,"
                + "romaji TEXT not null,"
                + "sens_fr TEXT not null,"
                + "sens_en TEXT not null,"
                + "niveau INTEGER not null,"
                + "jlpt INTEGER not null,"
                + "\"right\" INTEGER not null,"
                + "wrong INTEGER not null,"
                + "favorite INTEGER not null"
                + ");");

        // niveau is the one column here with neither a default nor a text value; phrases,
        // last_position and favorite all have defaults, so inserts may leave them out.
        database.execSQL("CREATE TABLE IF NOT EXISTS reading (_id INTEGER PRIMARY KEY autoincrement,"
                +"titre_en TEXT not null COLLATE UNICODE,"
                +"titre_fr TEXT not null COLLATE UNICODE,"
                +"titre_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"description_en TEXT not null COLLATE UNICODE,"
                +"description_fr TEXT not null COLLATE UNICODE,"
                +"description_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"phrases TEXT DEFAULT '' NOT NULL,"
                +"niveau INTEGER NOT NULL,"
                +"last_position TEXT DEFAULT '' NOT NULL,"
                +"favorite INTEGER DEFAULT 0 NOT NULL"
                +");");

        // Must match the definition in rebuildDialogues, which drops and recreates this table on
        // every upgrade right after createTables; a column added here and not there is lost at the
        // next upgrade.
        database.execSQL("CREATE TABLE IF NOT EXISTS dialogues (_id INTEGER PRIMARY KEY autoincrement,"
                +"titre_en TEXT not null COLLATE UNICODE,"
                +"titre_fr TEXT not null COLLATE UNICODE,"
                +"titre_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"theme_en TEXT not null COLLATE UNICODE,"
                +"theme_fr TEXT not null COLLATE UNICODE,"
                +"theme_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"phrases TEXT DEFAULT '' NOT NULL,"
                +"favorite INTEGER DEFAULT 0 NOT NULL,"
                +"last_opened INTEGER DEFAULT 0 NOT NULL,"
                +"trophy_level INTEGER DEFAULT 0 NOT NULL,"
                +"audio_duree INTEGER DEFAULT 0 NOT NULL," // Audio duration
                +"nbr_mots INTEGER DEFAULT 0 NOT NULL" // Total number of words
                +");");

        // words_per_min is REAL, so fractional rates keep their decimals; hash may be NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS dialogues_challenge_results (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "dialogueId INTEGER NOT NULL, " +
                "total_time INTEGER NOT NULL, " +
                "total_words INTEGER NOT NULL, " +
                "words_per_min REAL NOT NULL, " +
                "date_insert DATETIME NOT NULL, " +
                "hash TEXT);");

        // tracking defaults to 0, while right, wrong, favorite and premium have no default and
        // must be given on each insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS grammar (_id INTEGER PRIMARY KEY autoincrement,"
                +"titre_en TEXT not null COLLATE UNICODE,"
                +"titre_fr TEXT not null COLLATE UNICODE,"
                +"titre_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"description_en TEXT not null COLLATE UNICODE,"
                +"description_fr TEXT not null COLLATE UNICODE,"
                +"description_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                +"contenu_en TEXT not null,"
                +"contenu_fr TEXT not null,"
                +"contenu_trad TEXT DEFAULT '' NOT NULL,"
                +"ref_verbs TEXT DEFAULT '' NOT NULL,"
                +"grade INTEGER not null,"
                +"jlpt INTEGER not null,"
                +"right INTEGER not null,"
                +"wrong INTEGER not null,"
                +"tracking INTEGER DEFAULT 0 not null,"
                +"favorite INTEGER not null,"
                +"premium INTEGER not null"
                +");");

        //==============================================================================================================================================
        // CRON
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS srs_cron (_id INTEGER PRIMARY KEY autoincrement,"
                + "module TEXT not null,"
                + "derniere_update DATETIME not null"
                + ");");

        //==============================================================================================================================================
        // KANA
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS kana_new (_id INTEGER PRIMARY KEY autoincrement,"
                + "kana TEXT not null COLLATE UNICODE,"
                + "romaji TEXT not null COLLATE UNICODE,"
                + "hepburn TEXT not null COLLATE UNICODE,"
                + "nihonshiki TEXT not null COLLATE UNICODE,"
                + "kunreishiki TEXT not null COLLATE UNICODE,"
                + "homologue TEXT not null COLLATE UNICODE,"
                + "similaires TEXT not null,"
                + "famille TEXT not null,"
                + "categorie TEXT NOT NULL,"
                + "variation_manuscrite INTEGER NOT NULL,"
                + "strokes INTEGER NOT NULL,"
                + "strokes_secondaires INTEGER NOT NULL,"
                + "strokes_total INTEGER NOT NULL,"
                + "drawing TEXT NOT NULL,"
                + "drawing_secondaires TEXT NOT NULL,"
                + "drawing_full TEXT NOT NULL,"
                + "exemples TEXT NOT NULL,"

                + "prononciation_en TEXT NOT NULL,"
                + "prononciation_fr TEXT NOT NULL,"
                + "prononciation_trad TEXT DEFAULT '' NOT NULL,"
                + "commentaire_en TEXT NOT NULL,"
                + "commentaire_fr TEXT NOT NULL,"
                + "commentaire_trad TEXT DEFAULT '' NOT NULL,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "favorite INTEGER not null"
                + ");");

        // Same layout as dorbeno_listes, but the nom_* columns have no collation here. Name
        // comparisons therefore use binary order.
        database.execSQL("CREATE TABLE IF NOT EXISTS kana_listes (_id INTEGER PRIMARY KEY autoincrement,"
                + "cloud_id TEXT not null,"
                + "nom_en TEXT not null,"
                + "nom_fr TEXT not null,"
                + "nom_trad TEXT DEFAULT '' NOT NULL,"
                + "categorie INTEGER not null,"
                + "groupe TEXT not null,"
                + "elements TEXT not null,"
                + "nbr_elements INTEGER not null,"
                + "visible INTEGER not null,"
                + "synchro INTEGER not null,"
                + "ordre INTEGER not null,"
                + "etat INTEGER not null"
                + ");");

        // Same layout as dorbeno_tracking, with kanaId as the element id. next_due_ts and
        // interval_static may be NULL, and etat defaults to 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS kana_tracking (_id INTEGER PRIMARY KEY autoincrement,"
                + "kanaId INTEGER not null,"
                + "competence INTEGER not null,"
                + "repetitions INTEGER not null,"
                + "facteur_facilite INTEGER not null,"
                + "qualite_reponse INTEGER not null,"
                + "total_justes INTEGER not null,"
                + "total_faux INTEGER not null,"
                + "pourcentage_justes INTEGER not null,"
                + "intervalle INTEGER not null,"
                + "next_due_ts INTEGER,"
                + "interval_static INTEGER,"
                + "derniere_repetition DATETIME not null,"
                + "derniere_update_intervalle DATETIME not null,"
                + "synchro INTEGER not null,"
                + "etat INTEGER not null DEFAULT 1"
                + ");");

        // Same columns and rules as dorbeno_results: hash is the only nullable column.
        database.execSQL("CREATE TABLE IF NOT EXISTS kana_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "total INTEGER not null,"
                + "source INTEGER not null,"
                + "destination INTEGER not null,"
                + "answering_mode INTEGER not null,"
                + "difficulty INTEGER not null,"
                + "questions_answers TEXT not null,"
                + "date_insert DATETIME not null,"
                + "hash TEXT "
                + ");");

        // lid is indexed right after the table is created, so the results of one list can be read
        // without scanning the whole table.
        database.execSQL("CREATE TABLE IF NOT EXISTS kana_spdrdg_results (_id INTEGER PRIMARY KEY autoincrement,"
                //Identifiant de la liste, 0 si liste préprogrammée, un identifiant s'il c'est une liste custom
                + "lid INTEGER not null,"
                //Temps total passé sur le challenge
                + "tt INTEGER not null,"
                //Nombre total de réponses
                + "tcq INTEGER not null,"
                //Nombre total de réponses correctes
                + "tcr INTEGER not null,"
                //Cadence de réponses correctes moyenne
                + "cpm REAL not null,"
                //Nombre d'indices pendant la partie
                + "hpc INTEGER not null,"
                //Temps total passé sur des indices
                + "hpt INTEGER not null,"
                //Combo le plus important
                + "cc INTEGER not null,"
                //Nbr de combos obtenus durant le challenge
                + "cl INTEGER not null,"
                //Mode source / destination utilisé
                + "gr INTEGER not null,"
                //Nombre de questions de la partie, 0 si parties illimitées
                + "nq INTEGER not null,"
                //JSON contenant la liste des réponses avec leur id et un booléen
                + "qidt TEXT not null,"

                + "date_insert DATETIME not null,"
                + "hash TEXT"
                + ");");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_lid ON `kana_spdrdg_results` (`lid`);");

        // Only the titre_* and cl* columns have defaults; every other column must be given on
        // insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS kana_spdrdg_listes (_id INTEGER PRIMARY KEY autoincrement,"
                //Numérotation de liste
                + "ni INTEGER not null,"
                //Etendue de la liste, 1 => hiragana, 2 => katakana, 3 => les deux
                + "et INTEGER not null,"
                //Titre de la liste
                + "titre_en TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                + "titre_fr TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                //l'encoding en B64
                + "e TEXT not null,"
                //Ordre
                + "o INTEGER not null,"
                //Niveau de facteur de facilité
                + "fk INTEGER not null,"
                //1 si le système de mémorisation est activé, 0 sinon
                + "sg INTEGER not null,"
                //Nombre de questions de la liste
                + "nq INTEGER not null,"
                //Nbr d'éléments dans le cluster 0
                + "cl0 INTEGER DEFAULT 0 not null,"
                //Nbr d'éléments dans le cluster 1
                + "cl1 INTEGER DEFAULT 0 not null,"
                //Nbr d'éléments dans le cluster 2
                + "cl2 INTEGER DEFAULT 0 not null,"
                //Nbr d'éléments dans le cluster 3
                + "cl3 INTEGER DEFAULT 0 not null,"
                //Index d'état de la liste
                + "etat INTEGER not null"
                + ");");

        //==============================================================================================================================================
        // KANJI
        //==============================================================================================================================================

        database.execSQL("CREATE TABLE IF NOT EXISTS `radicals` (" +
                "`_id` INTEGER PRIMARY KEY," +            //0: ID du document
                "`num` INTEGER NOT NULL," +               //1: Numéro du radical fourni dans la table
                "`ele` TEXT NOT NULL," +               //2: Le radical
                "`strokes` INTEGER NOT NULL," +               //3: Nombre de strokes
                "`ordre` INTEGER NOT NULL," +               //4: Ordre d'affichage
                "`name` TEXT NOT NULL COLLATE UNICODE," +         //5: Nom du radical
                "`name_romaji` TEXT NOT NULL COLLATE UNICODE," +         //6: Romaji transcrit de la lecture du radical
                "`en` TEXT NOT NULL COLLATE UNICODE," +           //7: Traduction EN
                "`fr` TEXT NOT NULL COLLATE UNICODE," +           //8: Traduction FR
                "`trad` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +    //9: Traduction trad
                "`description_en` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +    //10: Description EN
                "`description_fr` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +    //11: Description FR
                "`description_trad` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +    //12: Description trad
                "`pos` TEXT NOT NULL," +              //13 position, b=bottom, l=left, etc
                "`variants` TEXT NOT NULL," +          //14
                "`important` INTEGER NOT NULL," +           //15
                "`freq_group` INTEGER NOT NULL," +           //16
                "`freq` INTEGER NOT NULL," +           //17
                "`oc_gen` INTEGER NOT NULL," +           //18
                "`oc_n5` INTEGER NOT NULL," +           //19
                "`oc_n4` INTEGER NOT NULL," +           //20
                "`oc_n3` INTEGER NOT NULL," +           //21
                "`oc_n2` INTEGER NOT NULL," +           //22
                "`oc_n1` INTEGER NOT NULL," +           //23
                "`oc_j1` INTEGER NOT NULL," +           //24
                "`oc_j2` INTEGER NOT NULL," +           //25
                "`oc_j3` INTEGER NOT NULL," +           //26
                "`oc_j4` INTEGER NOT NULL," +           //27
                "`oc_j5` INTEGER NOT NULL," +           //28
                "`oc_j6` INTEGER NOT NULL," +           //29
                "`oc_j8` INTEGER NOT NULL," +           //30
                "`oc_j9` INTEGER NOT NULL," +           //31
                "`drawing` TEXT NOT NULL" +                //32
                ");");

        // Same layout as dorbeno_listes, with binary order on the nom_* columns because they
        // have no collation.
        database.execSQL("CREATE TABLE IF NOT EXISTS radicals_listes (_id INTEGER PRIMARY KEY autoincrement,"
                + "cloud_id TEXT not null,"
                + "nom_en TEXT not null,"
                + "nom_fr TEXT not null,"
                + "nom_trad TEXT DEFAULT '' not null,"
                + "categorie INTEGER not null,"
                + "groupe TEXT not null,"
                + "elements TEXT not null,"
                + "nbr_elements INTEGER not null,"
                + "visible INTEGER not null,"
                + "synchro INTEGER not null,"
                + "ordre INTEGER not null,"
                + "etat INTEGER not null"
                + ");");

        // Same layout as dorbeno_tracking, with radicalId as the element id. next_due_ts and
        // interval_static may be NULL, and etat defaults to 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS radicals_tracking (_id INTEGER PRIMARY KEY autoincrement,"
                + "radicalId INTEGER not null,"
                + "competence INTEGER not null,"
                + "repetitions INTEGER not null,"
                + "facteur_facilite INTEGER not null,"
                + "qualite_reponse INTEGER not null,"
                + "total_justes INTEGER not null,"
                + "total_faux INTEGER not null,"
                + "pourcentage_justes INTEGER not null,"
                + "intervalle INTEGER not null,"
                + "next_due_ts INTEGER,"
                + "interval_static INTEGER,"
                + "derniere_repetition DATETIME not null,"
                + "derniere_update_intervalle DATETIME not null,"
                + "synchro INTEGER not null,"
                + "etat INTEGER not null DEFAULT 1"
                + ");");

        // Same columns and rules as dorbeno_results: hash is the only nullable column.
        database.execSQL("CREATE TABLE IF NOT EXISTS kanji_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "total INTEGER not null,"
                + "source INTEGER not null,"
                + "destination INTEGER not null,"
                + "answering_mode INTEGER not null,"
                + "difficulty INTEGER not null,"
                + "questions_answers TEXT not null,"
                + "date_insert DATETIME not null,"
                + "hash TEXT"
                + ");");

        // Filled by loadRadicalsKanji with explicit _id values; onCreate2 indexes k_id, r_id and
        // r_num after that load.
        database.execSQL("CREATE TABLE IF NOT EXISTS `radicals_kanji` (" +
                "`_id` INTEGER PRIMARY KEY," +          //0: ID du document
                "`k_id` INTEGER NOT NULL," +            //1: Identifiant du kanji
                "`r_id` INTEGER NOT NULL," +            //2: Identifiant du radical
                "`r_num` INTEGER NOT NULL," +           //3: Numero du radical
                "`strokes` TEXT NOT NULL," +            //4 Intervalle pour le strokes order
                "`ordre` INTEGER NOT NULL" +            //5: Ordre du radical dans le kanji
                ");");

        // Same columns, in the same order, as the kanji table built in migrateKanjiReadings and as
        // the column list importKanji inserts, except translation_trad, which importKanji leaves
        // to its default. A change to this table must be made in all three places.
        database.execSQL("CREATE TABLE IF NOT EXISTS `kanji` (" +
                "`_id` INTEGER PRIMARY KEY," +          //0

                "`unicode_hex` TEXT NOT NULL," +        //1

                "`kanji` TEXT  NOT NULL COLLATE UNICODE," + //2

                "`strokes` INTEGER NOT NULL," +         //3

                "`bushu` INTEGER NOT NULL ," +          //4
                "`radical_id` INTEGER NOT NULL ," +     //5
                "`radicals` TEXT NOT NULL ," +          //6
                "`radstropos` TEXT NOT NULL ," +          //7

                "`variant` TEXT NOT NULL COLLATE UNICODE," +           //8

                "`frequency` INTEGER NOT NULL ," +         //9

                "`grade` INTEGER NOT NULL," +            //10
                "`JLPT` INTEGER NOT NULL," +            //11
                "`kanken` INTEGER NOT NULL," +          //12
                "`skip` TEXT NOT NULL," +               //13
                "`jin` INTEGER NOT NULL," +             //14
                "`hyo` INTEGER NOT NULL," +             //15

                "`zhsim` TEXT NOT NULL COLLATE UNICODE," +               //16
                "`zhtrad` TEXT NOT NULL COLLATE UNICODE," +               //17
                "`pinyin` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +               //18
                "`hangul` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +               //19
                "`hangul_roman` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +               //20
                "`vietnamese` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +               //21

                "`translation_fr` TEXT NOT NULL COLLATE UNICODE," +               //22
                "`translation_en` TEXT NOT NULL COLLATE UNICODE," +               //23
                "`translation_trad` TEXT DEFAULT '' NOT NULL COLLATE UNICODE," +  //24

                "`tmc` INTEGER NOT NULL," +                 //25
                "`right` INTEGER NOT NULL," +               //26
                "`wrong` INTEGER NOT NULL," +               //27
                "`favorite` INTEGER NOT NULL," +            //28

                "`drawing` TEXT NOT NULL," +                //29

                "`H` TEXT NOT NULL," +                      //30
                "`N` TEXT NOT NULL," +                      //31
                "`V` TEXT NOT NULL," +                      //32
                "`E` TEXT NOT NULL," +                      //33
                "`K` TEXT NOT NULL," +                      //34
                "`L` TEXT NOT NULL," +                      //35
                "`O` TEXT NOT NULL," +                      //36
                "`DB` TEXT NOT NULL," +                     //37
                "`DC` TEXT NOT NULL," +                     //38
                "`DF` TEXT NOT NULL," +                     //39
                "`DG` TEXT NOT NULL," +                     //40
                "`DH` TEXT NOT NULL," +                     //41
                "`DJ` TEXT NOT NULL," +                     //42
                "`DK` TEXT NOT NULL," +                     //43
                "`DM` TEXT NOT NULL," +                     //44
                "`DON` TEXT NOT NULL," +                    //45
                "`DR` TEXT NOT NULL," +                     //46
                "`DS` TEXT NOT NULL," +                     //47
                "`DT` TEXT NOT NULL," +                     //48
                "`HWA` TEXT NOT NULL," +                    //49
                "`HWB` TEXT NOT NULL" +                     //50
                ");");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `kanji` (`_id`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_unicode_hex ON `kanji` (`unicode_hex`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_radical_id ON `kanji` (`radical_id`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_jlpt ON `kanji` (`JLPT`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_grade ON `kanji` (`grade`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_kanken ON `kanji` (`kanken`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji ON `kanji` (`kanji`);");

        // _id comes from the asset through INSERT OR REPLACE, so a repeated importKanjiReadings
        // replaces rows by id instead of adding copies.
        database.execSQL("CREATE TABLE IF NOT EXISTS `kanji_readings` (" +
                "`_id` INTEGER PRIMARY KEY," +
                "`kanji_id` INTEGER NOT NULL," +
                "`reading_family` INTEGER NOT NULL," +    // 0 = On, 1 = Kun
                "`reading_base` TEXT NOT NULL COLLATE UNICODE," +
                "`reading_suffix` TEXT NOT NULL COLLATE UNICODE," +
                "`is_joyo` INTEGER NOT NULL," +
                "`display_order` INTEGER NOT NULL" +
                ");");

        // Rows carry explicit _id values from the asset, so a repeated import replaces rows rather
        // than duplicating them.
        database.execSQL("CREATE TABLE IF NOT EXISTS `kanji_reading_examples` (" +
                "`_id` INTEGER PRIMARY KEY," +
                "`reading_id` INTEGER NOT NULL," +
                "`vocabulary_id` INTEGER NOT NULL," +
                "`match_type` INTEGER NOT NULL" +
                ");");

        // Unlike the other reading tables, _id here is AUTOINCREMENT and the import does not
        // supply it, which is why importKanjiReadingExampleSegments deletes every row before
        // inserting; otherwise each run would add a full second copy.
        database.execSQL("CREATE TABLE IF NOT EXISTS `kanji_reading_example_segments` (" +
                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`example_id` INTEGER NOT NULL," +
                "`k_pos` INTEGER NOT NULL," +
                "`kana_start` INTEGER NOT NULL," +
                "`kana_len` INTEGER NOT NULL," +
                "`flags` INTEGER NOT NULL" +
                ");");

        // Rows carry explicit _id values from the asset; importKanjiWords empties the table before
        // each load, after it has opened the extracted file.
        database.execSQL("CREATE TABLE IF NOT EXISTS `kanji_words` (" +
                "`_id` INTEGER PRIMARY KEY," +              //0
                "`kanji_id` INTEGER NOT NULL," +              //1
                "`vocabulary_id` INTEGER NOT NULL," +         //2
                "`rank_for_kanji` INTEGER NOT NULL," +        //3
                "`score_category` INTEGER NOT NULL" +         //4
                ");");

        // Same layout as dorbeno_listes, with binary order on the nom_* columns because they
        // have no collation.
        database.execSQL("CREATE TABLE IF NOT EXISTS kanji_listes (_id INTEGER PRIMARY KEY autoincrement,"
                + "cloud_id TEXT not null,"
                + "nom_en TEXT not null,"
                + "nom_fr TEXT not null,"
                + "nom_trad TEXT DEFAULT '' not null,"
                + "categorie INTEGER not null,"
                + "groupe TEXT not null,"
                + "elements TEXT not null,"
                + "nbr_elements INTEGER not null,"
                + "visible INTEGER not null,"
                + "synchro INTEGER not null,"
                + "ordre INTEGER not null,"
                + "etat INTEGER not null"
                + ");");

        // Same layout as dorbeno_tracking, with kanjiId as the element id. next_due_ts and
        // interval_static may be NULL, and etat defaults to 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS kanji_tracking (_id INTEGER PRIMARY KEY autoincrement,"
                + "kanjiId INTEGER not null,"
                + "competence INTEGER not null,"
                + "repetitions INTEGER not null,"
                + "facteur_facilite INTEGER not null,"
                + "qualite_reponse INTEGER not null,"
                + "total_justes INTEGER not null,"
                + "total_faux INTEGER not null,"
                + "pourcentage_justes INTEGER not null,"
                + "intervalle INTEGER not null,"
                + "next_due_ts INTEGER,"
                + "interval_static INTEGER,"
                + "derniere_repetition DATETIME not null,"
                + "derniere_update_intervalle DATETIME not null,"
                + "synchro INTEGER not null,"
                + "etat INTEGER not null DEFAULT 1"
                + ");");

        // Same columns and rules as dorbeno_results. IF NOT EXISTS makes this statement do
        // nothing once a kanji_results table exists.
        database.execSQL("CREATE TABLE IF NOT EXISTS kanji_results (_id INTEGER PRIMARY KEY autoincrement,"
                + "right INTEGER not null,"
                + "wrong INTEGER not null,"
                + "total INTEGER not null,"
                + "source INTEGER not null,"
                + "destination INTEGER not null,"
                + "answering_mode INTEGER not null,"
                + "difficulty INTEGER not null,"
                + "questions_answers TEXT not null,"
                + "date_insert DATETIME not null,"
                + "hash TEXT"
                + ");");

        // All title and content columns use UNICODE collation; the *_trad columns default to an
        // empty value.
        database.execSQL("CREATE TABLE IF NOT EXISTS learning_tips (_id INTEGER PRIMARY KEY autoincrement,"
                + "titre_en TEXT not null COLLATE UNICODE,"
                + "titre_fr TEXT not null COLLATE UNICODE,"
                + "titre_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE,"
                + "contenu_en TEXT not null COLLATE UNICODE,"
                + "contenu_fr TEXT not null COLLATE UNICODE,"
                + "contenu_trad TEXT DEFAULT '' NOT NULL COLLATE UNICODE"
                + ");");

    }


    /**
     * Extracts the phrases_words file, runs each line as a complete statement and deletes the
     * file. The reader buffer here is 1024 characters, against 2048 elsewhere; that only changes
     * how much is read at a time, since readLine still returns lines longer than the buffer.
     */
    public final void loadPhrasesWords(SQLiteDatabase db) {

        ExternalStorageManager _ExternalStorage = new ExternalStorageManager(context);

        String tmpFile = _ExternalStorage.getExternalPath() + "/.temp/db_phrases_words.jpg";

        // Extract the zip containing the phrases_words queries
        extractAssetZip("data/phrases/db_phrases_words.zip", _ExternalStorage);

        FileReader fr = null;
        BufferedReader br = null;

        //------- Exec the queries stored in the extracted file --------//
        try
        {
            fr = new FileReader(tmpFile);
            br = new BufferedReader(fr, 1024); // used to read

            String line;
            // The table is not cleared first, so the statements in the file decide what happens to
            // rows already present.
            while ((line = br.readLine()) != null) {
                // Execute the INSERT queries from File
                String query = "" + line;
                db.execSQL(query);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            //Close the readers (Ram saver method)
            try { if( fr!=null ) fr.close(); } catch (IOException e) { e.printStackTrace();}
            try
            {
                if( br!=null ) {br.close(); System.gc();}
            }
            catch (IOException q)
            {
                q.printStackTrace();
            }
        }

        File fileTokeep = new File(tmpFile);
        if(fileTokeep.exists() && fileTokeep.isFile()) {
            fileTokeep.delete();//Delete File
        }
    }

    //Import Radicals
    public final void loadRadicals(SQLiteDatabase db) {

        // Each line of db_radicals.jpg is the comma-separated value list of one radical, which
        // this method wraps in VALUES( ... ). The thirty-one listed columns must match the line's
        // values in count and order; trad and description_trad are not listed, so they take their
        // declared defaults.
        BufferedReader br = null;
        String[] fileNames = {"db_radicals.jpg"};

        for(int i = 0; i < fileNames.length  ; i++) {

            //------- Exec the queries stored in the files located in assets/data/kanji/ --------//
            try
            {
                // Read straight from the assets folder with no zip step, unlike loadRadicalsKanji.
                br = new BufferedReader(new InputStreamReader(context.getAssets().open("data/kanji/"+fileNames[i])),2048);
                String line;
                while ((line = br.readLine()) != null) {
                    // Execute the INSERT queries from File
                    String query = "INSERT OR REPLACE INTO `radicals` (`_id`, `num`, `ele`, `strokes`, `ordre`, `name`, `name_romaji`, `en`,`fr`, `description_en`," +
                            "`description_fr`, `pos`, `variants`, `important`, `freq_group`," +
                            "`freq`, `oc_gen`, `oc_n5`, `oc_n4`, `oc_n3`, `oc_n2`, `oc_n1`, `oc_j1`, `oc_j2`, `oc_j3`, `oc_j4`, `oc_j5`,`oc_j6`,`oc_j8`,`oc_j9`,`drawing`) VALUES(" + line + ");";
                    db.execSQL(query);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                //Close the reader (Ram saver method)
                try
                {
                    // br is reassigned for each file name, so it is closed in the finally of the
                    // same pass, before the next file is opened.
                    if( br!=null ) {br.close(); System.gc();}
                }
                catch (IOException e)
                {
                    // a failed close is ignored
                }
            }
        }
    }

    /**
     * Extracts the radicals_kanji file and appends each line after VALUES, so unlike loadRadicals
     * each line must bring its own parentheses around six values: _id, k_id, r_id, r_num, strokes
     * and ordre. INSERT OR REPLACE on _id makes a repeated run overwrite rows instead of adding
     * copies; the extracted file is deleted afterward.
     */
    public final void loadRadicalsKanji(SQLiteDatabase db) {

        ExternalStorageManager _ExternalStorage = new ExternalStorageManager(context);

        String tmpFile = _ExternalStorage.getExternalPath() + "/.temp/db_radicals_kanji.jpg";

        // Extract the zip containing the radicals_kanji queries
        extractAssetZip("data/kanji/db_radicals_kanji.zip", _ExternalStorage);

        FileReader fr = null;
        BufferedReader br = null;

        //------- Exec the queries stored in the extracted file --------//
        try
        {
            fr = new FileReader(tmpFile);
            br = new BufferedReader(fr, 1024); // used to read

            String line;
            while ((line = br.readLine()) != null) {
                // Execute the INSERT queries from File
                String query = "INSERT OR REPLACE INTO `radicals_kanji` (`_id`, `k_id`, `r_id`, `r_num`, `strokes`, `ordre`) VALUES " + line;
                db.execSQL(query);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            //Close the readers (Ram saver method)
            try { if( fr!=null ) fr.close(); } catch (IOException e) { e.printStackTrace();}
            try
            {
                if( br!=null ) {br.close(); System.gc();}
            }
            catch (IOException q)
            {
                q.printStackTrace();
            }
        }

        File fileTokeep = new File(tmpFile);
        if(fileTokeep.exists() && fileTokeep.isFile()) {
            fileTokeep.delete();//Delete File
        }
    }

    /**
     * Creates the six counter_* tables and their indexes, all with IF NOT EXISTS, so it runs on
     * every install and upgrade without touching existing rows. Most columns carry defaults, so an
     * insert need only give the required ones; in counter_count_values those are counter_id,
     * number_value, japanese_text and kana.
     */
    public final void createCounterTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_count_values (_id INTEGER PRIMARY KEY autoincrement, counter_id INTEGER NOT NULL, number_value INTEGER NOT NULL, number_order INTEGER DEFAULT 0 NOT NULL, japanese_text TEXT NOT NULL, kana TEXT NOT NULL, romaji TEXT DEFAULT '' NOT NULL, is_irregular INTEGER DEFAULT 0 NOT NULL, is_primary INTEGER DEFAULT 1 NOT NULL, difficulty INTEGER DEFAULT 1 NOT NULL, note_en TEXT DEFAULT '' NOT NULL, note_fr TEXT DEFAULT '' NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_vocabulary_usages (_id INTEGER PRIMARY KEY autoincrement, vocabulary_id INTEGER NOT NULL, counter_id INTEGER NOT NULL, is_primary INTEGER DEFAULT 1 NOT NULL, quiz_enabled INTEGER DEFAULT 1 NOT NULL, ambiguity_level INTEGER DEFAULT 0 NOT NULL, priority INTEGER DEFAULT 0 NOT NULL, difficulty INTEGER DEFAULT 1 NOT NULL, image_asset TEXT DEFAULT '' NOT NULL, note_en TEXT DEFAULT '' NOT NULL, note_fr TEXT DEFAULT '' NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_phrase_links (_id INTEGER PRIMARY KEY autoincrement, phrase_id INTEGER NOT NULL, counter_id INTEGER NOT NULL, vocabulary_id INTEGER DEFAULT 0 NOT NULL, count_value_id INTEGER DEFAULT 0 NOT NULL, number_value INTEGER DEFAULT 0 NOT NULL, quiz_enabled INTEGER DEFAULT 1 NOT NULL, priority INTEGER DEFAULT 0 NOT NULL, difficulty INTEGER DEFAULT 1 NOT NULL, situation_key TEXT DEFAULT '' NOT NULL, note_en TEXT DEFAULT '' NOT NULL, note_fr TEXT DEFAULT '' NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_quiz_results (_id INTEGER PRIMARY KEY autoincrement, counter_id INTEGER NOT NULL, vocabulary_id INTEGER DEFAULT 0 NOT NULL, count_value_id INTEGER DEFAULT 0 NOT NULL, phrase_id INTEGER DEFAULT 0 NOT NULL, quiz_type TEXT NOT NULL, right_count INTEGER DEFAULT 0 NOT NULL, wrong_count INTEGER DEFAULT 0 NOT NULL, last_answer_at INTEGER DEFAULT 0 NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_quiz_session_results (_id INTEGER PRIMARY KEY autoincrement, quiz_type TEXT NOT NULL, answer_mode INTEGER DEFAULT 0 NOT NULL, right INTEGER DEFAULT 0 NOT NULL, wrong INTEGER DEFAULT 0 NOT NULL, total INTEGER DEFAULT 0 NOT NULL, selected_counter_ids TEXT DEFAULT '' NOT NULL, total_answering_time_ms INTEGER DEFAULT 0 NOT NULL, date_insert TEXT NOT NULL, hash TEXT DEFAULT '' NOT NULL, sync_tag TEXT DEFAULT '' NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS counter_quiz_answer_events (_id INTEGER PRIMARY KEY autoincrement, quiz_type TEXT NOT NULL, counter_id INTEGER DEFAULT 0 NOT NULL, vocabulary_id INTEGER DEFAULT 0 NOT NULL, count_value_id INTEGER DEFAULT 0 NOT NULL, is_right INTEGER DEFAULT 0 NOT NULL, answered_at INTEGER DEFAULT 0 NOT NULL);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_count_values_counter_number ON counter_count_values(counter_id, number_value);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_vocabulary_usages_counter ON counter_vocabulary_usages(counter_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_vocabulary_usages_vocab ON counter_vocabulary_usages(vocabulary_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_phrase_links_phrase ON counter_phrase_links(phrase_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_phrase_links_counter ON counter_phrase_links(counter_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_phrase_links_value ON counter_phrase_links(count_value_id);");
        // The index starts with quiz_type, then counter, vocabulary and count value ids; SQLite
        // can use it for lookups that fix quiz_type first, followed by any leading run of the
        // other three.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_quiz_answer_events_item ON counter_quiz_answer_events(quiz_type, counter_id, vocabulary_id, count_value_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_counter_quiz_answer_events_date ON counter_quiz_answer_events(answered_at);");
    }

    /**
     * Runs after createTables in onCreate, on the transaction SQLiteOpenHelper holds, so the whole
     * fill commits or rolls back as one. Seed statement arrays from the app.seed classes and asset
     * imports alternate in a fixed order, and most indexes come last, after the bulk inserts, so
     * those inserts do not update them row by row. A failed zip extraction throws and aborts the
     * whole create, while most read errors are only printed and the fill goes on.
     */
    public void  onCreate2(SQLiteDatabase db){

        // Each array element is one complete SQL statement passed to execSQL as it stands.
        for (int i=0;i<BaseTables.createStatements.length;i++) {
            db.execSQL(BaseTables.createStatements[i]);
        }

        for (int i=0;i<NumberData.NUMBER_INSERTS.length;i++) {
            db.execSQL(NumberData.NUMBER_INSERTS[i]);
        }

        for (int i=0;i<CounterSeedData.insertStatements.length;i++) {
            db.execSQL(CounterSeedData.insertStatements[i]);
        }

        // importCounters is the only import here that goes through executeSqlScript, so its file
        // may spread statements over several lines and contain -- comment lines.
        importCounters(db);
        importAfterCounters(db);

        importVerbs(db);
        for (int i=0;i<VerbSeeds.verbInserts.length;i++) {
            db.execSQL(VerbSeeds.verbInserts[i]);
        }

        for (int i=0;i<AdjectiveData.ADJECTIVE_INSERTS.length;i++) {
            db.execSQL(AdjectiveData.ADJECTIVE_INSERTS[i]);
        }

        for (int i=0;i<ReadingSeedData.insertStatements.length;i++) {
            db.execSQL(ReadingSeedData.insertStatements[i]);
        }

        for (int i=0;i<DialogueSeed.dialogueInserts.length;i++) {
            db.execSQL(DialogueSeed.dialogueInserts[i]);
        }

        //Import Grammar
        importGrammar(db);

        for (int i=0;i<IndexTables.indexStatements.length;i++) {
            db.execSQL(IndexTables.indexStatements[i]);
        }
        for (int i=0;i<IndexTables.tableStatements.length;i++) {
            db.execSQL(IndexTables.tableStatements[i]);
        }
        for (int i=0;i<ListSeedData.insertStatements.length;i++) {
            db.execSQL(ListSeedData.insertStatements[i]);
        }
        for (int i=0;i<ReadingTables.createStatements.length;i++) {
            db.execSQL(ReadingTables.createStatements[i]);
        }

        //------------------------------------
        //Kanji Tables
        //------------------------------------

        //Import Radicals
        loadRadicals(db);
        //Import Radicals_Kanji
        loadRadicalsKanji(db);

        for (int i=0;i<KanjiListSeed.kanjiListInserts.length;i++) {
            db.execSQL(KanjiListSeed.kanjiListInserts[i]);
        }
        //Import Kanji Main Data
        importKanji(db);
        // Readings, reading examples, example segments and kanji_words follow the kanji rows, in
        // the same order onUpgrade uses after a kanji migration.
        importKanjiReadings(db);
        importKanjiReadingExamples(db);
        importKanjiReadingExampleSegments(db);
        importKanjiWords(db);
        for (int i=0;i<KanjiWordTables.createStatements.length;i++) {
            db.execSQL(KanjiWordTables.createStatements[i]);
        }
        importCultureBook(db);
        importSituations(db);
        importLessonPages(db);
        importLessonQuiz(db);
        importBeforePhraseWords(db);
        loadPhrasesWords(db);
        // runDataImport also sets FtsIndexManager's install state to 0;
        // reinstallVocabularyForUpdate makes the same call during upgrades.
        runDataImport(db);

        for (int i=0;i<TrackingTables.createStatements.length;i++) {
            db.execSQL(TrackingTables.createStatements[i]);
        }

        //------------------------------------
        // INDEX CREATion
        //------------------------------------

        //lessons_quiz_questions
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `lessons_quiz_questions` (`_id`);");
        // Every index below uses IF NOT EXISTS. onUpgrade does not call this method, so an index
        // added in this list reaches new installs only.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_leconId ON `lessons_quiz_questions` (`leconId`);");
        //phrases_words
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `phrases_words` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_pid ON `phrases_words` (`pid`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_wid ON `phrases_words` (`wid`);");
        //dorbeno_tracking
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `dorbeno_tracking` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_phraseId ON `dorbeno_tracking` (`phraseId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_dorbeno_tracking_next_due_ts ON `dorbeno_tracking` (`next_due_ts`);");
        //vocabulary_tracking
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `vocabulary_tracking` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_motId ON `vocabulary_tracking` (`motId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_vocabulary_tracking_next_due_ts ON `vocabulary_tracking` (`next_due_ts`);");
        //kana_tracking
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `kana_tracking` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanaId ON `kana_tracking` (`kanaId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kana_tracking_next_due_ts ON `kana_tracking` (`next_due_ts`);");
        //radicals
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `radicals` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_num ON `radicals` (`num`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_ele ON `radicals` (`ele`);");
        //radicals_tracking
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `radicals_tracking` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_radicalId ON `radicals_tracking` (`radicalId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_radicals_tracking_next_due_ts ON `radicals_tracking` (`next_due_ts`);");
        //radicals_Kanji
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `radicals_kanji` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_k_id ON `radicals_kanji` (`k_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_r_id ON `radicals_kanji` (`r_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_r_num ON `radicals_kanji` (`r_num`);");
        //kanji_tracking
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_id ON `kanji_tracking` (`_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanjiId ON `kanji_tracking` (`kanjiId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_tracking_next_due_ts ON `kanji_tracking` (`next_due_ts`);");
        // The composite index on kanji_id, reading_family and display_order lets the readings of
        // one kanji and family be read in display order without a separate sort.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_readings_kanji_id ON `kanji_readings` (`kanji_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_readings_kanji_family_order ON `kanji_readings` (`kanji_id`, `reading_family`, `display_order`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_readings_family_joyo ON `kanji_readings` (`reading_family`, `is_joyo`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_reading_examples_reading_order ON `kanji_reading_examples` (`reading_id`, `_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_reading_examples_vocabulary ON `kanji_reading_examples` (`vocabulary_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_reading_example_segments_example ON `kanji_reading_example_segments` (`example_id`);");
        // Built after importKanjiWords has filled the table, so duplicate (kanji_id,
        // rank_for_kanji) pairs in the asset make this statement throw and roll back the install.
        // On a database where the index already exists, INSERT OR REPLACE in importKanjiWords
        // replaces any row that conflicts on it.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_kanji_words_kanji_rank ON `kanji_words` (`kanji_id`, `rank_for_kanji`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_words_vocabulary ON `kanji_words` (`vocabulary_id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kanji_words_kanji_score ON `kanji_words` (`kanji_id`, `score_category`);");

    }


    /**
     * Réapplique schema et imports sur la base active lors d'une mise à jour locale,
     * puis réactive uniquement les mots appartenant déjà aux modules téléchargés.
     */
    public void reinstallVocabularyForUpdate(SQLiteDatabase db, int oldVersion) {
        // Holds a System.nanoTime value, not milliseconds; the log at the end divides the
        // difference by 1e9 to get seconds.
        long startMs = System.nanoTime();
        // When isSamuraiUnlimited returns true, no ids are collected and only runDataImport runs
        // below.
        boolean samurai = JaSenseiApplication.isSamuraiUnlimited(context);

        // Ids are gathered from the old rows before runDataImport runs, then written back as m_vc
        // = 1 after it.
        List<Long> toReactivate = new ArrayList<Long>();
        if (!samurai) {
            // From version 54 on, the old m_vc column is read directly and every word with m_vc =
            // 1 is kept. Example: an oldVersion of 60 with three such words gives a list of three
            // ids. Versions below 53 collect nothing.
            if (oldVersion >= 54) {
                Cursor cReact = null;
                try {
                    cReact = db.query(false, "vocabulary", new String[]{"_id"}, "m_vc = 1", null, null, null, null, null);
                    while (cReact != null && cReact.moveToNext()) {
                        toReactivate.add(cReact.getLong(0));
                    }
                } finally {
                    if (cReact != null) cReact.close();
                }
            } else if (oldVersion == 53) {
                // For version 53 only, the list is built from audio files on disk: a word is kept
                // when the hashed name of its audio file is in the folder of module 1 from
                // ModuleCatalog.
                Cursor cAll = null;
                try {
                    ExternalStorageManager esm = new ExternalStorageManager(context);
                    ContentItem kanaModule = new ModuleCatalog(context).getModule(1);
                    HashSet<String> knownLocalAudioFileNames = new HashSet<String>();

                    // refreshMountState must report storage as available before the folder is
                    // listed; otherwise the set stays empty and no word is reactivated.
                    if (esm.refreshMountState()) {
                        File dir = new File(esm.getExternalPath() + File.separator + kanaModule.getName());
                        File[] files = (dir.exists() && dir.isDirectory()) ? dir.listFiles() : null;
                        if (files != null) {
                            for (File file : files) {
                                // Only names longer than three characters go into the set; a name
                                // such as abc is skipped, while abcd is kept.
                                if (file.getName().length() > 3) {
                                    knownLocalAudioFileNames.add(file.getName());
                                }
                            }
                        }
                    }

                    // Every word id is checked: the id, a dot and VocabWord.audioExtension are
                    // joined and passed to TempFileCache.hashFileName, so a file counts only when
                    // its name on disk is exactly that hash.
                    cAll = db.query("vocabulary", new String[]{"_id"}, null, null, null, null, null);
                    while (cAll != null && cAll.moveToNext()) {
                        long wordId = cAll.getLong(0);
                        String hashedAudioName = TempFileCache.hashFileName(
                                String.valueOf(wordId) + "." + VocabWord.audioExtension);
                        // A plain HashSet lookup, so the match is exact and case-sensitive.
                        if (knownLocalAudioFileNames.contains(hashedAudioName)) {
                            toReactivate.add(wordId);
                        }
                    }
                } finally {
                    if (cAll != null) cAll.close();
                }
            }
        }

        // Joins a transaction already open, as during onUpgrade; otherwise it begins a
        // non-exclusive one, which in WAL mode lets other connections keep reading, so the import
        // and the reactivation commit together.
        boolean isTx = db.inTransaction();
        if (!isTx) db.beginTransactionNonExclusive();
        try {
            runDataImport(db);

            if (!samurai && !toReactivate.isEmpty()) {
                // 900 placeholders per statement stays under the 999 host parameters that older
                // SQLite versions allow by default. Example: 2,050 ids give chunks of 900, 900 and
                // 250.
                final int REAC_CHUNK = 900;
                for (int i = 0; i < toReactivate.size(); i += REAC_CHUNK) {
                    int end = Math.min(i + REAC_CHUNK, toReactivate.size());
                    int cnt = end - i;
                    // One question mark per id, comma-separated: for a chunk of 3 the text becomes
                    // ?,?,? and the statement reads _id IN (?,?,?).
                    StringBuilder ph = new StringBuilder(cnt * 2);
                    for (int k = i; k < end; k++) {
                        if (k > i) ph.append(',');
                        ph.append('?');
                    }
                    String sql = "UPDATE vocabulary SET m_vc = 1 WHERE _id IN (" + ph + ")";
                    // The ids go in as bound string arguments, in the same order as the
                    // placeholders, starting at index i of the list.
                    String[] args = new String[cnt];
                    for (int k = 0; k < cnt; k++) {
                        args[k] = String.valueOf(toReactivate.get(i + k));
                    }
                    db.execSQL(sql, args);
                }
            }
            if (!isTx) db.setTransactionSuccessful();
        } finally {
            // With no setTransactionSuccessful, ending the transaction rolls back runDataImport's
            // writes and the reactivation together. An exception from endTransaction itself is
            // logged and not rethrown.
            if (!isTx && db.inTransaction()) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Log.e("DatabaseHelper", "Error ending transaction in reinstallVocabularyForUpdate", e);
                }
            }
        }

        // Converts nanoseconds to seconds; for example 1,250,000,000 ns is logged as 1.250s with
        // the reactivated count and the isSamuraiUnlimited result.
        double elapsedS = (System.nanoTime() - startMs) / 1000000000.0;
        Log.i("VOCABULARY UPDATE",
                String.format(Locale.US, "done in %.3fs \u00e2\u20ac\u201d reactivated=%d, samurai=%s",
                        elapsedS, toReactivate.size(), String.valueOf(samurai)));
    }

    /**
     * Extracts db_kanji.zip, appends each line after the kanji column list as the VALUES of an
     * INSERT OR REPLACE, and deletes the extracted file. Rows are replaced by _id and the table is
     * not cleared first, so rows whose _id is absent from the file stay as they were.
     * migrateKanjiReadings depends on this to refill the table it has just recreated.
     */
    public final void importKanji(SQLiteDatabase db) {
        BufferedReader br = null;
        FileReader fr = null;

        final ExternalStorageManager esm = new ExternalStorageManager(context);
        final String tempFilePath = esm.getExternalPath() + "/.temp/db_kanji.jpg";
        extractAssetZip("data/kanji/db_kanji.zip", esm);

        try {
            fr = new FileReader(tempFilePath);
            br = new BufferedReader(fr, 2048);
            String request;

            // Each line must supply values in parentheses, in the order of the listed columns;
            // translation_trad is not listed and takes its default.
            while ((request = br.readLine()) != null) {
                db.execSQL("INSERT OR REPLACE INTO `kanji` (`_id`, `unicode_hex`, `kanji`, `strokes`, `bushu`, " +
                        "`radical_id`, `radicals`, `radstropos`,`variant`,`frequency`, `grade`, 'JLPT', 'kanken', `skip`, `jin`," +
                        "`hyo`,`zhsim`,`zhtrad`,`pinyin`,`hangul`,`hangul_roman`,`vietnamese`, `translation_fr`, `translation_en`, " +
                        "`tmc`, `right`, `wrong`, `favorite`, `drawing`, `H`,`N`,`V`,`E`,`K`,`L`,`O`,`DB`,`DC`,`DF`,`DG`,`DH`,`DJ`," +
                        "`DK`,`DM`,`DON`,`DR`,`DS`,`DT`,`HWA`,`HWB`) VALUES "+request);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            if (br != null) try { br.close(); System.gc(); } catch (IOException e) { e.printStackTrace(); }
        }
        final File tempZipFile = new File(tempFilePath);
        if (tempZipFile.exists() && tempZipFile.isFile()) tempZipFile.delete();
    }

    public final boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(`" + tableName + "`)", null);
            int idxName = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                String current = cursor.getString(idxName);
                if (columnName.equals(current)) {
                    return true;
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Ne ferme réellement la connexion que lorsque le compteur d'ouvertures retombe à 0.
     */
    public synchronized void closeDatabase2() {
        // Each call gives back one openDatabase2 or getDatabase. When the count reaches 0, the
        // handle is closed and cleared so the next open fetches a fresh one. Example: from 2, one
        // close leaves 1 with the handle open; the next reaches 0 and closes it.
        if (openCounter.decrementAndGet() == 0) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            database = null;
        } else if (openCounter.get() < 0) {
            openCounter.set(0);
            Log.w("DatabaseHelper", "closeDatabase() supplémentaire détecté");
        }
    }

    /**
     * Extracts the segments file, clears the table, inserts each line after the five-column list
     * with plain INSERT, and deletes the extracted file. onCreate2 and onUpgrade both run it after
     * importKanjiReadingExamples.
     */
    public final void importKanjiReadingExampleSegments(SQLiteDatabase db) {
        BufferedReader br = null;
        FileReader fr = null;

        final ExternalStorageManager esm = new ExternalStorageManager(context);
        final String tempFilePath = esm.getExternalPath() + "/.temp/db_kanji_reading_example_segments.jpg";
        extractAssetZip("data/kanji/db_kanji_reading_example_segments.zip", esm);

        // Cleared before the file is opened because the inserts give no _id and the AUTOINCREMENT
        // key would otherwise keep every earlier row. If the file then cannot be read, the error
        // is only printed and the table is left empty.
        db.delete("kanji_reading_example_segments", null, null);

        try {
            fr = new FileReader(tempFilePath);
            br = new BufferedReader(fr, 2048);
            String request;

            while ((request = br.readLine()) != null) {
                // Each line holds five values in parentheses: example_id, k_pos, kana_start,
                // kana_len and flags.
                db.execSQL("INSERT INTO `kanji_reading_example_segments` (`example_id`, `k_pos`, `kana_start`, `kana_len`, `flags`) VALUES "
                        + request);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            if (br != null) try { br.close(); System.gc(); } catch (IOException e) { e.printStackTrace(); }
        }
        final File tempZipFile = new File(tempFilePath);
        if (tempZipFile.exists() && tempZipFile.isFile()) tempZipFile.delete();
    }

    /**
     * Exécute un script SQL lu depuis un fichier en ignorant commentaires et lignes vides.
     */
    public final void executeSqlScript(SQLiteDatabase db, String assetPath) {
        BufferedReader br = null;
        FileReader fr = null;
        String line;
        // Collects lines until one ends with a semicolon, then runs them as a single execSQL call
        // and starts again. Example: the lines CREATE TABLE t ( and a INTEGER); are run together
        // as one statement, newline included.
        StringBuilder statement = new StringBuilder();

        try {
            // The parameter is opened with FileReader, so it must be a file system path, such as
            // the extracted file importCounters passes, not an asset name.
            fr = new FileReader(assetPath);
            br = new BufferedReader(fr, 2048);
            while ((line = br.readLine()) != null) {
                String trimmed = line.trim();
                // Only lines that start with -- after trimming are skipped. A -- comment after SQL
                // on the same line stays in the statement, and a line ending in ; followed by a
                // comment does not close the statement.
                if (trimmed.length() == 0 || trimmed.startsWith("--")) {
                    continue;
                }

                statement.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }

            // Text left without a closing semicolon at the end of the file runs as one last
            // statement, so the final statement may leave out its semicolon.
            String tail = statement.toString().trim();
            if (tail.length() > 0) {
                db.execSQL(tail);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            if (br != null) try { br.close(); System.gc(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Makes sure the folder at the external path plus /.temp exists, then unpacks the zip asset
     * into it through Unzipper; each import then reads the file name it expects from that folder.
     * A false result from extract and an IOException from opening the asset both end up as an
     * IllegalStateException.
     */
    public final void extractAssetZip(String zipAssetPath, ExternalStorageManager esm) {
        final String tempDirPath = esm.getExternalPath() + "/.temp";
        final File tempDir = new File(tempDirPath);
        // mkdirs also creates any missing parent folders of the temp folder.
        if (!tempDir.exists() || !tempDir.isDirectory()) tempDir.mkdirs();

        Unzipper unzipperTask;
        try {
            // A failed extraction throws, so the install that called it (onCreate, onUpgrade) is
            // rolled back and runs again at the next open, instead of committing empty tables.
            unzipperTask = new Unzipper(context.getAssets().open(zipAssetPath), tempDirPath);
            // extract reports failure through its return value, so a false result is turned into
            // an IOException here and then wrapped like any other.
            if (!unzipperTask.extract()) {
                throw new IOException("Could not extract " + zipAssetPath + " to " + tempDirPath);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Extracts the reading examples file, appends each line after the four-column list (_id,
     * reading_id, vocabulary_id, match_type) and deletes the file. INSERT OR REPLACE on the
     * asset's _id means a repeat run replaces rows, so unlike the segments table no clear is
     * needed first.
     */
    public final void importKanjiReadingExamples(SQLiteDatabase db) {
        BufferedReader br = null;
        FileReader fr = null;

        final ExternalStorageManager esm = new ExternalStorageManager(context);
        final String tempFilePath = esm.getExternalPath() + "/.temp/db_kanji_reading_examples.jpg";
        extractAssetZip("data/kanji/db_kanji_reading_examples.zip", esm);

        try {
            fr = new FileReader(tempFilePath);
            br = new BufferedReader(fr, 2048);
            String request;

            while ((request = br.readLine()) != null) {
                db.execSQL("INSERT OR REPLACE INTO `kanji_reading_examples` (`_id`, `reading_id`, `vocabulary_id`, `match_type`) VALUES "
                        + request);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            if (br != null) try { br.close(); System.gc(); } catch (IOException e) { e.printStackTrace(); }
        }
        final File tempZipFile = new File(tempFilePath);
        if (tempZipFile.exists() && tempZipFile.isFile()) tempZipFile.delete();
    }

    /**
     * Loads kanji_readings from its zipped asset: each line is the parenthesised value list for
     * _id, kanji_id, reading_family, reading_base, reading_suffix, is_joyo and display_order. Rows
     * are replaced by _id and the table is not cleared, so a reading whose _id is no longer in the
     * file stays in the table.
     */
    public final void importKanjiReadings(SQLiteDatabase db) {
        BufferedReader br = null;
        FileReader fr = null;

        final ExternalStorageManager esm = new ExternalStorageManager(context);
        final String tempFilePath = esm.getExternalPath() + "/.temp/db_kanji_readings.jpg";
        extractAssetZip("data/kanji/db_kanji_readings.zip", esm);

        try {
            fr = new FileReader(tempFilePath);
            br = new BufferedReader(fr, 2048);
            String request;

            while ((request = br.readLine()) != null) {
                db.execSQL("INSERT OR REPLACE INTO `kanji_readings` (`_id`, `kanji_id`, `reading_family`, `reading_base`, `reading_suffix`, `is_joyo`, `display_order`) VALUES "
                        + request);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) { e.printStackTrace(); }
            if (br != null) try { br.close(); System.gc(); } catch (IOException e) { e.printStackTrace(); }
        }
        final File tempZipFile = new File(tempFilePath);
        if (tempZipFile.exists() && tempZipFile.isFile()) tempZipFile.delete();
    }

}
