package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app database and fills tables from zipped assets, which are extracted to a .temp
 * folder on external storage and read one SQL line at a time.
 */
public class DatabaseHelper extends android.database.sqlite.SQLiteOpenHelper {
    public Context context;
    public java.util.concurrent.atomic.AtomicInteger openCounter = new java.util.concurrent.atomic.AtomicInteger();

    public final void importKanjiWords(SQLiteDatabase db) {
        app.storage.ExternalStorageManager mStorage = new app.storage.ExternalStorageManager(context);
        String filePath = mStorage.getExternalPath() + "/.temp/db_kanji_words.jpg";
        extractAssetZip("data/kanji/db_kanji_words.zip", mStorage);
        java.io.BufferedReader streamReader = null;
        java.io.Reader inputStreamReader = null;
        // The table is cleared even when the extracted file cannot be read
        db.delete("kanji_words", null, null);
        try {
            inputStreamReader = new java.io.FileReader(filePath);
            streamReader = new java.io.BufferedReader(inputStreamReader, 2048);
            String sSQL = null;
            while ((sSQL = streamReader.readLine()) != null) {
                // Each line must be a parenthesised values tuple for these five columns; OR
                // REPLACE lets a repeated _id overwrite the earlier row instead of aborting the
                // import.
                db.execSQL("INSERT OR REPLACE INTO `kanji_words` (`_id`, `kanji_id`, `vocabulary_id`, `rank_for_kanji`, `score_category`) VALUES " + sSQL);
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
        // The extracted copy is removed whether or not reading succeeded; a bad SQL line throws
        // SQLException, which is not caught, so this step is skipped.
        java.io.File f = new java.io.File(filePath);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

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
                // Unlike the kanji import, each line runs as a complete statement and the table is
                // not cleared first, so the file's own statements decide what happens to existing
                // rows.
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
        // onConfigure runs on every open, before onCreate or onUpgrade, so these settings also
        // apply while the schema is built.
        super.onConfigure(db);
        // Optimisations d'écriture Massive
        runRawQuery(db, "PRAGMA synchronous=NORMAL");
        // With WAL, synchronous=NORMAL skips a sync on each commit; a power loss may drop the
        // latest commits but leaves the file consistent.
        runRawQuery(db, "PRAGMA journal_mode=WAL");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        android.util.Log.d("DatabaseHelper", "Début de la création initiale. Surcharge des PRAGMA pour la vitesse.");
        long startAll = System.nanoTime();
        // SQLiteOpenHelper runs onCreate inside a transaction, so an exception here rolls it back
        // and still propagates, while finally logs the time.
        try {
            createTables(db);
            onCreate2(db);
        } finally {
            // Nanoseconds divided by 1e9 give seconds, so 2_500_000_000 ns logs 2.5s.
            android.util.Log.d("DatabaseHelper", "Fin onCreate installaton de la DB. Temps total : " + (System.nanoTime() - startAll) / 1_000_000_000.0 + "s");
        }
    }

}
